/*
 * Encrypts and decrypts data with DES, using either a caller-supplied key string or the class's
 * built-in key, and converts ciphertext to and from lowercase hex text. The String methods turn
 * text into UTF-8 bytes, call the private byte-level encrypt or decrypt, and hex-encode or
 * hex-decode around that call; the byte overloads skip the hex step. readBytesToString decrypts a
 * buffer in fixed-size chunks and joins the results into one UTF-8 string.
 */
package com.pelrotia.baselibrary.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class TheServerBookLoaderUtils {

	/**
	 * 默认密钥
	 */
	private static final String defaultKey = "";

	private static final String ENCODE = "UTF-8";

	/**
	 * Plaintext bytes per chunk in readBytesToString; each encrypted chunk read there is this many
	 * bytes plus 8.
	 */
	private static final int BYTELENGTH = 512;

	/**
	 * DES算法
	 */
	private static final String DES = "DES";

	/**
	 * 加密.默认密钥
	 * 
	 * @param content
	 *            需要加密的字符串
	 * @return 加密后的字符数组(Hex编码的字符)
	 * @throws Exception
	 */
	public static String encrypt(String content) throws Exception {
		return byteArr2HexStr(encrypt(content.getBytes(ENCODE),
				defaultKey.getBytes(ENCODE)));
	};

	/**
	 * 加密.默认密钥
	 * 
	 * @param contentBytes
	 *            需要加密的字符数组
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] contentBytes) throws Exception {
		return encrypt(contentBytes, defaultKey.getBytes(ENCODE));
	}

	/**
	 * 解密.默认密钥
	 * 
	 * @param contentStr
	 *            需要解密的字符数组(Hex编码的字符)
	 * @throws Exception
	 */
	public static String decrypt(String contentStr) throws IOException,
			Exception {
		// A null input yields null instead of failing in hex decoding.
		if (contentStr == null) {
			return null;
		}
		byte[] arr = hexStr2ByteArr(contentStr);
		byte[] bytes = decrypt(arr, defaultKey.getBytes(ENCODE));
		// Decryption leaves padding in place, so the last byte is read as the count of bytes to
		// drop: a result ending in 03 loses its last three bytes before UTF-8 decoding.
		return new String(bytes, 0, bytes.length - bytes[bytes.length - 1], ENCODE);
	}

	/**
	 * 解密.默认密钥
	 * 
	 * @param contentBytes
	 *            需要解密的字符数组
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] contentBytes) throws IOException,
			Exception {
		return decrypt(contentBytes, defaultKey.getBytes(ENCODE));
	}

	/**
	 * 加密.
	 * 
	 * @param content
	 *            需要加密的字符串
	 * @param keyStr
	 *            密钥字符串
	 * @return 加密后的字符数组(Hex编码的字符)
	 * 
	 * @throws Exception
	 */
	public static String encrypt(String content, String keyStr)
			throws Exception {
		return byteArr2HexStr(encrypt(content.getBytes(ENCODE),
				keyStr.getBytes(ENCODE)));
	};

	/**
	 * 解密
	 * 
	 * @param contentStr
	 *            需要解密的字符数组(Hex编码的字符)
	 * @param keyStr
	 *            密钥字符串
	 * @throws Exception
	 */
	public static String decrypt(String contentStr, String keyStr)
			throws IOException, Exception {
		if (contentStr == null) {
			return null;
		}
		byte[] arr = hexStr2ByteArr(contentStr);
		byte[] bytes = decrypt(arr, keyStr.getBytes(ENCODE));
		return new String(bytes, 0, bytes.length - bytes[bytes.length - 1], ENCODE);
	}

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的字符数组
	 * @param key
	 *            密钥字节数组
	 * @throws Exception
	 */
	private static byte[] encrypt(byte[] content, byte[] key) throws Exception {
		// 生成一个可信任的随机数源
		SecureRandom sr = new SecureRandom();

		// 从原始密钥数据创建DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(key);

		// 创建一个密钥工厂，然后用它把DESKeySpec转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		// DESKeySpec uses the first 8 key bytes and throws InvalidKeyException if fewer are given.
		SecretKey securekey = keyFactory.generateSecret(dks);

		// Cipher对象实际完成加密操作
		Cipher cipher = Cipher.getInstance(DES);

		// 用密钥初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
		// The bare DES name leaves mode and padding to the provider's default, which sets the
		// output length.
		return cipher.doFinal(content);
	}

	/**
	 * 解密
	 * 
	 * @param contentArr
	 *            需要解密的字节数组
	 * @param decryptKey
	 *            密钥字节数组
	 * @throws Exception
	 */
	private static byte[] decrypt(byte[] contentArr, byte[] decryptKey)
			throws Exception {
		SecureRandom sr = new SecureRandom();

		// 从原始密匙数据创建一个DESKeySpec对象
		DESKeySpec dks = new DESKeySpec(decryptKey);

		// 创建一个密匙工厂，然后用它把DESKeySpec对象转换成
		// 一个SecretKey对象
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		SecretKey securekey = keyFactory.generateSecret(dks);

		// ECB without padding: input length must be a multiple of 8, and any padding added by
		// encryption stays in the output for callers to strip.
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");//返回转换指定算法的 Cipher 对象

		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
		return cipher.doFinal(contentArr);
	}

	/**
	 * 字节数组转hex字符串
	 * 
	 * @param arrB
	 *            需要转换的byte数组
	 * @return 转换后的Hex字符串
	 * @throws Exception
	 */
	private static String byteArr2HexStr(byte[] arrB) throws Exception {
		int iLen = arrB.length;
		// 每个byte用两个字符才能表示出来
		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			int intTmp = arrB[i];
			// 把负数转成正数
			while (intTmp < 0) {
				// Adds 256 to map a signed byte into 0..255, e.g. -1 becomes 255 and prints as ff.
				intTmp = intTmp + 256;
			}
			// 小于0F的数需要补0
			if (intTmp < 16) {
				// Left-pads values below 16 so that 10 becomes 0a rather than a, keeping the
				// two-digit width hexStr2ByteArr relies on.
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * hex字符串转字节数组
	 * 
	 * @param strIn
	 *            需要转换的Hex字符串
	 * @return 转换后的byte数组
	 * @throws Exception
	 */
	private static byte[] hexStr2ByteArr(String strIn) throws Exception {
		byte[] arrB = strIn.getBytes();
		int iLen = arrB.length;
		// 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
		byte[] arrOut = new byte[iLen / 2];
		for (int i = 0; i < iLen; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			// Parses each two-character slice as hex and narrows it to a byte, so ff gives 255 and
			// then -1; a non-hex pair throws NumberFormatException.
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);

		}
		return arrOut;
	}

	/**
	 * 把字节数组按512块解密为字符串，出错时返回空串。
	 */
	public static String readBytesToString(byte[] bytes)  {
		
			String readString = "";
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			ByteArrayInputStream bis = null;
			try {

				bis = new ByteArrayInputStream(bytes);
				// Reads up to 520 bytes per pass: 512 bytes of text plus 8 extra bytes per
				// encrypted chunk.
				byte[] buffs = new byte[BYTELENGTH + 8];
				int k = 0;
				while ((k = bis.read(buffs)) != -1) {
					byte[] decodeBook = TheServerBookLoaderUtils
							.decrypt(buffs);

					// Keeps only the first k - 8 decrypted bytes, dropping the chunk's trailing 8;
					// a full 520-byte read contributes 512 bytes.
					byteOut.write(decodeBook, 0, k - 8);
				}
				// Decoding after all chunks are joined keeps a multi-byte character split across
				// chunks intact; an exception above leaves the empty string.
				readString = new String(byteOut.toByteArray(), "utf-8");

			} catch (FileNotFoundException e) {
				LogUtils.e("read novel content to file exception!", e);
			} catch (IOException e) {
				LogUtils.e("read novel content to file exception!", e);
			} catch (Exception e) {
				LogUtils.e("read novel content to file exception!", e);
			} finally {
				try {
					byteOut.close();
					if (bis != null)
						bis.close();
				} catch (IOException e) {
					LogUtils.e("read novel content to file exception!", e);
				}
			}
			return readString;
		}

}
