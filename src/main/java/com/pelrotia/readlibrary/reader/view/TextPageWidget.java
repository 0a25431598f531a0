/*
 * Lays out and paints pages of a text book on a canvas using three page slots (previous, current,
 * next), each holding a model and a start or end cursor. preparePage turns a page with one known
 * cursor into a ready page by breaking paragraphs into lines, forward or backward, until the
 * usable height is full. getPage fills an empty neighbour slot on demand from the current page's
 * cursors, or asks the BookProvider for the adjacent book when the current model's edge is
 * reached; onScrollingFinished then rotates the slots. Changing spacing, padding or size calls
 * rebuild, which drops both neighbours and re-lays the current page; page numbers for a model are
 * built on a background thread and swapped in under a lock.
 */
package com.pelrotia.readlibrary.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageConst;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.PaintContext;
import com.pelrotia.readlibrary.reader.book.Book;
import com.pelrotia.readlibrary.reader.book.BookProvider;
import com.pelrotia.readlibrary.reader.text.model.TextLine;
import com.pelrotia.readlibrary.reader.text.model.TextModel;
import com.pelrotia.readlibrary.reader.text.model.TextPage;
import com.pelrotia.readlibrary.reader.text.model.TextPageNum;
import com.pelrotia.readlibrary.reader.text.model.TextPageRegion;
import com.pelrotia.readlibrary.reader.text.model.TextParagraph;
import com.pelrotia.readlibrary.reader.text.model.TextParagraphCursor;
import com.pelrotia.readlibrary.reader.text.model.TextParagraphRegion;
import com.pelrotia.readlibrary.reader.text.model.TextPlugin;
import com.pelrotia.readlibrary.reader.text.model.TextPosition;
import com.pelrotia.readlibrary.reader.util.TextBreaker;
import com.pelrotia.readlibrary.utils.LogUtil;
import com.pelrotia.readlibrary.utils.PixelUtil;

import java.util.ArrayList;
import java.util.List;

public class TextPageWidget implements ITextPageWidget {



    /**
     * Must be set before openBook, moveToPosition, moveToEnd, handleResponse, makeHighlight or
     * nextPage, because each of them calls getITextView().repaint() on it.
     */
    public PageContext pageContext;
    /**
     * width and height start at 0, and both layout methods return early while the usable area is
     * not positive, so pages stay unprepared until setSize or paint supplies real dimensions.
     */
    private int width;
    private int height;

    /**
     * Listeners are added without duplicates and are notified through reportPageEvent, which
     * iterates over a copy of this list.
     */
    private List<Page.OnPageEventListener> pageEventListenerList = new ArrayList<Page.OnPageEventListener>();

    /**
     * 上一页
     */
    public TextPage previousPage = new TextPage();
    /**
     * 当前页
     */
    public TextPage currentPage = new TextPage();
    /**
     * 下一页
     */
    public TextPage nextPage = new TextPage();

    /**
     * Zero selects the plain drawText and measureText path in paintTextLine; any positive value
     * routes drawing through paintContext.drawTextLine with this spacing. The same value is passed
     * to TextBreaker so that layout and drawing agree.
     */
    private int wordSpacing = 0;
    private int lineSpacing;
    private int leftPadding;//左边距
    private int topPadding;//上边距
    private int rightPadding;//右边距
    private int bottomPadding;//下边距
    /**
     * A single region object is reused: makeHighlight resets it and copies the new region in, and
     * paintTextLine compares its paragraph with each drawn line's paragraph.
     */
    private TextParagraphRegion highlightParagraphRegion;

    /**
     * Off by default; while false, buildPageNumIfNeeded returns before any background work starts.
     */
    private boolean isNeedPageNum;

    /**
     * Replaced on every preparePage(pc, index) and paint call. Both layout methods read its
     * textPaint, so it must be set before any page is laid out, including by the page-number
     * thread.
     */
    protected PaintContext paintContext;
    protected BookProvider bookProvider;


    /**
     * 设置绘制上下文
     *
     * @param paintContext
     */
    public void setPaintContext(PaintContext paintContext) {
        this.paintContext = paintContext;
    }

    public TextPageWidget(Context context) {
        // The dp constants are converted to pixels once here. setLineSpacing, setWordSpacing and
        // setPagePadding later store their arguments as pixels without conversion.
        lineSpacing = PixelUtil.dpToPx(context, PageConst.DEFAULT_LINE_SPACING);
        leftPadding = PixelUtil.dpToPx(context, PageConst.PADDING_LEFT_DP);
        topPadding = PixelUtil.dpToPx(context, PageConst.PADDING_TOP_DP);
        rightPadding = PixelUtil.dpToPx(context, PageConst.PADDING_RIGHT_DP);
        bottomPadding = PixelUtil.dpToPx(context, PageConst.PADDING_BOTTOM_DP);


        highlightParagraphRegion = new TextParagraphRegion();
        isNeedPageNum = false;

    }

    /**
     * 打开具体的指定图书
     *
     * @param book
     * @param position
     */
    public void openBook(Book book, TextPosition position) {
        // Closes the models of all three slots before a fresh model is created, so the previously
        // opened resources are released before the new book is opened.
        reset();
        openBookPageByPosition(currentPage, book, position);
        pageContext.getITextView().repaint();
    }
    /**
     * 指定章节位置
     * @param page
     * @param book
     * @param position
     */
    public void openBookPageByPosition(TextPage page, Book book, TextPosition position) {
        // Each call builds a new TextPlugin and so a new model for the page. The position is
        // resolved by finding the paragraph from its byteIndex and then moving to its charIndex.
        // If the position is null or no paragraph is found, layout starts at the first paragraph.
        // When book.state is not 2, the model is kept but the page is marked STATE_BAD_BOOK, which
        // is what handleResponse later looks for.
        page.reset();
        TextPlugin plugin = new TextPlugin(book);
        TextModel textModel = plugin.getTextModel();
        page.setModel(textModel);
        if (book.state == 2) {
            TextParagraphCursor cursor = null;
            if (position != null) {
                TextParagraphCursor found = textModel.nextParagraph(position.byteIndex);
                if (found != null && !found.isNull()) {
                    found.moveToChar(position.charIndex);
                    cursor = found;
                }
            }
            if (cursor == null) {
                cursor = textModel.firstParagraph();
            }
            page.moveStartTo(cursor);
        } else {
            page.state = TextPage.STATE_BAD_BOOK;
        }
    }

    /**
     * 换章节
     *
     * @param page
     * @param book
     * @param byStart
     */
    public void openBookPageByDirection(TextPage page, Book book, boolean byStart) {
        page.reset();
        TextPlugin plugin = new TextPlugin(book);
        TextModel textModel = plugin.getTextModel();
        page.setModel(textModel);
        if (book.state == 2) {
            if (byStart) {
                TextParagraphCursor cursor = textModel.firstParagraph();
                page.moveStartTo(cursor);
            } else {
                TextParagraphCursor cursor = textModel.lastParagraph();
                // The cursor is placed after the last character of the last paragraph and used as
                // the end cursor. Backward layout then produces the final page of the book, which
                // a step to the previous page needs to show.
                cursor.moveToChar(cursor.paragraph.length());
                page.moveEndTo(cursor);
            }
        } else {
            page.state = TextPage.STATE_BAD_BOOK;
        }
    }

    public void reset() {
        // A neighbour's model is closed only if it is a different object from the current model
        // and not in the same resource. A model shared with the current page, or backed by the
        // same resource, is therefore left open for it.
        if (previousPage.model != null && previousPage.model != currentPage.model && !previousPage.model.isInSameResource(currentPage.model)) {
            previousPage.model.close();
        }
        previousPage.reset();
        if (nextPage.model != null && nextPage.model != currentPage.model && !nextPage.model.isInSameResource(currentPage.model)) {
            nextPage.model.close();
        }
        nextPage.reset();
        // The current model is closed unconditionally because every slot is cleared right after.
        if (currentPage.model != null) {
            currentPage.model.close();
        }
        currentPage.reset();
    }

    /**
     * 界面重绘
     */
    public void rebuild() {
        // Keeps the current page's model and position but drops both neighbours, whose layout
        // depends on the old settings. currentPage.rebuild re-lays the current page, and the page
        // numbers are cleared because their regions were computed for the old layout.
        if (previousPage.model != null && previousPage.model != currentPage.model && !previousPage.model.isInSameResource(currentPage.model)) {
            previousPage.model.close();
        }
        previousPage.reset();
        if (nextPage.model != null && nextPage.model != currentPage.model && !nextPage.model.isInSameResource(currentPage.model)) {
            nextPage.model.close();
        }
        nextPage.reset();
        currentPage.rebuild();
        resetTextPageNum();
    }

    /**
     * 移动到position 位置
     *
     * @param position
     */
    public void moveToPosition(TextPosition position) {
        // Does nothing unless the current page is ready. Unlike openBookPageByPosition, a position
        // that cannot be found leaves every slot untouched instead of falling back to the first
        // paragraph.
        if (currentPage.state != TextPage.STATE_READY) {
            return;
        }
        TextParagraphCursor cursor = null;
        if (position != null) {
            TextParagraphCursor found = currentPage.model.nextParagraph(position.byteIndex);
            if (found != null && !found.isNull()) {
                found.moveToChar(position.charIndex);
                cursor = found;
            }
        }
        if (cursor != null) {
            if (previousPage.model != null && previousPage.model != currentPage.model && !previousPage.model.isInSameResource(currentPage.model)) {
                previousPage.model.close();
            }
            previousPage.reset();
            if (nextPage.model != null && nextPage.model != currentPage.model && !nextPage.model.isInSameResource(currentPage.model)) {
                nextPage.model.close();
            }
            nextPage.reset();

            // Neighbours are reset before the jump because they were seeded from the old cursors;
            // getPage reseeds them from the new ones.
            currentPage.moveStartTo(cursor);
            pageContext.getITextView().repaint();

        }
    }

    /**
     * 移动到最后
     */
    public void moveToEnd() {
        if (currentPage.state != TextPage.STATE_READY) {
            return;
        }
        TextParagraphCursor cursor = null;
        // Targets the end of the current model and lays out backward from there, so the page shown
        // is the one that ends exactly at the last character.
        TextParagraphCursor last = currentPage.model.lastParagraph();
        if (last != null && !last.isNull()) {
            last.moveToChar(last.paragraph.data.length);
            cursor = last;
        }
        if (cursor != null) {
            if (previousPage.model != null && previousPage.model != currentPage.model && !previousPage.model.isInSameResource(currentPage.model)) {
                previousPage.model.close();
            }
            previousPage.reset();
            if (nextPage.model != null && nextPage.model != currentPage.model && !nextPage.model.isInSameResource(currentPage.model)) {
                nextPage.model.close();
            }
            nextPage.reset();

            currentPage.moveEndTo(cursor);
            pageContext.getITextView().repaint();
        }
    }

    public void setBookProvider(BookProvider bookProvider) {
        this.bookProvider = bookProvider;
    }

    /**
     * 设置宽高
     *
     * @param w
     * @param h
     */
    public void setSize(int w, int h) {
        // Rebuilds only on a real change. paint calls this on every frame, and an equal size must
        // not re-lay the pages each time.
        if (width != w || height != h) {
            width = w;
            height = h;
            onSizeChanged();
        }
    }

    /**
     * 是否需要显示页码
     *
     * @param isNeedPageNum
     */
    public void setIsNeedPageNum(boolean isNeedPageNum) {
        this.isNeedPageNum = isNeedPageNum;
    }

    public void resetTextPageNum() {
        if (previousPage.model != null) {
            previousPage.model.resetTextPageNum();
        }
        if (currentPage.model != null) {
            currentPage.model.resetTextPageNum();
        }
        if (nextPage.model != null) {
            nextPage.model.resetTextPageNum();
        }
    }

    public void onSizeChanged() {
        rebuild();
    }

    /**
     * 设置相同边距
     */
    public void setPagePadding(int left) {
        // The same value is applied to left and right padding, while top and bottom padding keep
        // their constructor values.
        leftPadding = left;
        rightPadding= left;
        rebuild();
    }

    @Override
    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    @Override
    public final int getWidth() {
        return width;
    }

    @Override
    public final int getHeight() {
        return height;
    }

    @Override
    public int getLeftPadding() {
        return leftPadding;
    }

    @Override
    public int getRightPadding() {
        return rightPadding;
    }

    @Override
    public int getTopPadding() {
        return topPadding;
    }

    @Override
    public int getBottomPadding() {
        return bottomPadding;
    }
    /**
     * Returning null here and in getFooterArea removes header and footer height from the layout
     * height and skips their painting in paint.
     */
    @Override
    public ITextPageArea getHeaderArea() {
        return null;
    }

    @Override
    public ITextPageArea getFooterArea() {
        return null;
    }

    public int getWordSpacing() {
        return wordSpacing;
    }

    /**
     * 设置字间距
     *
     * @param value
     */
    public void setWordSpacing(int value) {
        // Negative values are ignored. Zero is accepted and switches drawing back to the plain
        // text path.
        if (value < 0) {
            return;
        }
        wordSpacing = value;
        rebuild();
    }

    /**
     * 设置行间距
     *
     * @param value
     */
    public void setLineSpacing(int value) {
        if (value < 0) {
            return;
        }
        lineSpacing = value;
        rebuild();
    }

    @Override
    public synchronized void preparePage(PaintContext pc, Page.PageIndex pageIndex) {

        setPaintContext(pc);
        preparePage(getPage(pageIndex));

    }

    @Override
    public synchronized void paint(PaintContext pc, Page.PageIndex pageIndex) {
        setPaintContext(pc);
        // Taking the size from the paint context means the first paint at a new size triggers
        // rebuild before the page is prepared.
        setSize(pc.getWidth(), pc.getHeight());

        TextPage page = getPage(pageIndex);

        // The light view is hidden on every paint. onTouchEvent forwards events only while it is
        // visible.
        page.setLightViewVisibility(false);

        // getPage may already have seeded this slot; preparePage completes its layout from
        // whichever cursor is known. The wallpaper is drawn whatever the page state is.
        preparePage(page);
        paintWallpaper(pc);
        if (page.state == TextPage.STATE_READY) {
            paintPage(page);
            buildPageNumIfNeeded(page);
        } else if (page.state == TextPage.STATE_BAD_BOOK) {
            // A bad-book page is painted by paintStatePage with its book's state. Here that method
            // draws nothing beyond the white wallpaper.
            paintStatePage(page, page.model.book.state);
        }
        if (getHeaderArea() != null) {
            getHeaderArea().paint(pc, page);
        }
        if (getFooterArea() != null) {
            getFooterArea().paint(pc, page);
        }

    }

    public void paintStatePage(TextPage page, int state) {
    }

    protected void paintWallpaper(PaintContext pc) {
        Canvas canvas = pc.canvas();
        canvas.drawColor(Color.WHITE);
    }

    /**
     * A build starts only when numbering is enabled, the page is ready and the model's numbers are
     * in STATE_NULL. The state is set to BUILDING before the thread starts, so later paints do not
     * launch a second build. The page is copied so that the background walk never touches slot
     * objects that onScrollingFinished may rotate.
     */
    public void buildPageNumIfNeeded(TextPage page) {
        if (!isNeedPageNum) {
            return;
        }
        if (page.state != TextPage.STATE_READY) {
            return;
        }
        final TextPageNum textPageNum = page.model.textPageNum;
        if (textPageNum.state != TextPageNum.STATE_NULL) {
            return;
        }
        final TextPage newPage = new TextPage();
        newPage.setModel(page.model);
        newPage.moveStartTo(page.startCursor);
        newPage.moveEndTo(page.endCursor);
        newPage.state = page.state;
        textPageNum.state = TextPageNum.STATE_BUILDING;
        // 在后台线程中计算整章页码
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    buildPageNum(newPage);
                } catch (Exception ex) {
                }
                // If the build did not reach READY (it returned early, threw, or its result was
                // discarded), the state goes back to NULL so a later paint starts another attempt.
                if (textPageNum.state != TextPageNum.STATE_READY) {
                    textPageNum.state = TextPageNum.STATE_NULL;
                }
            }
        }).start();
    }

    /**
     * Records every page region of the chapter. It walks backward from this page, inserting
     * regions at the front, then forward, appending them. It then marks the numbers done and
     * repaints, unless a rebuild reset them meanwhile: those regions belong to the old layout.
     */
    public void buildPageNum(TextPage page) {
        // Returns without work when no paint context has been set yet, because the layout methods
        // read its text paint.
        if (paintContext == null || page.state != TextPage.STATE_READY) {
            return;
        }
        final TextPageNum textPageNum = page.model.textPageNum;

        if (textPageNum.state == TextPageNum.STATE_READY) {
            return;
        }
        // Regions are gathered apart, so the shown list is never changed under a reader.
        final List<TextPageRegion> shownList = textPageNum.regionList;
        final TextPageNum built = new TextPageNum();
        // Example: if the given page is the third of five, the region list starts as [3]. The
        // backward walk inserts 2 and then 1 at the front, and the forward walk appends 4 and 5,
        // which gives 1 to 5 in reading order.
        built.addPageRegion(new TextPageRegion(page.startCursor, page.endCursor), false);
        TextPage tmpPage = new TextPage();
        tmpPage.setModel(page.model);
        tmpPage.moveStartTo(page.startCursor);
        tmpPage.moveEndTo(page.endCursor);
        tmpPage.state = page.state;
        // Each step lays out a page ending where the previous one started. It stops at the model's
        // first position or at the first page that fails to become ready, for example when the
        // usable area is not positive.
        while (tmpPage.state == TextPage.STATE_READY && !tmpPage.startCursor.isFirst()) {
            TextPage prevPage = new TextPage();
            prevPage.setModel(tmpPage.model);
            prevPage.moveEndTo(tmpPage.startCursor);
            preparePage(prevPage);
            if (prevPage.state != TextPage.STATE_READY) {
                break;
            }
            built.addPageRegion(new TextPageRegion(prevPage.startCursor, prevPage.endCursor), true);
            tmpPage = prevPage;
        }
        tmpPage = new TextPage();
        tmpPage.setModel(page.model);
        tmpPage.moveStartTo(page.startCursor);
        tmpPage.moveEndTo(page.endCursor);
        tmpPage.state = page.state;
        // Mirrors the backward walk: each new page starts at the last page's end cursor and is
        // laid out forward, until the end cursor is the model's last position.
        while (tmpPage.state == TextPage.STATE_READY && !tmpPage.endCursor.isLast()) {
            TextPage nextPage = new TextPage();
            nextPage.setModel(tmpPage.model);
            nextPage.moveStartTo(tmpPage.endCursor);
            preparePage(nextPage);
            if (nextPage.state != TextPage.STATE_READY) {
                break;
            }
            built.addPageRegion(new TextPageRegion(nextPage.startCursor, nextPage.endCursor), false);
            tmpPage = nextPage;
        }
        // Locks the shared TextPageNum and compares the list by identity with the one captured
        // before the walk. The swap and the state change then happen together, and only if that
        // list is unchanged.
        synchronized (textPageNum) {
            if (textPageNum.regionList != shownList) {
                return;
            }
            textPageNum.regionList = built.regionList;
            textPageNum.state = TextPageNum.STATE_READY;
        }
        pageContext.getITextView().repaint();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Touches go to the current page's view group only while its light view is visible;
        // otherwise false lets the caller handle them.
        if (currentPage.isLightViewVisible()) {
            return currentPage.viewGroup.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Checks only the current page's cursors within its own model, so the current page must
     * already have them set. Moving forward fails at the model's last position, and moving
     * backward fails at its first.
     */
    private boolean canScrollInternal(boolean toNext) {
        if (toNext) {
            if (currentPage.endCursor.isLast()) {
                return false;
            }
        } else {
            if (currentPage.startCursor.isFirst()) {
                return false;
            }
        }
        return true;
    }

    private boolean canScrollExternal(boolean toNext) {
        // True only when a provider is set, the current page has a model, and the provider reports
        // an adjacent book in the requested direction.
        return bookProvider != null && currentPage.model != null && bookProvider.hasNext(this, currentPage.model.book, toNext);
    }

    @Override
    public boolean canScrollTo(Page.PageIndex pageIndex) {
        // Every index other than next is treated as a backward move, including current. The
        // adjacent book is consulted only when the current model has no more pages in that
        // direction.
        boolean forward = pageIndex == Page.PageIndex.next;
        boolean value = canScrollInternal(forward);
        if (!value) {
            value = canScrollExternal(forward);
        }
        return value;
    }

    @Override
    public synchronized void onScrollingFinished(Page.PageIndex pageIndex) {
        // Example for next: the old previous page is dropped (its model closed unless shared with
        // current), previous becomes the old current, current becomes the old next, and the freed
        // object becomes an empty next slot. If the target slot is still NULL, nothing rotates and
        // no event is reported.
        switch (pageIndex) {
            case current:
                break;
            case previous:
                if (previousPage.state == TextPage.STATE_NULL) {
                    break;
                }
                if (nextPage.model != null && nextPage.model != currentPage.model && !nextPage.model.isInSameResource(currentPage.model)) {
                    nextPage.model.close();
                }
                TextPage temp = nextPage;
                nextPage = currentPage;
                currentPage = previousPage;
                previousPage = temp;
                previousPage.reset();
                reportPageEvent(Page.PAGE_EVENT_PAGE_CHANGED);
                break;
            case next:
                if (nextPage.state == TextPage.STATE_NULL) {
                    break;
                }
                if (previousPage.model != null && previousPage.model != currentPage.model && !previousPage.model.isInSameResource(currentPage.model)) {
                    previousPage.model.close();
                }
                temp = previousPage;
                previousPage = currentPage;
                currentPage = nextPage;
                nextPage = temp;
                nextPage.reset();
                reportPageEvent(Page.PAGE_EVENT_PAGE_CHANGED);
                break;
        }
    }

    @Override
    public void handleResponse(int requestCode, Book book, boolean isForward) {
        // Reopens the first slot, in the order previous, current, next, that holds a bad-book page
        // of the book with this id. The previous slot opens at the book's end so it shows the last
        // page. The current and next slots open at the start. Only the current case resets all
        // slots and reports a reload event.
        if (book == null || book.getId() == null) {
            return;
        }
        if (previousPage.model != null && previousPage.state == TextPage.STATE_BAD_BOOK && book.getId().equals(previousPage.model.book.getId())) {
            openBookPageByDirection(previousPage, book, false);
            pageContext.getITextView().repaint();
        } else if (currentPage.model != null && currentPage.state == TextPage.STATE_BAD_BOOK && book.getId().equals(currentPage.model.book.getId())) {
            reset();
            openBookPageByDirection(currentPage, book, true);
            pageContext.getITextView().repaint();
            reportPageEvent(Page.PAGE_EVENT_PAGE_RELOAD);
        } else if (nextPage.model != null && nextPage.state == TextPage.STATE_BAD_BOOK && book.getId().equals(nextPage.model.book.getId())) {
            openBookPageByDirection(nextPage, book, true);
            pageContext.getITextView().repaint();
        }
    }

    @Override
    public void makeHighlight(TextParagraphRegion region) {
        // The given region is copied into the reused field, so later changes to the caller's
        // object do not affect the highlight.
        highlightParagraphRegion.reset();
        highlightParagraphRegion.moveTo(region);
        pageContext.getITextView().repaint();
    }

    @Override
    public void nextPage(boolean isNext) {
        // Flips without an animation: getPage seeds the target slot, preparePage lays it out, and
        // the rotation happens immediately. If no move is possible, nothing changes.
        Page.PageIndex pageIndex = isNext ? Page.PageIndex.next : Page.PageIndex.previous;
        if (canScrollTo(pageIndex)) {
            preparePage(getPage(pageIndex));
            onScrollingFinished(pageIndex);
            pageContext.getITextView().repaint();
        }
    }

    /**
     * Neighbour slots are filled on demand. When the current page is ready and not at its model's
     * edge, the neighbour shares the current model and gets only a cursor: next starts at
     * current's end, and previous ends at current's start. Its lines are laid out later by
     * preparePage. At the edge, or when the current book is bad, the adjacent book is opened at
     * its end for previous or at its start for next.
     */
    public TextPage getPage(Page.PageIndex pageIndex) {
        TextPage page = null;
        switch (pageIndex) {
            case current:
                page = currentPage;
                break;
            case previous:
                page = previousPage;
                if (previousPage.state == TextPage.STATE_NULL) {
                    preparePage(currentPage);
                    if (currentPage.state == TextPage.STATE_READY) {
                        if (canScrollInternal(false)) {
                            previousPage.setModel(currentPage.model);
                            previousPage.moveEndTo(currentPage.startCursor);
                        } else {
                            if (canScrollExternal(false) && bookProvider != null) {
                                Book prevBook = bookProvider.nextBook(this, currentPage.model.book, false);
                                if (prevBook != null) {
                                    openBookPageByDirection(previousPage, prevBook, false);
                                }
                            }
                        }
                    } else if (currentPage.state == TextPage.STATE_BAD_BOOK) {
                        if (canScrollExternal(false) && bookProvider != null) {
                            Book prevBook = bookProvider.nextBook(this, currentPage.model.book, false);
                            if (prevBook != null) {
                                openBookPageByDirection(previousPage, prevBook, false);
                            }
                        }
                    }
                }
                break;
            case next:
                page = nextPage;
                if (nextPage.state == TextPage.STATE_NULL) {
                    preparePage(currentPage);
                    if (currentPage.state == TextPage.STATE_READY) {
                        if (canScrollInternal(true)) {
                            nextPage.setModel(currentPage.model);
                            nextPage.moveStartTo(currentPage.endCursor);
                        } else {
                            if (canScrollExternal(true) && bookProvider != null) {
                                Book nextBook = bookProvider.nextBook(this, currentPage.model.book, true);
                                if (nextBook != null) {
                                    openBookPageByDirection(nextPage, nextBook, true);
                                }
                            }
                        }
                    } else if (currentPage.state == TextPage.STATE_BAD_BOOK) {
                        if (canScrollExternal(true) && bookProvider != null) {
                            Book nextBook = bookProvider.nextBook(this, currentPage.model.book, true);
                            if (nextBook != null) {
                                openBookPageByDirection(nextPage, nextBook, true);
                            }
                        }
                    }
                }
                break;
        }
        return page;
    }

    /**
     * Only pages with exactly one known cursor are laid out. NULL and bad-book pages are left as
     * they are.
     */
    public void preparePage(TextPage page) {
        if (page.state == TextPage.STATE_READY) {
            return;
        }
        if (page.state == TextPage.STATE_START_IS_KNOWN) {
            buildInfoForward(page);
        } else if (page.state == TextPage.STATE_END_IS_KNOWN) {
            buildInfoBackward(page);
        }
    }


    /**
     * Each baseline sits at the line's bottom minus the font descent. Example: with a top offset
     * of 40, a line height of 51 and a descent of 10, the first baseline is at 81 and the next
     * line starts at 91.
     */
    public void paintPage(TextPage page) {
        ITextPageArea header = getHeaderArea();
        Paint.FontMetrics fontMetrics = paintContext.textPaint.getFontMetrics();
        int left = getLeftPadding();
        int top = getTopPadding();
        int pageBottom = (int) fontMetrics.descent;
        int currentOffset = top + (header != null ? header.getHeight() : 0);
        if (page.pageHeader != null) {
            page.pageHeader.paint(paintContext, page);
            currentOffset += page.pageHeader.getHeight();
        }
        List<TextLine> lineList = page.lineList;
        for (int counter = 0; counter < lineList.size(); counter++) {
            TextLine line = lineList.get(counter);
            paintTextLine(left, currentOffset + line.lineHeight - pageBottom, line);
            currentOffset += line.lineHeight;
        }
    }

    /**
     * Lines of empty paragraphs draw nothing, although layout still gives them half a line of
     * height.
     */
    private void paintTextLine(int x, int y, TextLine textLine) {
        TextParagraph paragraph = textLine.paragraph;
        if (paragraph == null || paragraph.length() <= 0) {
            return;
        }

        boolean isHighlightDrawn = false;
        final TextPaint textPaint = paintContext.textPaint;
        if (!highlightParagraphRegion.isNull() && highlightParagraphRegion.paragraph.equals(paragraph)) {
            final int lineStart = textLine.startCharIndex;
            final int lineEnd = textLine.endCharIndex;

            final int highlightStart = highlightParagraphRegion.startCharIndex;
            final int highlightEnd = highlightParagraphRegion.endCharIndex;
            // The test treats both ranges as half-open. Example: for line [10,30) and highlight
            // [25,40), the selection becomes [25,30). Characters 10 to 25 are drawn normally, 25
            // to 30 highlighted, and nothing remains after the selection.
            if (highlightEnd > lineStart && highlightStart < lineEnd) {
                isHighlightDrawn = true;

                final TextPaint highlightTextPaint = paintContext.highlightPaint;
                final int selectionStart;
                final int selectionEnd;

                selectionStart = (highlightStart >= lineStart && highlightStart < lineEnd) ? highlightStart : lineStart;
                selectionEnd = (highlightEnd > lineStart && highlightEnd <= lineEnd) ? highlightEnd : lineEnd;

                if (selectionStart > lineStart) {
                    if (wordSpacing > 0) {
                        // drawTextLine and measureTextLine take offsets relative to the line
                        // start, while drawText and measureText take absolute indexes into the
                        // paragraph data. That is why the two branches compute their start
                        // arguments differently.
                        paintContext.drawTextLine(textLine, 0, selectionStart - textLine.startCharIndex, x, y, wordSpacing, textPaint);
                        x += paintContext.measureTextLine(textLine, 0, selectionStart - textLine.startCharIndex, wordSpacing, textPaint);
                    } else {
                        paintContext.drawText(textLine.paragraph.data, textLine.startCharIndex, selectionStart - textLine.startCharIndex, x, y, textPaint);
                        x += textPaint.measureText(textLine.paragraph.data, textLine.startCharIndex, selectionStart - textLine.startCharIndex);
                    }
                }
                if (selectionStart < selectionEnd) {
                    if (wordSpacing > 0) {
                        paintContext.drawTextLine(textLine, selectionStart - textLine.startCharIndex, selectionEnd - selectionStart, x, y, wordSpacing, highlightTextPaint);
                        x += paintContext.measureTextLine(textLine, selectionStart - textLine.startCharIndex, selectionEnd - selectionStart, wordSpacing, textPaint);
                    } else {
                        paintContext.drawText(textLine.paragraph.data, selectionStart, selectionEnd - selectionStart, x, y, highlightTextPaint);
                        x += highlightTextPaint.measureText(textLine.paragraph.data, selectionStart, selectionEnd - selectionStart);
                    }
                }
                if (selectionEnd < lineEnd) {
                    if (wordSpacing > 0) {
                        paintContext.drawTextLine(textLine, selectionEnd - textLine.startCharIndex, lineEnd - selectionEnd, x, y, wordSpacing, textPaint);
                    } else {
                        paintContext.drawText(textLine.paragraph.data, selectionEnd, lineEnd - selectionEnd, x, y, textPaint);
                    }
                }
            }
        }
        // Lines that the highlight does not overlap, or that are in other paragraphs, are drawn
        // whole in the normal paint.
        if (!isHighlightDrawn) {
            if (wordSpacing > 0) {
                paintContext.drawTextLine(textLine, 0, textLine.endCharIndex - textLine.startCharIndex, x, y, wordSpacing, textPaint);
            } else {
                paintContext.drawText(textLine.paragraph.data, textLine.startCharIndex, textLine.endCharIndex - textLine.startCharIndex, x, y, textPaint);
            }
        }
    }

    public ITextPageArea getPageHeader(TextPage page) {
        return null;
    }

    public ITextPageArea getPageFooter(TextPage page) {
        return null;
    }


    /**
     * 从页首开始向后排版，计算本页的行和页尾位置
     */
    private void buildInfoForward(TextPage page) {
        if (page.state == TextPage.STATE_READY) {
            return;
        }

        TextParagraphCursor paragraphCursor = new TextParagraphCursor();
        if (page.state == TextPage.STATE_START_IS_KNOWN) {
            paragraphCursor.moveToCursor(page.startCursor);
        }

        if (paragraphCursor.isNull()) {
            return;
        }

        ITextPageArea header = getHeaderArea();
        ITextPageArea footer = getFooterArea();

        final int width = getWidth() - getLeftPadding() - getRightPadding();
        final int height = getHeight() - getTopPadding() - getBottomPadding()
                - (header != null ? header.getHeight() : 0)
                - (footer != null ? footer.getHeight() : 0);
        int textHeight = 0;
        if (width <= 0 || height <= 0) {
            return;
        }

        final List<TextLine> lineList = page.lineList;
        lineList.clear();
        page.pageHeader = null;
        TextPaint textPaint = paintContext.textPaint;
        final int textElementHeight = (int) (textPaint.getTextSize() + 0.5f);
        // The page header is requested only when the page starts at the model's first position,
        // and its height is reserved before any line is placed.
        if (paragraphCursor.isFirst()) {
            page.pageHeader = getPageHeader(page);
            if (page.pageHeader != null) {
                textHeight += page.pageHeader.getHeight();
            }
        }
        boolean breakCurrentParagraphLoop = false;
        do {
            TextParagraph paragraph = paragraphCursor.paragraph;
            int startCharIndex = paragraphCursor.charIndex;
            int endCharIndex = paragraph.length();
            TextParagraphCursor nextParagraph = paragraphCursor.isLast() ? null : paragraphCursor.nextParagraph();
            if (paragraph.length() == 0) {
                TextLine textLine = new TextLine();
                textLine.paragraph = paragraph;
                textLine.startCharIndex = startCharIndex;
                textLine.endCharIndex = endCharIndex;
                // An empty paragraph becomes a blank line of half the text height without line
                // spacing. If it does not fit, layout ends with the cursor still on it, so the
                // next page begins with it.
                textLine.lineHeight = textElementHeight / 2;
                textHeight += textLine.lineHeight;
                if (textHeight <= height) {
                    lineList.add(textLine);
                } else {
                    textHeight -= textLine.lineHeight;
                    break;
                }
            } else {
                // A cursor already at its paragraph's end, for example a start taken from a
                // previous page's end, moves to the next paragraph without adding a line.
                if (startCharIndex == endCharIndex) {
                    if (nextParagraph == null || nextParagraph.isNull()) {
                        break;
                    }
                    paragraphCursor.moveToCursor(nextParagraph);
                    continue;
                }
                do {
                    TextLine textLine = new TextLine();
                    int len = TextBreaker.breakText(
                            textLine, paragraph.data, startCharIndex, endCharIndex - startCharIndex,
                            width, wordSpacing, textPaint
                    );
                    // If the breaker places no characters, the rest of the paragraph is treated as
                    // consumed so the inner loop cannot repeat at the same index.
                    if (len <= 0) {
                        startCharIndex = endCharIndex;
                        break;
                    }
                    textLine.paragraph = paragraph;
                    textLine.startCharIndex = startCharIndex;
                    textLine.endCharIndex = startCharIndex + len;
                    textLine.lineHeight = textElementHeight + lineSpacing;
                    textHeight += textLine.lineHeight;
                    if (textHeight <= height) {
                        lineList.add(textLine);
                    } else {
                        textHeight -= textLine.lineHeight;
                        breakCurrentParagraphLoop = true;
                        break;
                    }
                    startCharIndex = textLine.endCharIndex;
                } while (startCharIndex < endCharIndex);
                // The cursor records where layout stopped: in the middle of the paragraph when a
                // line overflowed, otherwise at the paragraph's end.
                if (startCharIndex < endCharIndex) {
                    paragraphCursor.moveToChar(startCharIndex);
                } else {
                    paragraphCursor.moveToChar(endCharIndex);
                }
            }
            if (breakCurrentParagraphLoop) {
                break;
            }
            if (nextParagraph == null || nextParagraph.isNull()) {
                break;
            }
            paragraphCursor.moveToCursor(nextParagraph);
        } while (true);
        page.pageHeightTotal = height;
        page.pageHeightUsed = textHeight;
        // The end cursor is copied, not shared, and becomes the start of the following page
        // through getPage.
        page.endCursor.moveToCursor(paragraphCursor);
        page.state = TextPage.STATE_READY;
    }

    /**
     * 从页尾开始向前排版，计算本页的行和页首位置
     */
    private void buildInfoBackward(TextPage page) {
        if (page.state == TextPage.STATE_READY) {
            return;
        }

        TextParagraphCursor paragraphCursor = new TextParagraphCursor();
        if (page.state == TextPage.STATE_END_IS_KNOWN) {
            paragraphCursor.moveToCursor(page.endCursor);
        }

        if (paragraphCursor.isNull()) {
            return;
        }

        ITextPageArea header = getHeaderArea();
        ITextPageArea footer = getFooterArea();
        final int width = getWidth() - getLeftPadding() - getRightPadding();
        final int height = getHeight() - getTopPadding() - getBottomPadding()
                - (header != null ? header.getHeight() : 0)
                - (footer != null ? footer.getHeight() : 0);
        int textHeight = 0;
        if (width <= 0 || height <= 0) {
            return;
        }

        final List<TextLine> lineList = page.lineList;
        lineList.clear();
        final List<TextLine> partialLines = new ArrayList<TextLine>();
        page.pageHeader = null;

        final TextPaint textPaint = paintContext.textPaint;
        final int textElementHeight = (int) (textPaint.getTextSize() + 0.5f);
        boolean breakCurrentParagraphLoop = false;
        do {
            TextParagraph paragraph = paragraphCursor.paragraph;
            int startCharIndex = paragraphCursor.charIndex;
            int wasStartCharIndex = startCharIndex;
            TextParagraphCursor prevParagraph = paragraphCursor.isFirst() ? null : paragraphCursor.previousParagraph();
            if (prevParagraph  != null && !prevParagraph.isNull()) {
                // The previous paragraph's cursor is moved to its end because backward layout
                // breaks text before the cursor. A cursor at 0 would make that paragraph look
                // empty.
                prevParagraph.moveToChar(prevParagraph.paragraph.length());
            }
            if (paragraph.length() == 0) {
                // An empty paragraph at the page's end cursor belongs to the following page, which
                // starts there, so it is skipped here.
                if (paragraphCursor.eq(page.endCursor)) {
                    if (prevParagraph == null || prevParagraph.isNull()) {
                        break;
                    }
                    paragraphCursor.moveToCursor(prevParagraph);
                    continue;
                }
                TextLine textLine = new TextLine();
                textLine.paragraph = paragraph;
                textLine.startCharIndex = 0;
                textLine.endCharIndex = startCharIndex;
                textLine.lineHeight = textElementHeight / 2;
                textHeight += textLine.lineHeight;
                if (textHeight <= height) {
                    lineList.add(0, textLine);
                } else {
                    textHeight -= textLine.lineHeight;
                    // If a blank line does not fit, the page starts at the paragraph after it,
                    // which is where the last placed line came from.
                    paragraphCursor.moveToCursor(paragraphCursor.nextParagraph());
                    break;
                }
            } else {
                // A cursor at the paragraph's start means none of this paragraph comes before the
                // end, so layout moves to the previous paragraph.
                if (startCharIndex == 0) {
                    if (prevParagraph == null || prevParagraph.isNull()) {
                        break;
                    }
                    paragraphCursor.moveToCursor(prevParagraph);
                    continue;
                }
                partialLines.clear();
                int charIndex = 0;
                do {
                    TextLine textLine = new TextLine();
                    int len = TextBreaker.breakText(
                            textLine, paragraph.data, charIndex, startCharIndex - charIndex,
                            width, wordSpacing, textPaint
                    );
                    if (len <= 0) {
                        break;
                    }
                    textLine.paragraph = paragraph;
                    textLine.startCharIndex = charIndex;
                    textLine.endCharIndex = charIndex + len;
                    textLine.lineHeight = textElementHeight + lineSpacing;
                    partialLines.add(textLine);
                    charIndex = textLine.endCharIndex;
                } while (charIndex < startCharIndex);
                // When breaking stopped before reaching the cursor, the page start is set to this
                // paragraph's beginning and layout ends.
                if (charIndex < startCharIndex) {
                    paragraphCursor.moveToChar(0);
                    breakCurrentParagraphLoop = true;
                } else {
                    startCharIndex = wasStartCharIndex;
                    // Lines are added from the last one backward while they fit; each one moves
                    // the tentative page start to that line's start.
                    for (int k = partialLines.size() - 1; textHeight <= height && k >= 0; --k) {
                        TextLine textLine = partialLines.get(k);
                        textHeight += textLine.lineHeight;
                        if (textHeight <= height) {
                            lineList.add(0, textLine);
                            startCharIndex = textLine.startCharIndex;
                        } else {
                            textHeight -= textLine.lineHeight;
                            breakCurrentParagraphLoop = true;
                            break;
                        }
                    }
                    // If not one line of this paragraph fit, the page starts at the following
                    // paragraph.
                    if (startCharIndex == wasStartCharIndex) {
                        paragraphCursor.moveToCursor(paragraphCursor.nextParagraph());
                        break;
                    }
                    // When only part of the paragraph fit, the page starts inside it and layout
                    // stops. When all of it fit, layout continues with the previous paragraph.
                    if (startCharIndex > 0) {
                        paragraphCursor.moveToChar(startCharIndex);
                        breakCurrentParagraphLoop = true;
                    } else {
                        paragraphCursor.moveToChar(0);
                    }
                }
            }
            if (breakCurrentParagraphLoop) {
                break;
            }
            if (prevParagraph == null || prevParagraph.isNull()) {
                break;
            }
            paragraphCursor.moveToCursor(prevParagraph);
        } while (true);
        page.pageHeightTotal = height;
        page.pageHeightUsed = textHeight;
        page.startCursor.moveToCursor(paragraphCursor);
        // Backward layout places the header afterwards, and only if the height that is left can
        // hold it. Forward layout reserves the header's height before placing any line.
        if (page.startCursor.isFirst() && textHeight < height) {
            ITextPageArea ph = getPageHeader(page);
            if (ph != null && textHeight + ph.getHeight() <= height) {
                page.pageHeader = ph;
            }
        }
        page.state = TextPage.STATE_READY;
    }

    public void registerOnPageEventListener(Page.OnPageEventListener listener) {
        // A listener that is already present is not added again, so each event reaches it once.
        if (!pageEventListenerList.contains(listener)) {
            pageEventListenerList.add(listener);
        }
    }

    public void unregisterOnPageEventListener(Page.OnPageEventListener listener) {
        pageEventListenerList.remove(listener);
    }

    /**
     * @param eventCode 事件
     */
    private void reportPageEvent(int eventCode) {
        if (pageEventListenerList.size() > 0) {
            // The copy lets a listener register or unregister during the callback without
            // disturbing the iteration.
            List<Page.OnPageEventListener> mirror = new ArrayList<Page.OnPageEventListener>(pageEventListenerList);
            for (int i = 0; i < mirror.size(); i++) {
                mirror.get(i).onPageEvent(pageContext, eventCode);
            }
        }
    }

    /**
     * 判断是否最后一页
     *
     * @return
     */
    public boolean isLastPage() {
        // Depends on the current model's page numbers. The number from getPageNum is incremented
        // before the comparison, and a total or incremented number that is not positive, as before
        // numbering finishes, returns false.
        TextPageNum textPageNum = currentPage.model.textPageNum;
        int pageTotal = textPageNum.getPageTotal();
        int pageNum = textPageNum.getPageNum(currentPage.startCursor);
        pageNum += 1;

        LogUtil.e("eeee", "pageTotal----" + pageTotal + "pageNum----" + pageNum);
        if (pageTotal <= 0 || pageNum <= 0) {
            return false;
        }
        return pageTotal == pageNum;
    }

}
