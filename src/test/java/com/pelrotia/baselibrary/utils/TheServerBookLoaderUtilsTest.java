/*
 * Checks that TheServerBookLoaderUtils.decrypt, given the same key, returns exactly the Chinese
 * chapter text that encrypt started from, so multi-byte characters survive both steps.
 */
package com.pelrotia.baselibrary.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text encrypted with a key reads back the same with that key. */
@RunWith(RobolectricTestRunner.class)
public class TheServerBookLoaderUtilsTest {

    @Test
    public void decryptsWhatItEncryptedWithoutThePadding() throws Exception {
        String chapter = "第一章 开始";
        assertEquals(chapter, TheServerBookLoaderUtils.decrypt(TheServerBookLoaderUtils.encrypt(chapter, "pelrotia"), "pelrotia"));
    }
}
