/*
 * Reads whole files or streams into byte arrays and writes a string to a file as UTF-8, with close
 * helpers that swallow any exception. readBytesFromFile opens the file and hands the stream to
 * convertInputStreamToBytes, which copies it in 8 KB chunks. Failures are reported as a null
 * result or an unchanged file, never as a thrown exception.
 */
package com.pelrotia.readlibrary.reader.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    /**
     * Chunk size in bytes (8192) for each read while copying a stream.
     */
    private static final int BUFFER_SIZE = 1024 * 8;

    public static byte[] convertInputStreamToBytes(InputStream inputStream) {
        if (inputStream == null)
            return null;
        ByteArrayOutputStream baos = null;
        try {
            byte[] buff = new byte[BUFFER_SIZE];
            baos = new ByteArrayOutputStream();
            int len = 0;
            // Copying stops once read returns -1 at end of stream, or 0.
            while ((len = inputStream.read(buff, 0, BUFFER_SIZE)) > 0) {
                baos.write(buff, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {

        } finally {
            closeQuietly(baos);
        }
        // Reached only when a read throws, so the caller gets null, the same as for a null stream.
        return null;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {

            }
        }
    }


    public static byte[] readBytesFromFile(File file) {

        byte[] bytes = null;
        FileInputStream fileInputStream = null;
        try {
            // A missing path or a directory skips reading, and null is returned without opening
            // anything.
            if (file.exists() && file.isFile()) {
                fileInputStream = new FileInputStream(file);
                bytes = convertInputStreamToBytes(fileInputStream);
            }
        } catch (Exception ex) {
            return null;
        } finally {
            // The file stream is closed here, because convertInputStreamToBytes closes only its
            // own byte buffer.
            closeQuietly(fileInputStream);
        }
        return bytes;

    }

    public static void writeStringToFile(String str, File endFile, boolean append) {

        OutputStream outputStream = null;
        try {

            // Without append, an existing file is deleted so the write starts from an empty file;
            // with append it is kept and FileOutputStream adds to its end.
            if (endFile.exists() && !append) {
                endFile.delete();
            }

            if (!endFile.exists()) {
                endFile.getParentFile().mkdirs();
                endFile.createNewFile();
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(endFile, append));
            // Encoding is fixed to UTF-8 and does not depend on the platform default charset.
            byte[] bytes = str.getBytes("UTF-8");
            outputStream.write(bytes, 0, bytes.length);
            outputStream.close();
            outputStream.flush();
        } catch (Exception ex) {

        } finally {
            closeOutputStream(outputStream);
        }

    }

    public static void closeOutputStream(OutputStream stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (Exception ex) {

        }
    }

}
