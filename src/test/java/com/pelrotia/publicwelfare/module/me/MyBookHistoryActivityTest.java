/*
 * Checks the reading history list fed by BookDetailActivity, and the size limit of the history
 * table. The first test opens three detail screens, then checks the order, a delete from one row's
 * swipe menu, opening a row and clearing all. ids renders the adapter's book ids in order, so each
 * state compares as one string. The second test fills the table past MAX_SIZE and checks which
 * rows survive.
 */
package com.pelrotia.publicwelfare.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrotia.baselibrary.db.table.BookHistoryTable;
import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 23: reading history written by the detail screen; swipe-delete one, open one, clear all. */
@RunWith(RobolectricTestRunner.class)
public class MyBookHistoryActivityTest {

    private static String ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast holds because the history adapter's items are ShopBookEntity objects; the
            // ids are joined with commas, for example 1002,1003,1001.
            ids.add(((ShopBookEntity) list.getAdapter().getItem(i)).getId());
        }
        return String.join(",", ids);
    }

    @Test
    public void listsReadBooksNewestFirstDeletesOneOpensOneClearsAll() throws Exception {
        Application app = AppHost.start();
        BookHistoryTable history = BookHistoryTable.fromContext(app);
        // Starts from an empty table so that only the three reads below are listed.
        history.deleteAll();
        for (String bookId : new String[]{"1001", "1003", "1002"}) {
            Intent detail = new Intent(app, BookDetailActivity.class).putExtra("id", bookId);
            Robolectric.buildActivity(BookDetailActivity.class, detail).setup();
            // Waits up to 10 s for each row to exist before the next book is opened, which fixes
            // the read order.
            assertTrue(AppHost.waitFor(() -> history.existBook(bookId, "server"), 10000));
        }

        MyBookHistoryActivity screen = Robolectric.buildActivity(MyBookHistoryActivity.class).setup().get();
        AppHost.settle(100);
        ListView list = screen.findViewById(R.id.list_view);
        // The books were opened as 1001, 1003, 1002 and are listed newest first, which is the
        // reverse order.
        assertEquals("1002,1003,1001", ids(list));
        assertTrue(AppHost.texts(list).contains("星河渡口"));

        // The swiped row's menu item "删除", confirmed.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        // Child 1 of the first row is its swipe menu; confirming the delete removes 1002, the
        // newest, from both the list and the table.
        menu.getChildAt(0).performClick();
        AppHost.dialog().findViewById(R.id.btn_left).performClick();
        AppHost.settle(100);
        assertEquals("1003,1001", ids(list));
        assertEquals(2, history.queryBooks().size());

        // After the delete the first row is 1003, and the started detail screen receives that as
        // its id extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1003", opened.getStringExtra("id"));

        screen.findViewById(R.id.delete_click).performClick();
        AppHost.dialog().findViewById(R.id.btn_left).performClick();
        AppHost.settle(100);
        // Clearing all also empties the table, and the screen then shows its empty text.
        assertEquals(0, history.queryBooks().size());
        assertTrue(AppHost.texts(screen.getWindow().getDecorView()).contains("没有数据"));
    }

    @Test
    public void keepsTheLatestTwoHundredWithTheTimeEachWasRead() throws Exception {
        BookHistoryTable history = BookHistoryTable.fromContext(RuntimeEnvironment.getApplication());
        history.deleteAll();
        long start = System.currentTimeMillis();
        // i runs from 0 to MAX_SIZE inclusive, one book more than the table keeps: with MAX_SIZE
        // 200 the ids run from 5000 to 5200.
        for (int i = 0; i <= BookHistoryTable.MAX_SIZE; i++) {
            ShopBookEntity book = new ShopBookEntity();
            book.setId(String.valueOf(5000 + i));
            history.insertBook(book);
            // Each book is read in its own millisecond, so the read times order them.
            Thread.sleep(1);
        }
        List<ShopBookEntity> books = history.queryBooks();
        assertEquals(BookHistoryTable.MAX_SIZE, books.size());
        // Newest first: 5200 was inserted last, 5001 is the oldest kept, and 5000, the first
        // inserted, is dropped.
        assertEquals("5200", books.get(0).getId());
        assertEquals("5001", books.get(BookHistoryTable.MAX_SIZE - 1).getId());
        // Trimming writes the kept rows back with their read time, which orders the history.
        assertTrue(books.get(BookHistoryTable.MAX_SIZE - 1).getLastmodify() >= start);
    }
}
