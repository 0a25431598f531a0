/*
 * Tests the book detail screen and the screens it leads to, against the host each test starts.
 * openFromShop clicks a hot book in MainActivity's grid and follows to the detail. tap clicks the
 * view showing a text, and share opens the share panel and collects the callbacks' log lines.
 * Tests seed data through AppHost.post on the API URLs and clear local rows that the database
 * keeps between tests. They then drive the views and poll with AppHost.waitFor under time limits
 * instead of fixed sleeps.
 */
package com.pelrotia.publicwelfare.module.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.db.table.BookHistoryTable;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.BookCommentEntity;
import com.pelrotia.baselibrary.network.ApiConfig;
import com.pelrotia.baselibrary.utils.AppConfig;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.adapter.BookCommentListAdapter;
import com.pelrotia.publicwelfare.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7 to 10: a book's detail, opened from the shop's hot books, and what it leads to. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    /** Opens the detail of the shop's hot book {@code index} (book 2001 + index) and waits until it shows. */
    static BookDetailActivity openFromShop(int index) {
        // The grid fills after setup, hence the wait until it holds at least index + 1 books.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView hot = main.findViewById(R.id.hotbook_gridview);
        assertTrue(AppHost.waitFor(() -> hot.getAdapter().getCount() > index, 10000));
        // The click passes no row view; position and id are both index.
        hot.performItemClick(null, index, index);
        BookDetailActivity detail = (BookDetailActivity) AppHost.follow(main);
        // A non-empty book name shows that the detail's data has arrived.
        assertTrue(AppHost.waitFor(() -> ((TextView) detail.findViewById(R.id.book_name)).length() > 0, 10000));
        return detail;
    }

    /** Taps the view showing {@code text} under {@code root}. */
    static void tap(View root, String text) {
        // Clicks the matched view itself, not a clickable parent as AppStart's tappable would.
        AppHost.withText(root, text).performClick();
    }

    /** Job 7: the book's info, its newest three reviews, a history row. */
    @Test
    public void showsBookWithItsNewestThreeReviewsAndWritesHistory() throws Exception {
        Application app = AppHost.start();
        long user = AppHost.login("detail-reader").getId();
        // Four reviews, so the detail, which shows three, must leave one out.
        for (int i = 1; i <= 4; i++) {
            AppHost.post(ApiConfig.BOOK_REVIEW_SAVE_URL, "bookId", 2001, "userId", user, "score", "8.0", "content", "夜话书评" + i);
        }
        // Clearing book 2001's history row lets the existBook check below prove that this run
        // wrote it.
        BookHistoryTable.fromContext(app).deleteBook("2001", "server"); // the database outlives a test
        BookDetailActivity detail = openFromShop(0);
        // Waits for the review posted last, since the reviews arrive after the book info.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("夜话书评4"), 10000));
        List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("长安夜话", "李行之", "长安城一百零八坊，每个夜晚都藏着一个故事。",
                "夜话书评4", "夜话书评3", "夜话书评2", "查看更多书评")));
        // The first review posted must be the one left out, which shows newest-first order and a
        // limit of three.
        assertFalse(shown.contains("夜话书评1"));
        // The reader count varies, so only the suffix is checked.
        assertTrue(shown.stream().anyMatch(text -> text.endsWith("人阅读")));
        assertTrue(AppHost.waitFor(() -> BookHistoryTable.fromContext(detail).existBook("2001", "server"), 5000));
    }

    /** Job 8: added to the local shelf and the server's bookrack, its catalog downloaded. */
    @Test
    public void addsBookToShelfAndBookrackAndDownloadsItsCatalog() throws Exception {
        Application app = AppHost.start();
        long user = AppHost.login("detail-shelf").getId();
        BookShelfTable.fromContext(app).deleteBook("2002", "server"); // the database outlives a test
        BookDetailActivity detail = openFromShop(1);
        tap(detail.getWindow().getDecorView(), "加入书架");
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        BookShelfTable shelf = BookShelfTable.fromContext(detail);
        assertEquals("云端花园", shelf.queryBook("2002", "server").getName());
        // The catalog is stored after the shelf row, so it is polled; the stored JSON must hold id
        // 200201.
        assertTrue(AppHost.waitFor(() -> shelf.queryCatalogContent("2002", "server") != null, 10000));
        assertTrue(shelf.queryCatalogContent("2002", "server").contains("\"id\":200201"));
        // Polls the server's bookrack for this user until it lists book 2002, with the id as a
        // string.
        assertTrue(AppHost.waitFor(() -> AppHost.post(ApiConfig.BOOKRACK_URL, "id", user).contains("\"id\":\"2002\""), 5000));

        // The second tap finds the book on the shelf and shows a dialog instead of adding it
        // again.
        tap(detail.getWindow().getDecorView(), "加入书架"); // already there: offers to read it
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("该书籍已在您的书架中，是否前去阅读！"));
    }

    /** A book the server does not have: the shelf, the cover and sharing do nothing. */
    @Test
    public void missingBookLeavesShelfReaderAndShareAlone() throws Exception {
        AppHost.start();
        AppHost.login("detail-missing");
        // Built directly with id 2999, which none of the shop's entries provides.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("id", "2999")).setup().get();
        // Waits for the dialog to close, which marks the server's answer, before the taps below.
        assertTrue(AppHost.waitFor(() -> AppHost.dialog() == null, 10000)); // the server has answered
        tap(detail.getWindow().getDecorView(), "加入书架");
        detail.findViewById(R.id.book_cover).performClick();
        tap(detail.getWindow().getDecorView(), "分享");
        // No dialog and no started activity: none of the three taps did anything.
        assertNull(AppHost.dialog());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Job 9: post a review from the detail, then the whole list paged, and like and unlike one. */
    @Test
    public void postsReviewThenPagesAllReviewsAndLikesOne() throws Exception {
        AppHost.start();
        long other = AppHost.login("detail-critic-other").getId();
        // Ten reviews by another user fill a page, so the new review pushes the oldest of them to
        // page two.
        for (int i = 1; i <= 10; i++) {
            AppHost.post(ApiConfig.BOOK_REVIEW_SAVE_URL, "bookId", 2003, "userId", other, "score", "6.0", "content", "早餐书评" + i);
        }
        long user = AppHost.login("detail-critic").getId();
        BookDetailActivity detail = openFromShop(2);
        tap(detail.getWindow().getDecorView(), "写书评");
        AddBookReviewsActivity add = (AddBookReviewsActivity) AppHost.follow(detail);
        // An empty submit and a submit with text but no score each give their own toast and keep
        // the screen open.
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.editor_view)).setText("好看的数学题");
        add.findViewById(R.id.btn_submit).performClick();
        assertEquals("请打分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) add.findViewById(R.id.book_score)).setRating(4);
        add.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppHost.waitFor(add::isFinishing, 10000));
        assertEquals("成功发表书评", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.post(ApiConfig.BOOK_REVIEW_HISTORY_URL, "userId", user).contains("\"score\":8.0"));
        // No activity stack runs here, so the test hands the add screen's result to the detail
        // itself; the detail then shows the new review.
        shadowOf(detail).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(AppHost.waitFor(() -> AppHost.texts(detail.getWindow().getDecorView()).contains("好看的数学题"), 10000));

        tap(detail.getWindow().getDecorView(), "查看更多书评");
        BookReviewsListActivity all = (BookReviewsListActivity) AppHost.follow(detail);
        ListView list = all.findViewById(R.id.list_view);
        BookCommentListAdapter reviews = (BookCommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The inner adapter behind the header wrapper holds the rows; the first page holds 10.
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 10, 10000));
        assertEquals("好看的数学题", reviews.getDataList().get(0).getContent());
        // Selecting the last list row loads the next page, so the count grows past 10.
        list.setSelection(list.getCount() - 1); // scrolled to the end: the next page
        assertTrue(AppHost.waitFor(() -> reviews.getCount() >= 11, 10000));
        // Newest first: the new review is at 0, reviews 10 down to 2 fill indexes 1 to 9, and
        // review 1 opens page two at index 10.
        assertEquals("早餐书评1", reviews.getDataList().get(10).getContent());

        list.setSelection(0);
        AppHost.settle(100);
        // Child 0 is the header row, so once the list is back at its top and settled, child 1 is
        // the user's own review.
        View mine = list.getChildAt(1); // after the header row
        mine.findViewById(R.id.praise_click).performClick();
        assertTrue(AppHost.waitFor(() -> "1".equals(((TextView) mine.findViewById(R.id.praise_view)).getText().toString()), 10000));
        assertTrue(reviews.getDataList().get(0).isLike());
        mine.findViewById(R.id.praise_click).performClick();
        assertTrue(AppHost.waitFor(() -> "0".equals(((TextView) mine.findViewById(R.id.praise_view)).getText().toString()), 10000));
        assertFalse(reviews.getDataList().get(0).isLike());
        // The server's review list for the book, asked for one entry, must report zero likes.
        assertTrue(AppHost.post(ApiConfig.BOOK_REVIEW_URL, "bookId", 2003, "userId", user, "length", 1).contains("\"likes\":0"));
    }

    /** Job 9: a failed refresh keeps the rows and their page; a review without its user shows no name. */
    @Test
    public void reviewsKeepTheirPageAfterAFailedRefreshAndNoStrangerName() throws Exception {
        AppHost.start();
        long user = AppHost.login("detail-critic-many").getId();
        // 25 reviews give pages of 10, 10 and 5.
        for (int i = 1; i <= 25; i++) {
            AppHost.post(ApiConfig.BOOK_REVIEW_SAVE_URL, "bookId", 1005, "userId", user, "score", "6.0", "content", "书评" + i);
        }
        BookReviewsListActivity all = Robolectric.buildActivity(BookReviewsListActivity.class,
                new Intent().putExtra(BookReviewsListActivity.ID, "1005")).setup().get();
        ListView list = all.findViewById(R.id.list_view);
        BookCommentListAdapter reviews = (BookCommentListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 10, 10000));
        // Selecting the last review loads page two, even though it is not the last list row.
        list.setSelection(list.getCount() - 2); // the last review: the next page
        assertTrue(AppHost.waitFor(() -> reviews.getCount() == 20, 10000));
        // Loading more after the failed refresh must fetch page 3 and reach 25; page 2 fetched
        // again would give 30.
        assertEquals(25, AppHost.failedRefreshThenMore(list, reviews)); // page 3, not page 2 again
        // Index 24 holds the oldest review, the first one posted.
        assertEquals("书评1", reviews.getDataList().get(24).getContent());

        list.setSelection(0);
        AppHost.settle(100);
        TextView name = list.getChildAt(1).findViewById(R.id.user_name);
        assertEquals("detail-critic-many", name.getText().toString());
        // A review parsed with only content has no user, so the row must clear its name rather
        // than keep the one from the earlier bind.
        reviews.getDataList().set(0, new Gson().fromJson("{\"content\":\"无名书评\"}", BookCommentEntity.class));
        reviews.notifyDataSetChanged();
        AppHost.settle(100);
        // The reused row's name view is now blank.
        assertEquals("", name.getText().toString());
    }

    /** Shares through the share panel; returns what the share reported to the app's callbacks (their debug log). */
    private static List<String> share(BookDetailActivity detail, int button) {
        // Clearing the log first keeps only this share's lines.
        ShadowLog.clear();
        tap(detail.getWindow().getDecorView(), "分享");
        Dialog panel = AppHost.dialog();
        panel.findViewById(button).performClick();
        // Every share button closes the panel.
        assertFalse(panel.isShowing());
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only lines tagged weibo or qq are kept.
            if (item.tag.equals("weibo") || item.tag.equals("qq")) {
                reports.add(item.tag + " " + item.msg);
            }
        }
        return reports;
    }

    /** Job 10: the share panel; each share reports back to the app's callbacks. */
    @Test
    public void sharesBookToWeiboQqAndQzone() throws Exception {
        AppHost.start();
        AppHost.login("detail-sharer");
        BookDetailActivity detail = openFromShop(3);
        // The callbacks log only in debug mode; the flag is static, so finally resets it before
        // other tests run.
        AppConfig.DEBUG = true; // the share callbacks only log
        try {
            assertEquals(Arrays.asList("weibo lih onWbShareSuccess"), share(detail, R.id.widget_share_weibo));
            assertEquals(Arrays.asList("qq lih onComplete"), share(detail, R.id.widget_share_qq));
            assertEquals(Arrays.asList("qq lih onComplete"), share(detail, R.id.widget_share_qzone));
        } finally {
            AppConfig.DEBUG = false;
        }
        // The wechat share sends nothing to the callbacks; its only response is a toast.
        assertEquals(Arrays.asList(), share(detail, R.id.widget_share_wechat));
        assertEquals("暂未开通！", ShadowToast.getTextOfLatestToast());
    }
}
