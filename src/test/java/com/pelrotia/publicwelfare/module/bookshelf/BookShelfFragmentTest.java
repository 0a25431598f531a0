/*
 * Exercises the bookshelf against the server's bookrack. Books added on the server are merged into
 * the local shelf table and shown in a pager. In grid mode one book is pinned to the top and the
 * other two are deleted as a batch; back in the pager the last one is deleted by a long press.
 * Each step is checked in the adapters, in the local table through shelf, and on the server
 * through rack, and the server checks poll because the requests run asynchronously. A second test
 * checks that the unread-chapter count from a catalog download shows in the grid.
 */
package com.pelrotia.publicwelfare.module.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelrotia.baselibrary.db.entity.StateShelfBook;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.network.ApiConfig;
import com.pelrotia.baselibrary.network.HttpRequest;
import com.pelrotia.baselibrary.utils.RequestUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 11: the shelf merges the server's bookrack; pager and grid; pin to top, batch and single delete. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {
    /**
     * Set by each test after login and sent by rack as the id parameter.
     */
    private long userId;

    /** The user's bookrack on the server, book ids in its order. */
    private String rack() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", userId);
        List<String> ids = new ArrayList<>();
        // Each element of the data array is a book, and its id is collected in the rack's order.
        // An empty rack gives the empty string.
        for (JsonElement book : new JsonParser().parse(HttpRequest.syncGet(ApiConfig.BOOKRACK_URL,
                RequestUtils.packageParameters(params))).getAsJsonObject().getAsJsonArray("data")) {
            ids.add(book.getAsJsonObject().get("id").getAsString());
        }
        return String.join(",", ids);
    }

    /**
     * Book ids from the local shelf table, comma-joined in the order queryBooks returns them, or
     * the empty string when the table is empty.
     */
    private String shelf(Application app) {
        List<String> ids = new ArrayList<>();
        for (ShelfBookEntity book : BookShelfTable.fromContext(app).queryBooks()) {
            ids.add(book.getId());
        }
        return String.join(",", ids);
    }

    /**
     * Returns the grid position of a book. Entries without a shelfBook, such as the shop entry,
     * are skipped, and a book that is not found fails the test.
     */
    private int positionOf(GridView grid, String bookId) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            StateShelfBook book = (StateShelfBook) grid.getAdapter().getItem(i);
            if (book.shelfBook != null && bookId.equals(book.shelfBook.getId())) {
                return i;
            }
        }
        throw new AssertionError("no " + bookId + " in the grid");
    }

    private void select(GridView grid, String bookId) {
        int position = positionOf(grid, bookId);
        // getChildAt(position) assumes the grid shows from its first item, so that a child index
        // equals an adapter position.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Looks up a view in the most recently shown popup window, where the selection actions appear.
     */
    private View popup(Application app, int id) {
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void mergesServerRackThenPinsAndDeletesInGridAndPager() throws Exception {
        Application app = AppHost.start();
        // Cleared so that shelf rows left by other tests in this JVM do not change the counts.
        BookShelfTable.fromContext(app).deleteAll();
        userId = AppHost.login("shelf-user").getId();
        for (String bookId : new String[]{"1001", "1002", "2001"}) {
            // Puts three books on the user's rack on the server before the shelf first loads.
            AppHost.post(ApiConfig.BOOKRACK_BOOK_URL, "userId", userId, "bookId", bookId);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bookshelf_check).performClick();
        ViewPager pager = main.findViewById(R.id.view_page);
        // The pager has one page per book once the merge has finished.
        assertTrue(AppHost.waitFor(() -> pager.getAdapter().getCount() == 3, 10000));
        assertEquals(3, BookShelfTable.fromContext(app).queryBooks().size());

        // Grid: pin 2001, which moves it first with its tag, on the shelf and on the server.
        main.findViewById(R.id.change_click).performClick();
        AppHost.settle(100);
        GridView grid = main.findViewById(R.id.book_grid);
        assertEquals(4, grid.getAdapter().getCount()); // three books and the shop entry
        // Tapped before each round of selections; the action for the selected books is then taken
        // from the latest popup.
        main.findViewById(R.id.left_tv).performClick();
        select(grid, "2001");
        popup(app, R.id.top_click).performClick();
        AppHost.settle(100);
        // Pinning moves 2001 to position 0 with its tag shown, and the server rack must then list
        // 2001 first.
        assertEquals(0, positionOf(grid, "2001"));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.tag_top).getVisibility());
        assertTrue(AppHost.waitFor(() -> rack().startsWith("2001,"), 10000));

        // Batch delete of the other two, confirmed.
        main.findViewById(R.id.left_tv).performClick();
        select(grid, "1001");
        select(grid, "1002");
        popup(app, R.id.delete_click).performClick();
        // The confirmation states how many books are selected, two here.
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("您确定要删除这2本书籍？"));
        AppHost.dialog().findViewById(R.id.btn_left).performClick();
        // The left button confirms. The local table changes at once, and the server is polled for
        // the same result.
        assertEquals("2001", shelf(app));
        assertTrue(AppHost.waitFor(() -> rack().equals("2001"), 10000));

        // Back to the pager: a long press on the cover, then delete.
        main.findViewById(R.id.close_click).performClick();
        AppHost.settle(100);
        assertEquals(1, pager.getAdapter().getCount());
        View page = pager.getChildAt(pager.getChildCount() - 1); // the page made for the new list
        assertEquals("长安夜话", ((TextView) page.findViewById(R.id.book_name_tv)).getText().toString());
        // A long press on the cover opens the dialog with the delete action.
        page.findViewById(R.id.book_cover).performLongClick();
        AppHost.dialog().findViewById(R.id.delete_onclick).performClick();
        AppHost.settle(100);
        assertEquals("", shelf(app));
        // Once the shelf is empty, the add-book entry becomes visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_book_click).getVisibility());
        assertTrue(AppHost.waitFor(() -> rack().isEmpty(), 10000));
    }

    @Test
    public void gridCountsTheUnreadChaptersOfABookNotYetOpened() throws Exception {
        Application app = AppHost.start();
        BookShelfTable shelf = BookShelfTable.fromContext(app);
        shelf.deleteAll();
        userId = AppHost.login("shelf-unread").getId();
        AppHost.post(ApiConfig.BOOKRACK_BOOK_URL, "userId", userId, "bookId", "1001");
        // The first main activity starts the merge and the catalog download that store the unread
        // count.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.bookshelf_check).performClick();
        // The catalog download stores the last chapter's title and all three chapters as unread.
        assertTrue(AppHost.waitFor(() -> {
            ShelfBookEntity book = shelf.queryBook("1001", "server");
            // getChapterCountRemain is text; "3" means all three chapters of 1001 are unread.
            return book != null && "3".equals(book.getChapterCountRemain());
        }, 10000));

        // A fresh main activity loads the stored count, so the grid's label shows three unread
        // chapters.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bookshelf_check).performClick();
        main.findViewById(R.id.change_click).performClick();
        AppHost.settle(100);
        assertTrue(AppHost.texts(main.findViewById(R.id.book_grid)).contains("3章未读"));
    }
}
