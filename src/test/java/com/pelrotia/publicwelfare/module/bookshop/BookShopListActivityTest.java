/*
 * Opens a category list from the new-arrivals "more" link on the shop home and checks its paging.
 * The first page holds ten books, reaching the end of the list loads the next page, and a page
 * shorter than ten stops further loading. Tapping the last book opens the detail screen with that
 * book's id. The list has a header row, so its adapter is reached through the header wrapper.
 */
package com.pelrotia.publicwelfare.module.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.pelrotia.baselibrary.entity.ShopBookEntity;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookShopListAdapter;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 6: a category's books from the shop's "more", ten a page, the next page at the list's end. */
@RunWith(RobolectricTestRunner.class)
public class BookShopListActivityTest {

    @Test
    public void listsCategoryAndLoadsNextPageAtTheEnd() throws Exception {
        AppHost.start();
        AppHost.login("shop-list");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The more link carries its category tag only once the home data has loaded, so clicking
        // earlier would have no type to open.
        assertTrue(AppHost.waitFor(() -> main.findViewById(R.id.arrivals_book_more_click).getTag(R.id.type) != null, 10000));
        main.findViewById(R.id.arrivals_book_more_click).performClick();
        Activity list = AppHost.follow(main);
        assertTrue(list instanceof BookShopListActivity);
        ListView listView = list.findViewById(R.id.list_view);
        BookShopListAdapter adapter = (BookShopListAdapter) ((android.widget.HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        assertTrue(AppHost.waitFor(() -> adapter.getCount() == 10, 10000));
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("新书上架"));

        // Selecting the last row stands in for scrolling to the bottom, which loads the next page.
        listView.setSelection(listView.getCount() - 1); // scrolled to the end
        assertTrue(AppHost.waitFor(() -> adapter.getCount() == 12, 10000));
        List<ShopBookEntity> books = adapter.getDataList();
        // Ids run from 1001 to 1012 across both pages, in order.
        assertEquals("1001", books.get(0).getId());
        assertEquals("1012", books.get(11).getId());
        // A second scroll to the end adds nothing, because the two-book page was short and no
        // further page is loaded.
        listView.setSelection(listView.getCount() - 1);
        AppHost.settle(500);
        assertEquals(12, adapter.getCount()); // a short page was the last

        listView.performItemClick(null, 12, 12); // the header row comes first
        Activity detail = AppHost.follow(list);
        assertTrue(detail instanceof BookDetailActivity);
        // Position 12 is the twelfth book, 1012, because the header takes position 0.
        assertEquals("1012", detail.getIntent().getStringExtra("id"));
    }
}
