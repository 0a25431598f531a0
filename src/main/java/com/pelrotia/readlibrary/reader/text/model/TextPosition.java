/*
 * Pairs a byte offset with a char index, with no checks.
 */
package com.pelrotia.readlibrary.reader.text.model;

public class TextPosition {
    public int byteIndex;
    public int charIndex;

    public TextPosition(int b, int c) {
        byteIndex = b;
        charIndex = c;
    }
}
