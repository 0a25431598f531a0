/*
 * Stream and file helpers that swallow exceptions and report failure as null, false or nothing.
 * The write helpers replace or append to a file after creating its parent directories.
 * readBytesFromFile drains a file through convertInputStreamToBytes, and the close helpers let
 * finally blocks release streams without nested try blocks.
 */
package com.pelrotia.baselibrary.utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Reads until read returns 0 or -1 and returns every byte read, or null for a null stream or
	 * on any read error; the input stream is left open for the caller to close.
	 */
	public static byte[] convertInputStreamToBytes(InputStream in) {
		byte[] result = null;
		
		if (in == null) {
			return result;
		}
		
		ByteArrayOutputStream bos = null;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			bos = new ByteArrayOutputStream();
			int length = in.read(buffer, 0, buffer.length);
			while(length > 0){
				bos.write(buffer, 0, length);
				length = in.read(buffer, 0, buffer.length);
			}
			result = bos.toByteArray();
		} catch (Exception e) {
		} finally {
			closeOutputStream(bos);
		}
		return result;
	}
	
	/**
	 * ByteArrayInputStream wraps the array without copying it, so later changes to bytes show
	 * through the stream; a null array gives null.
	 */
	public static InputStream bytesToInputStream(byte[] bytes) {
		InputStream result = null;

		if (bytes == null) {
			return result;
		}
		ByteArrayInputStream bis = null;
		try {
			bis = new ByteArrayInputStream(bytes);
			result = bis;
		} catch (Exception e) {
		}
		return result;
	}

	public static void closeInputStream(InputStream is) {
		if (is == null) {
			return;
		}
		try {
			is.close();
		} catch (Exception e) {
		}
	}
	
	public static void closeOutputStream(OutputStream os) {
		if (os == null) {
			return;
		}
		try {
			os.close();
		} catch (Exception e) {
		}
	}
	
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Deletes any existing file first, so the result holds only the stream's bytes. It returns
	 * true only after every byte has been written and flushed, and it does not close the input
	 * stream.
	 */
	public static boolean writeStreamToFile(InputStream input, File file) {
		OutputStream output = null;
		boolean ret = false;
		try {
			if (file.exists()) {
				file.delete();
			}

			// 创建目录
			file.getParentFile().mkdirs();

			// 创建文件
			file.createNewFile();

			output = new BufferedOutputStream(new FileOutputStream(file));

			byte[] buffer = new byte[BUFFER_SIZE];

			int size = 0;

			while ((size = input.read(buffer)) != -1) {
				output.write(buffer, 0, size);
			}

			output.flush();
			output.close();
			ret = true;
		} catch (Exception e) {
		} finally {
			closeOutputStream(output);
		}
		return ret;
	}
	
	/**
	 * Works like writeStreamToFile but writes a whole array and reports no outcome.
	 */
	public static void writeBytesToFile(byte[] bytes, File file) {
		OutputStream output = null;
		try {
			if (file.exists()) {
				file.delete();
			}

			// 创建目录
			file.getParentFile().mkdirs();

			// 创建文件
			file.createNewFile();

			output = new BufferedOutputStream(new FileOutputStream(file));

			output.write(bytes);

			output.flush();
			output.close();
		} catch (Exception e) {
		} finally {
			closeOutputStream(output);
		}
	}
	
	public static void writeStringToFile(String str, File file, boolean append) {
		OutputStream output = null;
		try {
			// When appending, an existing file is kept and the UTF-8 bytes of str are added at its
			// end; otherwise the file is replaced.
			if (file.exists() && !append) {
				file.delete();
			}
			
			if(!file.exists()){
				// 创建目录
				file.getParentFile().mkdirs();

				// 创建文件
				file.createNewFile();
			}

			output = new BufferedOutputStream(new FileOutputStream(file, append));

			byte[] buffer = str.getBytes("UTF-8");

			output.write(buffer, 0, buffer.length);

			output.close();
			output.flush();
		} catch (Exception e) {
		} finally {
			closeOutputStream(output);
		}
	}

    public static byte[] readBytesFromFile(File file) {
    	if (null == file) {
    		return null;
    	}
        
    	byte[] temp = null;
        FileInputStream in = null;
		try {
            // A missing path, a directory or a read error gives null; the stream is closed here
            // because convertInputStreamToBytes leaves it open.
            if (file.exists() && file.isFile()) {
                in = new FileInputStream(file);
        		temp = convertInputStreamToBytes(in);
            }
		} catch (Exception e) {
		} finally {
            closeInputStream(in);
		}
		
		return temp;
    }
}
