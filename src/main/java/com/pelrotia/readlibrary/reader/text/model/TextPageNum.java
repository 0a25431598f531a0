/*
 * Maps reading positions to page numbers through an ordered list of page regions, where a page
 * number is simply a list index. Regions therefore have to be kept in reading order. Pages found
 * before the current first page go in at the front. getPageNum returns the first region that
 * contains the cursor, or -1 when none does.
 */
package com.pelrotia.readlibrary.reader.text.model;

import java.util.ArrayList;
import java.util.List;

public class TextPageNum {
    public static final int STATE_NULL = 1;
    public static final int STATE_BUILDING = 2;
    public static final int STATE_READY = 3;
    public int state = STATE_NULL;
    public List<TextPageRegion> regionList = new ArrayList<TextPageRegion>();

    public int getPageTotal() {
        return regionList.size();
    }

    public int getPageNum(TextParagraphCursor cursor) {
        for (int i = 0; i < regionList.size(); i++) {
            TextPageRegion region = regionList.get(i);
            if (region != null && region.isInside(cursor)) {
                return i;
            }
        }
        return -1;
    }

    public void addPageRegion(TextPageRegion region, boolean insertStart) {
        // Prepending shifts every existing page number up by one.
        if (insertStart) {
            regionList.add(0, region);
        } else {
            regionList.add(region);
        }
    }

    /**
     * A fresh list, so a build begun before the reset can tell that its regions are stale.
     */
    public synchronized void reset() {
        state = STATE_NULL;
        regionList = new ArrayList<TextPageRegion>();
    }
}
