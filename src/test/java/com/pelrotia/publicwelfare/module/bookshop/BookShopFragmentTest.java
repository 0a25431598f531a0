/*
 * Tests the shop's home screen. Once the server answers, it lists the banners, three new arrivals
 * and the hot books, and saves the answer under book_shop_cache in preferences. A banner with a
 * link opens the web screen with its title and url, and a banner without one opens nothing. With
 * the network gone, a new main activity shows the cached home; with neither network nor cache, the
 * second test expects the empty state and its reload hint.
 */
package com.pelrotia.publicwelfare.module.bookshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Job 5: the shop's home (banners, new arrivals, hot books), cached for the next start; a banner's link. */
@RunWith(RobolectricTestRunner.class)
public class BookShopFragmentTest {

    /** Shows page {@code item} of the banner pager, laid out, and taps it. */
    private static void tapBanner(ViewPager pager, int item) {
        // Switches page without animation, then forces a measure and a layout at the pager's
        // current size, so the page offsets are settled before the search.
        pager.setCurrentItem(item, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on show is the child whose left edge equals the pager's horizontal scroll;
            // the pages beside it sit a page width away.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("no banner page on show");
    }

    @Test
    public void showsHomeFromServerThenFromCacheAndOpensBannerLink() throws Exception {
        Context app = AppHost.start();
        AppHost.login("shop-home");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A hot book's title appearing shows the server data has been bound.
        assertTrue(AppHost.waitFor(() -> AppHost.texts(main.getWindow().getDecorView()).contains("长安夜话"), 10000));
        List<String> shown = AppHost.texts(main.findViewById(R.id.content_layout));
        assertTrue(shown.containsAll(Arrays.asList("新书上架", "山城雨季", "星河渡口", "青石巷的猫",
                "热门精品", "长安夜话", "云端花园", "数学家的早餐", "远山的回声")));
        assertFalse(shown.contains("北风与灯塔")); // only three new arrivals
        // The cached answer is stored as text in preferences and must contain the last hot book.
        assertTrue(((String) SharedPreferenceUtils.getParam(main, "book_shop_cache", "")).contains("远山的回声"));

        ViewPager pager = main.findViewById(R.id.banner_view);
        assertEquals(4, pager.getAdapter().getCount()); // two banners and their copies at the ends
        // Item 1 is the first real banner, because item 0 is a copy of the last one.
        tapBanner(pager, 1);
        Activity web = AppHost.follow(main);
        assertTrue(web instanceof WebViewActivity);
        assertEquals("雨季读书节", web.getIntent().getStringExtra("title"));
        assertEquals("http://web.bookapp.example/html/download.html", web.getIntent().getStringExtra("url"));
        assertTrue(AppHost.texts(web.getWindow().getDecorView()).contains("雨季读书节"));
        tapBanner(pager, 2); // the banner without a link
        // A tap on a banner without a link starts no activity.
        assertNull(AppHost.follow(main));

        // The next start, with no network: the cache is shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(200);
        assertTrue(AppHost.texts(offline.findViewById(R.id.content_layout)).containsAll(Arrays.asList("山城雨季", "远山的回声")));
    }

    /** With no network and no cache the empty state shows, not loading for ever. */
    @Test
    public void showsEmptyOfflineWithoutCache() throws Exception {
        Context app = AppHost.start();
        AppHost.login("shop-offline");
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is off before the first build, so no server answer can arrive.
        shadowOf(net).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(200);
        List<String> shown = AppHost.texts(offline.findViewById(R.id.base_layout));
        // The layout must hold exactly the reload hint and no other text, such as a loading
        // message.
        assertEquals(Arrays.asList("暂无数据，点击重新加载"), shown);
    }
}
