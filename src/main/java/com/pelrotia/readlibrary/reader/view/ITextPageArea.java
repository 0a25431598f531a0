/*
 * Contract for a text area with a height that paints itself for a TextPage.
 */
package com.pelrotia.readlibrary.reader.view;

import com.pelrotia.readlibrary.reader.PaintContext;
import com.pelrotia.readlibrary.reader.text.model.TextPage;

public interface ITextPageArea {
    String getText();

    int getHeight();

    void paint(PaintContext context, TextPage page);
}
