/*
 * Gives a read-only view of a whole file through a memory map: callers seek with position() and
 * copy bytes out with read(). isOpen is true only when the mapping succeeded. Otherwise the buffer
 * is null, so callers must check isOpen before calling position or read.
 */
package com.pelrotia.readlibrary.reader.misc;

import com.pelrotia.readlibrary.reader.util.IOUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileReader {

	private RandomAccessFile randomAccessFile;
	private MappedByteBuffer mappedByteBuffer;
	public boolean isOpen;
	public String filePath;

	public FileReader(String filePath) {
		this.filePath = filePath;
		final File file = new File(filePath);
		final int FILE_LEN = (int) file.length();
		try {
			randomAccessFile = new RandomAccessFile(file, "r");
			mappedByteBuffer = randomAccessFile.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, FILE_LEN);
			isOpen = true;
		} catch (Exception e) {
			// A file that cannot be opened or mapped leaves the reader closed.
			IOUtil.closeQuietly(randomAccessFile);
		}
	}

	public void position(final int pos) {
		mappedByteBuffer.position(pos);
	}

	/**
	 * Throws BufferUnderflowException if fewer than len bytes remain after the current position.
	 */
	public void read(final byte[] b, final int off, final int len) {
		mappedByteBuffer.get(b, off, len);
	}

	public void close() {
		if (isOpen) {
			if (mappedByteBuffer != null) {
				mappedByteBuffer.clear();
				mappedByteBuffer = null;
			}
			if (randomAccessFile != null) {
				IOUtil.closeQuietly(randomAccessFile);
				randomAccessFile = null;
			}
			isOpen = false;
		}
	}
}
