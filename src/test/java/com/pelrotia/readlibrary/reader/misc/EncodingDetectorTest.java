/*
 * Writes the same chapter text to temporary files in several charsets and checks what
 * EncodingDetector.detectEncoding returns for each. UTF-8 and GBK bytes must be told apart, pure
 * ASCII must come back as GBK, and UTF-16LE text that starts with a byte order mark must come back
 * as UTF16LE.
 */
package com.pelrotia.readlibrary.reader.misc;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A local TXT (job 14) is read in the encoding detected from its first bytes. */
@RunWith(RobolectricTestRunner.class)
public class EncodingDetectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a new empty file in the rule's folder, so the cases never share a file, and
     * JUnit deletes the folder after the test.
     */
    private File write(String text, String charset) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(charset));
        }
        return f;
    }

    @Test
    public void detectsUtf8GbkAndFallsBackToGbkForAscii() throws Exception {
        String chapter = "第一章 开始\n他走进了山里。";
        assertEquals(EncodingDetector.UTF8, EncodingDetector.detectEncoding(write(chapter, "UTF-8")));
        assertEquals(EncodingDetector.GBK, EncodingDetector.detectEncoding(write(chapter, "GBK")));
        // ASCII bytes read the same in UTF-8 and in GBK, and the expected answer here is GBK.
        assertEquals(EncodingDetector.GBK, EncodingDetector.detectEncoding(write("Chapter 1", "US-ASCII")));
        assertEquals(EncodingDetector.UTF16LE, EncodingDetector.detectEncoding(write("\uFEFF第一章", "UTF-16LE")));
    }
}
