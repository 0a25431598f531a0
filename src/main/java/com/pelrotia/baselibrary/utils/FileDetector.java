/*
 * Guesses a text file's character encoding. The file variant reads the first chunk of bytes and
 * passes it to the byte-array variant. That variant checks for UTF-16 and UTF-8 byte-order marks,
 * then validates UTF-8 multibyte sequences. Anything not recognised as UTF-8 or UTF-16 is reported
 * as GBK, including pure ASCII, undecidable data, empty files and read errors.
 */
package com.pelrotia.baselibrary.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class FileDetector {
	public final static String GBK = "GBK";
    public static final String UTF8 = "UTF-8";
    public static final String UTF16 = "UTF-16LE";
    public static final String UTF16BE = "UTF-16BE";
    public static final String ASCII = "US-ASCII";

	public static String detectEncoding(File inputFile) {
		String charsetName = null;
		FileInputStream fis = null;
		ByteArrayOutputStream byteOutputStream = null;
		try {
			fis = new FileInputStream(inputFile);
			byte[] buffer = new byte[128];
			byteOutputStream = new ByteArrayOutputStream();
	        // Both branches below break, so only the first read of up to 128 bytes is examined; an
	        // empty file skips the loop and falls back to GBK.
	        int res = fis.read(buffer, 0, buffer.length);
			while (res > 0) {
				byteOutputStream.write(buffer, 0, res);
				charsetName = detectEncoding(byteOutputStream.toByteArray());
				if (!TextUtils.isEmpty(charsetName) && !ASCII.equals(charsetName)) {
					break;
				} else {
					charsetName = GBK;
					break;
				}
			}
		} catch (Exception e) {
			LogUtils.x(e);
		} finally {
			IOUtil.closeInputStream(fis);
			IOUtil.closeOutputStream(byteOutputStream);
		}

		if (TextUtils.isEmpty(charsetName)) {
			charsetName = GBK;
		}
		return charsetName;
	}


	public static String detectEncoding(byte[] buf) {
        int len = buf.length;
        if(len >= 2){
            //UTF-16 with BOM
            if((buf[0]&0xFE)==0xFE &&
                    (buf[1]&0xFF)==0xFF)
                return UTF16BE;
            if((buf[0]&0xFF)==0xFF &&
                    (buf[1]&0xFE)==0xFE)
                return UTF16;
        }
        if(len >= 3){
            //UTF-8 with BOM
            if((buf[0]&0xEF)==0xEF &&
                    (buf[1]&0xBB)==0xBB &&
                    (buf[2]&0xBF)==0xBF)
                return UTF8;
        }
        //First detect if the input is utf8 without BOM
        int nNon7BitCount = 0;
        int nMultiLeadCount = 0;
        // nMultiLeadCount holds the continuation bytes still owed by the last lead byte; for
        // example, C3 A9 sets it to 1 and then consumes it, so the result is UTF-8.
        for(int i=0; i<len; i++){
            if( nMultiLeadCount > 0 ){
                if( (buf[i]&0xC0) == 0x80 ) {//multibyte follow non leading
                    nMultiLeadCount--;
                    continue;
                } else{// not utf8 continue with other tests
                    // A missing continuation byte rules out UTF-8, and the empty result makes the
                    // file variant fall back to GBK.
                    return "";
                }
            }
            if( (buf[i]&0x80) != 0x00 )
                nNon7BitCount++;
            else
                continue;
            if( (buf[i]&0xE0) == 0xC0){//110x xxxx 0x00080
                nMultiLeadCount = 1;
            } else if( (buf[i]&0xF0) == 0xE0){//1110 xxxx 0x00800
                nMultiLeadCount = 2;
            } else if( (buf[i]&0xF8) == 0xF0){//1111 0xxx 0x10000
                nMultiLeadCount = 3;
            } else {
                // A high-bit byte that is neither a valid lead nor an expected continuation also
                // rules out UTF-8.
                return "";
            }
        }
        if (nNon7BitCount > 0)
            return UTF8;
        else
            return ASCII;
    }
}
