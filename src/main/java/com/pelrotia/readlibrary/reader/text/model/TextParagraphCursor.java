/*
 * A reading position made of a model, a paragraph and a char offset inside that paragraph.
 * Positions are ordered first by the paragraph's startByteIndex and then by charIndex. A cursor
 * missing its model or paragraph counts as null, and every comparison involving one is false,
 * including ge and le. Paragraph navigation is handed to the model using the paragraph's byte
 * bounds.
 */
package com.pelrotia.readlibrary.reader.text.model;

public class TextParagraphCursor {
    public TextModel model;
    public TextParagraph paragraph;
    public int charIndex;

    public TextParagraphCursor setModel(TextModel m) {
        model = m;
        return this;
    }

    public TextParagraphCursor moveToParagraph(TextParagraph p) {
        paragraph = p;
        return this;
    }

    /**
     * Clamps to [0, data length]. With 10 chars, moveToChar(15) gives 10 and moveToChar(-3) gives
     * 0. Without a paragraph the result is always 0.
     */
    public TextParagraphCursor moveToChar(int i) {
        int maxChar = paragraph != null ? ( paragraph.data != null ? paragraph.data.length : 0 ) : 0;
        charIndex = Math.min(i, maxChar);
        charIndex = Math.max(charIndex, 0);
        return this;
    }

    /**
     * The paragraph is set before the char so the clamp uses the new paragraph's length.
     */
    public TextParagraphCursor moveToCursor(TextParagraphCursor cursor) {
        setModel(cursor.model);
        moveToParagraph(cursor.paragraph);
        moveToChar(cursor.charIndex);
        return this;
    }

    public void reset() {
        model = null;
        paragraph = null;
        charIndex = 0;
    }

    public boolean isFirst() {
       // A null cursor counts as both first and last.
       if (paragraph == null || model == null) return true;
       return model.isStart(paragraph.startByteIndex) && charIndex <= 0;
    }

    public boolean isLast() {
        if (paragraph == null || model == null) return true;
        // The cursor must stand at or past the final char of the model's last paragraph.
        return model.isEnd(paragraph.endByteIndex) && charIndex >= paragraph.length();
    }

    public TextParagraphCursor nextParagraph() {
        // When a model is set, a paragraph is also required, because its end byte is read without
        // a check.
        if (model == null) return null;
        return model.nextParagraph(paragraph.endByteIndex);
    }

    public TextParagraphCursor previousParagraph() {
        if (model == null) return null;
        return model.previousParagraph(paragraph.startByteIndex);
    }

    public boolean isNull() {
        return paragraph == null || model == null;
    }

    /**
     * A later paragraph wins, and inside the same paragraph the larger charIndex wins. At start
     * byte 100, char 5 is gt char 3.
     */
    public boolean gt(TextParagraphCursor cursor) {
        if (isNull() || cursor.isNull()) return false;
        if (paragraph.startByteIndex > cursor.paragraph.startByteIndex)
            return true;
        return paragraph.startByteIndex == cursor.paragraph.startByteIndex && charIndex > cursor.charIndex;
    }

    public boolean lt(TextParagraphCursor cursor) {
        if (isNull() || cursor.isNull()) return false;
        if (paragraph.startByteIndex < cursor.paragraph.startByteIndex)
            return true;
        return paragraph.startByteIndex == cursor.paragraph.startByteIndex && charIndex < cursor.charIndex;
    }

    public boolean eq(TextParagraphCursor cursor) {
        if (isNull() || cursor.isNull()) return false;
        return paragraph.startByteIndex == cursor.paragraph.startByteIndex && charIndex == cursor.charIndex;
    }

    /**
     * False whenever either cursor is null, even though neither gt nor lt holds.
     */
    public boolean ge(TextParagraphCursor cursor) {
        return gt(cursor) || eq(cursor);
    }

    public boolean le(TextParagraphCursor cursor) {
        return lt(cursor) || eq(cursor);
    }

    /**
     * Same paragraph (matched by start byte) at any char offset.
     */
    public boolean equalsParagraph(TextParagraphCursor cursor) {
        if (isNull() || cursor.isNull()) return false;
        return paragraph.startByteIndex == cursor.paragraph.startByteIndex;
    }
}
