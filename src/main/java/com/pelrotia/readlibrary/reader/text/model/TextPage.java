/*
 * Holds the layout state of one reader page: the start and end cursors that bound it, its laid-out
 * lines, a LightView for overlays, an optional header and the page height. setModel and reset
 * return everything to STATE_NULL. moveStartTo and moveEndTo each overwrite the state with their
 * own constant, so whichever runs last decides it. rebuild keeps the model and both cursors, so a
 * page can be laid out again from the same start.
 */
package com.pelrotia.readlibrary.reader.text.model;

import com.pelrotia.readlibrary.reader.text.widget.LightView;
import com.pelrotia.readlibrary.reader.view.ITextPageArea;

import java.util.ArrayList;
import java.util.List;

public class TextPage {
    public static final int STATE_NULL = 1;
    public static final int STATE_BAD_BOOK = 2;
    public static final int STATE_START_IS_KNOWN = 3;
    public static final int STATE_END_IS_KNOWN = 4;
    public static final int STATE_READY = 5;

    public int code;
    public int state = STATE_NULL;
    public TextParagraphCursor startCursor = new TextParagraphCursor();
    public TextParagraphCursor endCursor = new TextParagraphCursor();
    public List<TextLine> lineList = new ArrayList<TextLine>();
    public LightView viewGroup = new LightView();
    public ITextPageArea pageHeader = null;
    public int pageHeightTotal = 0;
    public int pageHeightUsed = 0;

    public TextModel model;

    /**
     * reset() clears the model field, so the assignment has to come after it.
     */
    public void setModel(TextModel textModel) {
        reset();
        model = textModel;
    }

    /**
     * A null cursor, or one with no model or paragraph, is ignored and leaves the state as it was.
     * Otherwise the fields are copied into the page's own cursor, so later moves of the argument
     * do not shift the page.
     */
    public void moveStartTo(TextParagraphCursor cursor) {
        if (cursor == null || cursor.isNull()) return;
        state = STATE_START_IS_KNOWN;
        startCursor.moveToCursor(cursor);
    }

    public void moveEndTo(TextParagraphCursor cursor) {
        if (cursor == null || cursor.isNull()) return;
        state = STATE_END_IS_KNOWN;
        endCursor.moveToCursor(cursor);
    }

    public void reset() {
        state = STATE_NULL;
        model = null;
        startCursor.reset();
        endCursor.reset();
        lineList.clear();
        pageHeader = null;
        pageHeightTotal = 0;
        pageHeightUsed = 0;
    }

    /**
     * Only a READY page loses its lines and drops back to START_IS_KNOWN. The header and both
     * heights are cleared in every state, and the cursors are kept.
     */
    public void rebuild() {
        if (state == STATE_READY) {
            state = STATE_START_IS_KNOWN;
            lineList.clear();
        }
        pageHeader = null;
        pageHeightTotal = 0;
        pageHeightUsed = 0;
    }

    public void setLightViewVisibility(boolean visibility) {
        viewGroup.setVisibility(visibility);
    }

    public boolean isLightViewVisible() {
        return viewGroup.isVisible();
    }
}
