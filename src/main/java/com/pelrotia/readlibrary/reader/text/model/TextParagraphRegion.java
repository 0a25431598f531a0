/*
 * A span of chars inside one paragraph, plus a page-end marker where -1 means unset.
 */
package com.pelrotia.readlibrary.reader.text.model;

public class TextParagraphRegion {
    public TextParagraph paragraph;
    public int startCharIndex;
    public int endCharIndex;
    public int pageEndCharIndex = -1;

    public TextParagraphRegion() {
    }

    public TextParagraphRegion(TextParagraph p, int s, int e) {
        this.paragraph = p;
        this.startCharIndex = s;
        this.endCharIndex = e;
    }

    public boolean isNull() {
        return paragraph == null;
    }

    /**
     * reset() runs first, so pageEndCharIndex is never copied and always ends as -1. A null region
     * leaves this one empty.
     */
    public void moveTo(TextParagraphRegion region) {
        reset();
        if (region == null) return;
        this.paragraph = region.paragraph;
        this.startCharIndex = region.startCharIndex;
        this.endCharIndex = region.endCharIndex;
    }

    public void reset() {
        paragraph = null;
        startCharIndex = 0;
        endCharIndex = 0;
        pageEndCharIndex = -1;
    }
}
