/*
 * One paragraph's characters together with the byte range it came from in the source.
 */
package com.pelrotia.readlibrary.reader.text.model;

public class TextParagraph {
    public char [] data; //line data
    public int startByteIndex;
    public int endByteIndex;

    public TextParagraph(char[] chars, int start, int end) {
        data = chars;
        startByteIndex = start;
        endByteIndex = end;
    }

    /**
     * Counts decoded chars, not the byte span, and gives 0 when there is no data.
     */
    public int length() {
        return data != null ? data.length : 0;
    }
    
    /**
     * Compares only the byte range and ignores the char data. Being an overload, it is chosen only
     * when the argument's static type is TextParagraph.
     */
    public boolean equals(TextParagraph p) {
    	if(p==null) return false;
    	return startByteIndex == p.startByteIndex && endByteIndex == p.endByteIndex;
    }
}
