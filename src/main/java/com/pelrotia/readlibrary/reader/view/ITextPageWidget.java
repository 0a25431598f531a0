/*
 * Contract for the page widget. It reports its paddings and size, and its header and footer areas.
 * It prepares and paints pages by index, and decides whether a page index can be scrolled to. It
 * is told when scrolling finishes, and it turns pages forward or back. It handles action codes for
 * a Book, highlights a paragraph region, gives per-page header and footer areas, and takes touch
 * events.
 */
package com.pelrotia.readlibrary.reader.view;

import android.view.MotionEvent;

import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.PaintContext;
import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextParagraphRegion;

public interface ITextPageWidget {
    int getLeftPadding();

    int getRightPadding();

    int getTopPadding();

    int getBottomPadding();

    ITextPageArea getHeaderArea();

    ITextPageArea getFooterArea();

    void setPageContext(PageContext pageContext);

    int getWidth();

    int getHeight();

    void preparePage(PaintContext paintContext, Page.PageIndex pageIndex);

    void paint(PaintContext paintContext, Page.PageIndex pageIndex);

    boolean canScrollTo(Page.PageIndex pageIndex);

    void onScrollingFinished(Page.PageIndex pageIndex);

    void nextPage(boolean forward);

    void handleResponse(int actionHandlerCode, Book book, boolean auto);

    void makeHighlight(TextParagraphRegion region);


    ITextPageArea getPageHeader(TextPage textPage);

    ITextPageArea getPageFooter(TextPage textPage);

    boolean onTouchEvent(MotionEvent me);

}
