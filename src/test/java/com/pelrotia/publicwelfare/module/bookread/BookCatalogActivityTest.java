/*
 * Drives the catalog screen through Robolectric, opened from a book's detail screen and from the
 * reader. It checks that a tapped chapter or bookmark row comes back as an activity result that
 * moves the reader to that place. The helpers here open the catalog and wait for its text, switch
 * to the bookmark tab, and tap a row before passing the result back to the launching activity. The
 * imported reader helpers wait for layout and read the page's start byte. Other tests cover a
 * rotation that recreates the catalog, and a local TXT whose chapter detection ends while the
 * catalog is already open.
 */
package com.pelrotia.publicwelfare.module.bookread;

import static com.pelrotia.publicwelfare.module.bookread.BookReaderActivityTest.at;
import static com.pelrotia.publicwelfare.module.bookread.BookReaderActivityTest.chapter;
import static com.pelrotia.publicwelfare.module.bookread.BookReaderActivityTest.draw;
import static com.pelrotia.publicwelfare.module.bookread.BookReaderActivityTest.openDetail;
import static com.pelrotia.publicwelfare.module.bookread.BookReaderActivityTest.page;
import static com.pelrotia.publicwelfare.module.bookread.BookReaderActivityTest.ready;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.db.table.BookmarkTable;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.runnable.DetectChapterThread;
import com.pelrotia.publicwelfare.runnable.Logic;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Job 15: the catalog (from the detail page and the reader) and the reader's bookmarks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCatalogActivityTest {

    /** Opens the catalog that {@code from} started for a result. */
    private static BookCatalogActivity openCatalog(Activity from, String shows) {
        // The catalog fills its lists after it starts, so the caller names a text that only
        // appears once loading is done, and waits up to 10 s for it.
        BookCatalogActivity catalog = (BookCatalogActivity) AppHost.follow(from);
        assertTrue(AppHost.waitFor(() -> AppHost.texts(catalog.getWindow().getDecorView()).contains(shows), 10000));
        return catalog;
    }

    /** Shows the bookmark tab, laid out. */
    private static ListView bookmarks(BookCatalogActivity catalog) {
        catalog.findViewById(R.id.radio_bookmark).performClick();
        ListView list = catalog.findViewById(R.id.list_view_bookmark);
        // Waits until every row is a laid-out child, so child indexes match adapter positions; the
        // wait is not asserted, so a list longer than the screen goes on with the rows that fit.
        AppHost.waitFor(() -> list.getChildCount() == list.getCount(), 1000);
        return list;
    }

    /** Taps row {@code position} of a list and hands the catalog's result back to {@code to}. */
    private static void choose(BookCatalogActivity catalog, int listId, int position, Activity to) {
        ListView list = catalog.findViewById(listId);
        // Adapter positions count header rows: with one header, row 1 is position 2. The child
        // index subtracts the first visible position because only visible rows are children.
        position += list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // The catalog finishes itself once a row is chosen; its result is set by then.
        assertTrue(catalog.isFinishing());
        ShadowActivity done = shadowOf(catalog);
        // Results are not routed between activities in this test environment, so the catalog's
        // result is passed to `to` by hand. The request intent must be the one `to` started, so
        // the request code matches.
        shadowOf(to).receiveResult(catalog.getIntent(), done.getResultCode(), done.getResultIntent());
    }

    @Test
    public void jumpsToChaptersAndAddsListsOpensAndDeletesBookmarks() throws Exception {
        AppHost.start();
        AppHost.login("read-catalog");
        BookDetailActivity detail = openDetail("1001");
        detail.findViewById(R.id.book_catalog_click).performClick();
        // Row 1 of the chapter list is the second chapter. Waiting for the third chapter's title
        // first makes sure the whole list is there.
        choose(openCatalog(detail, "第三章 借书卡上的名字"), R.id.list_view, 1, detail);
        BookReaderActivity reader = (BookReaderActivity) AppHost.follow(detail);
        assertTrue(ready(reader));
        assertEquals("第二章 旧书与来客", chapter(reader));

        // Moving one page into the chapter puts the bookmark at a byte past the chapter start.
        // That lets the later jump prove it restores the exact page.
        page(reader).nextPage(true);
        draw(reader);
        int marked = at(reader);
        reader.findViewById(R.id.menu_add_bookmark).performClick();
        assertEquals("已加入书签", ShadowToast.getTextOfLatestToast());
        // Reading on into the next chapter means the bookmark jump below has to load a different
        // chapter, not just turn a page.
        page(reader).nextPage(true);
        assertTrue(ready(reader));
        assertEquals("第三章 借书卡上的名字", chapter(reader));

        reader.findViewById(R.id.menu_catalog).performClick();
        BookCatalogActivity catalog = openCatalog(reader, "第一章 雨落之前");
        assertEquals(1, bookmarks(catalog).getChildCount());
        assertTrue(AppHost.texts(catalog.getWindow().getDecorView()).contains("第二章 旧书与来客"));
        // The bookmark row returns the reader to the second chapter at the marked byte.
        choose(catalog, R.id.list_view_bookmark, 0, reader);
        assertTrue(ready(reader));
        assertEquals("第二章 旧书与来客", chapter(reader));
        assertEquals(marked, at(reader));

        reader.findViewById(R.id.menu_catalog).performClick();
        choose(openCatalog(reader, "第一章 雨落之前"), R.id.list_view, 0, reader);
        // The title is polled, not just readiness, because the old chapter can still report ready
        // before the first chapter is loaded.
        assertTrue(AppHost.waitFor(() -> ready(reader) && chapter(reader).startsWith("第一章"), 10000));
        assertEquals(0, at(reader));

        reader.findViewById(R.id.menu_catalog).performClick();
        catalog = openCatalog(reader, "第一章 雨落之前");
        ListView list = bookmarks(catalog);
        // A long press opens a dialog whose first entry deletes the row. The deletion is checked
        // both in the list and in the bookmark table.
        list.getChildAt(0).performLongClick();
        ((ViewGroup) AppHost.dialog().findViewById(R.id.list_layout)).getChildAt(0).performClick();
        assertEquals(0, list.getCount());
        assertTrue(BookmarkTable.fromContext(catalog).queryBookmarkList("1001", "server").isEmpty());
    }

    @Test
    public void aCatalogDestroyedByARotationStopsRefreshing() throws Exception {
        AppHost.start();
        AppHost.login("read-catalog-rotate");
        BookDetailActivity detail = openDetail("1001");
        detail.findViewById(R.id.book_catalog_click).performClick();
        // The controller is taken before the catalog is recreated, so the old instance can still
        // be inspected afterwards.
        ActivityController<? extends Activity> controller = AppHost.next(detail);
        Activity before = controller.get();
        controller.recreate(); // destroyed without finishing, as a rotation does
        // The destroyed instance's private handler must hold no pending message with what 2, so no
        // queued refresh reaches an activity that is gone.
        assertFalse(((Handler) ReflectionHelpers.getField(before, "handler")).hasMessages(2));
    }

    @Test
    public void localBookStillBeingScannedShowsItsChaptersWhenDetectionEnds() throws Exception {
        Application app = AppHost.start();
        AppHost.login("read-catalog-native");
        File file = new File(Environment.getExternalStorageDirectory(), "Download/两章.txt");
        file.getParentFile().mkdirs();
        // Paragraphs start with two full-width spaces. The bytes are UTF-8, which is what the byte
        // index asserted at the end is measured in.
        Files.write(file.toPath(), "第一章 开始\n　　雨一直下。\n第二章 结束\n　　雨停了。\n".getBytes("UTF-8"));
        // On the shelf as the VIEW intent adds it, its chapter detection not yet done.
        ShelfBookEntity book = ReadMiscUtil.fromNativeBook(file.getAbsolutePath());
        BookShelfTable.fromContext(app).insertBook(book);
        BookReaderActivity reader = Robolectric.buildActivity(BookReaderActivity.class, new Intent(app, BookReaderActivity.class)
                .putExtra("from", "from_book_shelf").putExtra("shelf_book", new Gson().toJson(book))).setup().get();
        assertTrue(ready(reader));

        reader.findViewById(R.id.menu_catalog).performClick();
        // No chapters have been detected yet, so the catalog shows its failure text first.
        BookCatalogActivity catalog = openCatalog(reader, "获取目录失败");
        // The detection task is queued by hand; the open catalog must refresh itself when it ends,
        // without being reopened.
        Logic.with(app).getTaskManager().put(new DetectChapterThread(app, book));
        assertTrue(AppHost.waitFor(() -> AppHost.texts(catalog.getWindow().getDecorView()).contains("第二章 结束"), 10000));
        choose(catalog, R.id.list_view, 1, reader);
        draw(reader);
        // The second chapter starts right after the first chapter's bytes: 17 for the heading line
        // and 22 for the paragraph line, so the index is 39.
        assertEquals("第一章 开始\n　　雨一直下。\n".getBytes("UTF-8").length, at(reader));
    }
}
