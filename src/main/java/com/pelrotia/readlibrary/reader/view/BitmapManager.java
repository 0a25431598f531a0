/*
 * Caches one bitmap per page slot, indexed by the PageIndex ordinal, and paints each slot lazily
 * through the page context's text widget. getBitmap creates a missing bitmap at the size given by
 * setSize and paints it once. reset and setSize mark slots for repainting. shift moves the slots
 * after a turn, so only the page that came into view is painted again.
 */
package com.pelrotia.readlibrary.reader.view;

import android.graphics.Bitmap;

import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.PaintContext;

/**
 * 位图管理：上一页、当前页、下一页各一张位图。
 * A bitmap is painted by the page widget the first time it is asked for after a reset, and the
 * three are rotated after a page turn so they keep matching the widget's three pages.
 */
public class BitmapManager {
    final PageContext pageContext;
    private final Bitmap[] myBitmaps = new Bitmap[3];
    private final boolean[] myPainted = new boolean[3];
    private int myWidth;
    private int myHeight;

    /**
     * Built inside PageContext's constructor, so the paint context is read only when painting.
     */
    public BitmapManager(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    /**
     * A new size drops the bitmaps; they are made again at that size when next asked for.
     */
    public void setSize(int w, int h) {
        if (myWidth != w || myHeight != h) {
            myWidth = w;
            myHeight = h;
            for (int i = 0; i < myBitmaps.length; i++) {
                myBitmaps[i] = null;
                myPainted[i] = false;
            }
        }
    }

    public Bitmap getBitmap(Page.PageIndex index) {
        final int i = index.ordinal();
        if (myBitmaps[i] == null) {
            // Needs a positive size from setSize first, as Bitmap.createBitmap rejects a zero
            // width or height.
            myBitmaps[i] = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
            myPainted[i] = false;
        }
        if (!myPainted[i]) {
            PaintContext paintContext = pageContext.paintContext;
            paintContext.setBitmap(myBitmaps[i]);
            pageContext.getITextWidget().paint(paintContext, index);
            myPainted[i] = true;
        }
        return myBitmaps[i];
    }

    /**
     * After a turn to the next page the current bitmap becomes the previous one and the next one
     * the current; the freed bitmap is repainted as the new next page. A turn back is the mirror.
     */
    public void shift(boolean forward) {
        final int from = forward ? 0 : 2;
        final int to = forward ? 2 : 0;
        final int step = forward ? 1 : -1;
        Bitmap freed = myBitmaps[from];
        // Forward: slot 0 takes slot 1, slot 1 takes slot 2, and the old slot-0 bitmap lands in
        // slot 2 marked unpainted; backward runs the same way from 2 down to 0.
        for (int i = from; i != to; i += step) {
            myBitmaps[i] = myBitmaps[i + step];
            myPainted[i] = myPainted[i + step];
        }
        myBitmaps[to] = freed;
        myPainted[to] = false;
    }

    /**
     * 页面内容变化后全部重绘
     */
    public void reset() {
        // The bitmaps are kept and only repainted on their next getBitmap; a size change goes
        // through setSize instead.
        for (int i = 0; i < myPainted.length; i++) {
            myPainted[i] = false;
        }
    }
}
