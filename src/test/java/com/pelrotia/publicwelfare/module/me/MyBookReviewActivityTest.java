/*
 * Checks the paged list of the user's own reviews. Reviews are posted straight to the server under
 * the logged-in user's id, and the screen then loads them ten at a time. The wrapped adapter
 * behind the header list counts only reviews. A fling followed by a selection at the end of the
 * list asks for the next page.
 */
package com.pelrotia.publicwelfare.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.pelrotia.baselibrary.entity.MyBookReviewEntity;
import com.pelrotia.baselibrary.network.ApiConfig;
import com.pelrotia.baselibrary.widget.PTRListView;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 24: my reviews, newest first, ten a page; the next page loads at the end of the list. */
@RunWith(RobolectricTestRunner.class)
public class MyBookReviewActivityTest {

    @Test
    public void listsMyReviewsAndLoadsTheNextPage() throws Exception {
        AppHost.start();
        long userId = AppHost.login("review-user").getId();
        for (int i = 1; i <= 12; i++) {
            // Even numbers go to book 1001 and odd ones to 1002, so rows name both books.
            AppHost.post(ApiConfig.BOOK_REVIEW_SAVE_URL, "userId", userId, "bookId", i % 2 == 0 ? "1001" : "1002",
                    "content", "书评 " + i, "score", "8");
        }
        MyBookReviewActivity screen = Robolectric.buildActivity(MyBookReviewActivity.class).setup().get();
        PTRListView list = screen.findViewById(R.id.list_view);
        ListAdapter reviews = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Twelve reviews are posted but ten are shown, which proves the page size.
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 10, 10000));
        MyBookReviewEntity newest = (MyBookReviewEntity) reviews.getItem(0);
        // The last review posted heads the list.
        assertEquals("书评 12", newest.getContent());
        assertTrue(AppHost.texts(list).contains("山城雨季"));

        // A fling to the end of the list asks for page 2: the last two.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.setSelection(list.getCount() - 1);
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 12, 10000));
        // Page 2 brings the remaining two reviews, ending with the oldest.
        assertEquals("书评 1", ((MyBookReviewEntity) reviews.getItem(11)).getContent());
    }

    /** A pull-to-refresh that fails keeps the rows and their page: the next page follows them. */
    @Test
    public void failedRefreshLoadsThePageAfterTheRowsShown() throws Exception {
        AppHost.start();
        long userId = AppHost.login("review-refresher").getId();
        for (int i = 1; i <= 25; i++) {
            AppHost.post(ApiConfig.BOOK_REVIEW_SAVE_URL, "userId", userId, "bookId", "1003", "content", "书评 " + i, "score", "8");
        }
        MyBookReviewActivity screen = Robolectric.buildActivity(MyBookReviewActivity.class).setup().get();
        PTRListView list = screen.findViewById(R.id.list_view);
        ListAdapter reviews = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 10, 10000));
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // getCount on the list also counts its header and footer views, unlike the wrapped
        // adapter.
        list.setSelection(list.getCount() - 2); // the last review
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 20, 10000));

        // Twenty rows are kept and the last five are added, so the oldest review ends up at index
        // 24.
        assertEquals(25, AppHost.failedRefreshThenMore(list, reviews)); // page 3, not page 2 again
        assertEquals("书评 1", ((MyBookReviewEntity) reviews.getItem(24)).getContent());
    }
}
