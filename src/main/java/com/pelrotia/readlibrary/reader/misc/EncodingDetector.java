/*
 * Guesses a text file's charset from its leading bytes. A byte-order mark decides first; otherwise
 * the bytes are checked for valid UTF-8 sequences. The file variant falls back to GBK on no
 * answer, pure ASCII, an empty file or a read error, so its result is never empty.
 */
package com.pelrotia.readlibrary.reader.misc;

import android.text.TextUtils;

import com.pelrotia.readlibrary.reader.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 
 * <p>
 * 编码检测工具类
 * </p>
 * 
 */
public class EncodingDetector {

	public static final String UTF16LE = "UTF-16LE";

	public static final String UTF16 = "UTF-16LE";

	public static final String UTF8 = "UTF-8";

	public static final String ASCII = "US-ASCII";

	public static final String UTF16BE = "UTF-16BE";

	public static final String GBK = "GBK";

	/**
	 * <p>
	 * 文件编码检测，只读取文件开头的128个字节
	 * </p>
	 * 
	 * @param f 文件
	 * @return 编码
	 */
	public static String detectEncoding(File f) {
		String charset = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(f);
			int DEFAULT_SIZE = 128;
			byte[] buffer = new byte[DEFAULT_SIZE];
			bos = new ByteArrayOutputStream();
			// Only one read is made, so fewer than 128 bytes may be examined even when the file is
			// longer.
			int n = fis.read(buffer, 0, buffer.length);
			if (n > 0) {
				bos.write(buffer, 0, n);
				charset = detectEncoding(bos.toByteArray());
				if (TextUtils.isEmpty(charset) || ASCII.equals(charset)) {
					charset = GBK;
				}
			}
		} catch (Exception e) {
		} finally {
			IOUtil.closeQuietly(fis);
			IOUtil.closeQuietly(bos);
		}

		if (TextUtils.isEmpty(charset)) {
			charset = GBK;
		}
		return charset;
	}

	/**
	 * 
	 * <p>
	 * 根据二进制编码，自动判断所属的编码格式
	 * </p>
	 * 先根据BOM判断，再逐字节校验是否为UTF-8
	 * 
	 * @param src
	 * @return
	 */
	public static String detectEncoding(byte[] src) {
		int len = src.length;
		boolean isASCII = true;
		if (len >= 2) {
			if ((src[0] & 0xFE) == 0xFE && (src[1] & 0xFF) == 0xFF) {
				return UTF16BE;
			} else if ((src[0] & 0xFF) == 0xFF && (src[1] & 0xFE) == 0xFE) {
				return UTF16LE;
			}
		}

		if (len >= 3) {
			if ((src[0] & 0xEF) == 0xEF && (src[1] & 0xBB) == 0xBB
					&& (src[2] & 0xBF) == 0xBF) {
				return UTF8;
			}
		}

		int remaining = 0;
		int i = 0;
		// Example: E4 B8 AD opens a three-byte sequence (remaining 2), and both following bytes
		// start with bits 10, so the result is UTF-8. D6 D0 sets remaining 1, but D0 fails the 10
		// check, so the empty string is returned. A sequence cut off at the end of the buffer is
		// not rejected.
		while (i < len) {
			if (remaining > 0) {
				// 剩余的后续字节
				if ((src[i] & 0xC0) != 0x80) {
					// 后续字节不是10开头
					return "";
				}
				remaining--;
			} else if ((src[i] & 0x80) != 0) {
				// 非ASCII字节，按UTF-8首字节判断
				isASCII = false;
				if ((src[i] & 0xE0) == 0xC0) {
					remaining = 1;
				} else if ((src[i] & 0xF0) == 0xE0) {
					remaining = 2;
				} else if ((src[i] & 0xF8) == 0xF0) {
					remaining = 3;
				} else {
					return "";
				}
			}
			i++;
		}

		return isASCII ? ASCII : UTF8;
	}
}
