/*
 * Describes one page as a half-open span of cursors: the start is inclusive and the end exclusive.
 */
package com.pelrotia.readlibrary.reader.text.model;

public class TextPageRegion {
    public TextParagraphCursor startCursor;
    public TextParagraphCursor endCursor;

    public TextPageRegion(TextParagraphCursor start, TextParagraphCursor end) {
        startCursor = start;
        endCursor = end;
    }

    public boolean isInside(TextParagraphCursor cursor) {
        // Any null cursor gives false. So does a cursor without a model or paragraph, because ge
        // and lt both return false for those.
        return startCursor != null && endCursor != null && cursor != null && cursor.ge(startCursor) && cursor.lt(endCursor);
    }
}
