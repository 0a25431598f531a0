/*
 * Contract for a page view that takes a PageContext and scrolls pages either by hand, starting at
 * a point and then following it, or by animation toward a point or a page index at a given speed.
 */
package com.pelrotia.readlibrary.reader.view;

import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageContext;

public interface ITextPageView {
    void setPageContext(PageContext pageContext);

    void startManualScrolling(int x, int y, Page.Direction direction);

    void scrollManuallyTo(int x, int y);

    void startAnimatedScrolling(int x, int y, int speed);

    void startAnimatedScrolling(Page.PageIndex pageIndex, int x, int y, Page.Direction direction, int speed);

    void startAnimatedScrolling(Page.PageIndex pageIndex, Page.Direction direction, int speed);

    void abortAnimation();

    void repaint();
}
