/*
 * Exercises the reader through Robolectric with two kinds of book. One is an online book opened
 * from its detail screen's cover and paged by drag and tap in each flip mode across chapter ends.
 * The other is a local TXT opened by an ACTION_VIEW intent, whose chapters are detected in a
 * background task. Static helpers read the reader's private page widget by reflection to get the
 * current page's chapter title, layout state and start byte. They also draw the page view into an
 * off-screen bitmap so page animations advance frame by frame; the catalog and menu tests reuse
 * them. Both tests leave the reader, check the shelf saved where it was left, and reopen to that
 * same byte.
 */
package com.pelrotia.publicwelfare.module.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.db.entity.BookCatalog;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.module.bookread.book.ChapterBook;
import com.pelrotia.publicwelfare.module.bookread.book.NativeBook;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.text.model.TextModel;
import com.pelrotia.readlibrary.reader.view.TextPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Jobs 13 and 14: an online book read from its detail page, a local TXT opened through VIEW. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderActivityTest {

    /**
     * Reads a private field by name, so renaming it in the reader breaks every helper at run time,
     * not at compile time.
     */
    static OnlineTextPageWidget widget(BookReaderActivity reader) {
        return ReflectionHelpers.getField(reader, "textPageWidget");
    }

    static TextPageView page(BookReaderActivity reader) {
        return reader.findViewById(R.id.view_text_page);
    }

    static String chapter(BookReaderActivity reader) {
        // Assumes the current page's model is a TextModel whose book is a ChapterBook; any other
        // kind fails with a ClassCastException.
        return ((ChapterBook) ((TextModel) widget(reader).currentPage.model).book).getChapterTitle();
    }

    /** Where the page shown starts: the byte index of its first paragraph. */
    static int at(BookReaderActivity reader) {
        // This value is compared with catalog chapter sorts and UTF-8 byte lengths in the tests,
        // so all of them count bytes of the book's text.
        return widget(reader).currentPage.startCursor.paragraph.startByteIndex;
    }

    /** Draws frames as the screen does until no page turn is running. */
    static void draw(BookReaderActivity reader) {
        TextPageView view = page(reader);
        // The bitmap matches the view's size, so the view must already be laid out; a zero width
        // or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // Capped at 200 frames so a stuck animation cannot hang the test. When the cap is hit it
        // returns quietly with the animation still running.
        for (int i = 0; i < 200; i++) {
            view.draw(canvas);
            // Checked after drawing, so at least one frame is drawn even when nothing is
            // animating.
            if (!view.getAnimationProvider().inProgress()) {
                return;
            }
        }
    }

    /** Waits until the page shown is laid out (chapter text fetched or read). */
    static boolean ready(BookReaderActivity reader) {
        // The page is drawn before every check, because drawing is what moves it on. The result is
        // false after 10 s, not an exception, so callers assert it.
        return AppHost.waitFor(() -> {
            draw(reader);
            return widget(reader).currentPage.state == 5;
        }, 10000);
    }

    /** Turns a page with a finger drag across the page (right to left goes forward). */
    static void drag(BookReaderActivity reader, boolean forward) {
        TextPageView view = page(reader);
        // Forward drags run from 4/5 to 1/5 of the width and backward drags the reverse; for a
        // width of 1000, that is 800 to 200 or 200 to 800, at half height.
        int from = forward ? view.getWidth() * 4 / 5 : view.getWidth() / 5;
        AppHost.drag(view, from, view.getHeight() / 2, view.getWidth() - from, view.getHeight() / 2);
        draw(reader);
    }

    static BookReaderActivity openFromCover(BookDetailActivity detail) {
        detail.findViewById(R.id.book_cover).performClick();
        BookReaderActivity reader = (BookReaderActivity) AppHost.follow(detail);
        assertTrue(ready(reader));
        return reader;
    }

    static BookDetailActivity openDetail(String id) {
        // setup runs the detail screen through create, start and resume. The book's details then
        // load in the background, so the name field is polled until it has text.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        assertTrue(AppHost.waitFor(() -> ((TextView) detail.findViewById(R.id.book_name)).length() > 0, 10000));
        return detail;
    }

    static void pressBack(BookReaderActivity reader) {
        // Calls the activity's handler directly, so only the reader's own back handling runs, not
        // the window's dispatch.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void readsOnlineBookAcrossChaptersInEachFlipModeAndReopensWhereLeft() throws Exception {
        AppHost.start();
        AppHost.login("read-online");
        BookDetailActivity detail = openDetail("1001");
        BookReaderActivity reader = openFromCover(detail);
        assertEquals("第一章 雨落之前", chapter(reader));
        assertEquals(0, at(reader));
        assertFalse(widget(reader).currentPage.lineList.isEmpty());

        // A drag back on the book's first page turns nothing and leaves the page whole.
        drag(reader, false);
        // Dragging back on the first page must neither move the page nor leave an animation half
        // done.
        assertEquals(0, at(reader));
        assertFalse(page(reader).getAnimationProvider().inProgress());

        PageContext pageContext = ReflectionHelpers.getField(reader, "pageContext");
        int second = -1;
        // Each flip mode turns forward, then back. `second` keeps the first mode's landing byte,
        // so every mode must reach the same second page.
        for (Page.Animation mode : new Page.Animation[]{Page.Animation.curl, Page.Animation.slide, Page.Animation.none}) {
            pageContext.setAnimationType(mode);
            drag(reader, true);
            assertTrue(mode + " forward", at(reader) > 0 && (second == -1 || at(reader) == second));
            second = at(reader);
            drag(reader, false);
            assertEquals(mode + " back", 0, at(reader));
        }

        // Taps turn pages too (curl animates, the others turn at once), and go on across the
        // chapter's end into the next chapter, fetched from the server, and back.
        pageContext.setAnimationType(Page.Animation.curl);
        // Taps through the first chapter, at most 10 times. The next chapter is fetched from the
        // server, so each tap waits for layout; a first chapter longer than 10 pages fails the
        // next assertion.
        for (int i = 0; i < 10 && chapter(reader).startsWith("第一章"); i++) {
            page(reader).nextPage(true);
            assertTrue(ready(reader));
        }
        assertEquals("第二章 旧书与来客", chapter(reader));
        assertEquals(0, at(reader));
        pageContext.setAnimationType(Page.Animation.slide);
        // Turning back from a chapter's first page opens the previous chapter on its last page, so
        // the start byte is above 0.
        page(reader).nextPage(false);
        assertTrue(ready(reader));
        assertEquals("第一章 雨落之前", chapter(reader));
        assertTrue(at(reader) > 0);
        // Two taps from the first chapter's last page: into the second chapter's first page, then
        // its second page. That is why `left` is expected above 0.
        page(reader).nextPage(true);
        page(reader).nextPage(true);
        assertTrue(ready(reader));
        assertEquals("第二章 旧书与来客", chapter(reader));
        int left = at(reader);
        assertTrue(left > 0);

        // Leaving asks to add the book to the shelf, which saves where it was left.
        pressBack(reader);
        AppHost.dialog().findViewById(R.id.btn_left).performClick();
        assertTrue(reader.isFinishing());
        ShelfBookEntity shelved = BookShelfTable.fromContext(reader).queryBook("1001", "server");
        // The shelf row keeps the chapter id the test expects for the second chapter, and the byte
        // where reading stopped.
        assertEquals(100102L, shelved.getLastChapterId());
        assertEquals(left, shelved.getLastpositionByteIndex());

        // Read again (now from the shelf entry): the chapter comes from the cache and the page
        // opens where it was left.
        BookReaderActivity again = openFromCover(detail);
        assertEquals("第二章 旧书与来客", chapter(again));
        assertEquals(left, at(again));
    }

    @Test
    public void opensLocalTxtThroughViewWithDetectedChaptersAndReopensWhereLeft() throws Exception {
        Application app = AppHost.start();
        AppHost.login("read-native");
        File file = new File(Environment.getExternalStorageDirectory(), "Download/雨夜.txt");
        file.getParentFile().mkdirs();
        // Three chapters, each a heading and 12 equal paragraphs. Each chapter must span more than
        // one page, or the in-chapter turn asserted below would leave it.
        StringBuilder text = new StringBuilder();
        for (String number : new String[]{"一", "二", "三"}) {
            text.append("第").append(number).append("章 雨夜\n");
            for (int i = 0; i < 12; i++) {
                text.append("　　雨一直下，巷子里的灯一盏一盏亮起来，她站在窗前数着屋檐上落下的水滴。\n");
            }
        }
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        // The intent carries a file URI with text/plain, as a file manager would send it. The
        // class is set so it starts the reader directly.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
                .setClass(app, BookReaderActivity.class);

        BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, view).setup().get();
        assertTrue(ready(reader));
        // The shelf row is keyed by the key made from the file path, under the "server" source,
        // and is flagged as native.
        String id = NativeBook.createKey(file.getAbsolutePath());
        BookShelfTable shelf = BookShelfTable.fromContext(app);
        assertTrue(shelf.queryBook(id, "server").getIsnative());
        // Chapter detection runs as a task; the reader hears when it is done.
        assertTrue(AppHost.waitFor(() -> Logic.with(app).getTaskManager().getTaskList().isEmpty(), 5000));
        shadowOf(Looper.getMainLooper()).idle();
        // The detected catalog is stored as JSON on the shelf row.
        BookCatalog catalog = new Gson().fromJson(shelf.queryCatalogContent(id, "server"), BookCatalog.class);
        assertEquals(3, catalog.getChapterList().size());
        assertEquals("第二章 雨夜", catalog.getChapterList().get(1).getName());
        // For this book a chapter's sort is its start byte, which the jumps below compare against
        // directly.
        int second = catalog.getChapterList().get(1).getSort();
        int third = catalog.getChapterList().get(2).getSort();

        reader.findViewById(R.id.menu_chapter_next_in_bottom_set).performClick();
        draw(reader);
        assertEquals(second, at(reader));
        page(reader).nextPage(true);
        draw(reader);
        int left = at(reader);
        // One page further stays inside the second chapter, strictly between its start and the
        // third chapter's.
        assertTrue(left > second && left < third);
        pressBack(reader);
        assertTrue(reader.isFinishing());
        // Assumes this book is the only row on the shelf.
        ShelfBookEntity shelved = shelf.queryBooks().get(0);
        assertEquals(left, shelved.getLastpositionByteIndex());

        // Opened from the shelf as its list opens a book, then through VIEW again: both times
        // where it was left, with its chapters known.
        BookReaderActivity fromShelf = Robolectric.buildActivity(BookReaderActivity.class, new Intent(app, BookReaderActivity.class)
                .putExtra("from", "from_book_shelf").putExtra("shelf_book", new Gson().toJson(shelved))).setup().get();
        assertTrue(ready(fromShelf));
        assertEquals(left, at(fromShelf));
        pressBack(fromShelf);
        // Reopened through the same VIEW intent, the reader must find the existing shelf row
        // instead of starting the book anew.
        BookReaderActivity again = Robolectric.buildActivity(BookReaderActivity.class, view).setup().get();
        assertTrue(ready(again));
        assertEquals(left, at(again));
        // The next chapter jump works at once, which shows the detected chapters were kept with
        // the row.
        again.findViewById(R.id.menu_chapter_next_in_bottom_set).performClick();
        draw(again);
        assertEquals(third, at(again));
    }
}
