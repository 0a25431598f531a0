package com.pelrotia.readlibrary.utils;

/**
 * misc util
 */
public class MiscUtil {
}
