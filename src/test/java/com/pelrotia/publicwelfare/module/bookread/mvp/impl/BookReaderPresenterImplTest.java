/*
 * Tests how reading time is tracked and reported. Each page turn adds to a session duration kept
 * in shared preferences and to a per-day total keyed by date. Leaving the reader online posts the
 * session, so the server's daily total matches it. Leaving offline puts the session in a cache
 * instead, and a Wi-Fi connectivity broadcast later uploads it exactly once. A second test moves
 * the default time zone so that a page turn falls just past midnight, and checks that only the new
 * day is counted, starting from midnight.
 */
package com.pelrotia.publicwelfare.module.bookread.mvp.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.KeyEvent;

import com.google.gson.JsonParser;
import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.network.ApiConfig;
import com.pelrotia.baselibrary.network.HttpRequest;
import com.pelrotia.baselibrary.utils.DateTimeUtil;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.bookread.BookReaderActivity;
import com.pelrotia.publicwelfare.module.bookread.BookReaderMenuTest;
import com.pelrotia.publicwelfare.module.bookread.OnlineTextPageWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 20: reading time, counted at each page turn, posted on leaving the reader or cached until Wi-Fi returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderPresenterImplTest {
    /**
     * Milliseconds in one day, used in the time-zone arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Turns one page with the volume key and waits up to five seconds. The wait ends once a
     * non-zero pixel shows at the top left and the page start offset has moved forward, so the
     * turn has finished and its reading time has been counted.
     */
    private static void turnPage(BookReaderActivity reader) {
        OnlineTextPageWidget widget = ReflectionHelpers.getField(reader, "textPageWidget");
        int before = widget.currentPage.startCursor.paragraph.startByteIndex;
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(AppHost.waitFor(() -> BookReaderMenuTest.pixel(reader, 0, 0) != 0
                && widget.currentPage.startCursor.paragraph.startByteIndex > before, 5000));
    }

    /** Leaves the reader by its back arrow, declining to shelve the book. */
    private static void leave(BookReaderActivity reader) {
        reader.findViewById(R.id.menu_up).performClick();
        // The right-hand button declines shelving the book, and the reader must already be
        // finishing afterwards.
        AppHost.dialog().findViewById(R.id.btn_right).performClick();
        assertTrue(reader.isFinishing());
    }

    /** Today's reading time as the server has it (what the shelf header shows when online). */
    private static long serverReadTime(UserEntity user) {
        // A blocking request. The total is read from data.bookReadSignin.readDuration in the JSON
        // answer.
        String answer = HttpRequest.syncGet(ApiConfig.BOOK_SIGNIN_QUERY_URL, Collections.<String, Object>singletonMap("userId", user.getId()));
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("data")
                .getAsJsonObject("bookReadSignin").get("readDuration").getAsLong();
    }

    /**
     * Sets the active network and, when it is not null, registers it under its type as well, so
     * that lookups by type agree. Passing null means offline.
     */
    private static void network(Context context, NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
        if (info != null) {
            shadowOf(manager).setNetworkInfo(info.getType(), info);
        }
    }

    @Test
    public void readingTimeIsPostedOnExitOrCachedUntilWifiReturns() throws Exception {
        Application app = AppHost.start();
        UserEntity user = AppHost.login("readb-time");
        BookShelfTable.fromContext(app).deleteBook("1001", "server"); // the table outlives a test in this JVM
        BookReaderActivity reader = BookReaderMenuTest.openFromDetail("1001").get();
        turnPage(reader);
        turnPage(reader);
        // After two turns the session must be positive and must be the only entry in the per-day
        // map, under today's date.
        long session = SharedPreferenceUtils.getNewReadBookInfo(app).getReadDuration();
        assertTrue(session > 0);
        assertEquals(Collections.singletonMap(DateTimeUtil.getCurrentString_YMd(), session), SharedPreferenceUtils.getBookReadTime(app));
        leave(reader);
        // Leaving online posts the session, and the server's total for today must come to exactly
        // that amount.
        assertTrue(AppHost.waitFor(() -> serverReadTime(user) == session, 5000));

        BookReaderActivity offline = BookReaderMenuTest.openFromDetail("1001").get();
        turnPage(offline);
        // The network goes away after the turn, so the time is counted but cannot be posted on
        // leaving.
        network(app, null);
        long cached = SharedPreferenceUtils.getNewReadBookInfo(app).getReadDuration();
        assertTrue(cached > 0);
        leave(offline);
        // An offline exit leaves one record in the cache, and the server total stays at the first
        // session.
        assertEquals(1, SharedPreferenceUtils.getNewReadBookInfoCache(app).size());
        assertEquals(session, serverReadTime(user));

        // Built before the broadcasts, so that it is running when the connectivity changes arrive.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Reports a connected Wi-Fi network, both as the active network and under TYPE_WIFI.
        network(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // a second change close behind
        // The cached record arrives, bringing the total to session + cached, and the cache then
        // empties.
        assertTrue(AppHost.waitFor(() -> serverReadTime(user) == session + cached, 5000));
        assertTrue(AppHost.waitFor(() -> SharedPreferenceUtils.getNewReadBookInfoCache(app).isEmpty(), 5000));
        // Uploads run one after another: once this one has run, both have, and the records went once.
        CountDownLatch uploaded = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
        assertTrue(uploaded.await(5, TimeUnit.SECONDS));
        // Checked again once the queue has drained; a second upload would push the total past
        // session + cached.
        assertEquals(session + cached, serverReadTime(user));
    }

    @Test
    public void aPageTurnPastMidnightCountsTodayFromMidnight() throws Exception {
        Application app = AppHost.start();
        AppHost.login("readb-midnight");
        BookShelfTable.fromContext(app).deleteBook("1001", "server");
        // Saved so that the finally block can restore the JVM-wide default zone for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            BookReaderActivity reader = BookReaderMenuTest.openFromDetail("1001").get();
            turnPage(reader);
            // Moves the clock's zone so that this last turn was the day's final millisecond.
            long last = SharedPreferenceUtils.getNewReadBookInfo(app).getEndTime();
            // The last turn's time as a wall clock in the current zone.
            long local = last + zone.getOffset(last);
            // The new offset puts the last turn on the final millisecond of its local day. For
            // example, with an old offset of 0 and local = 36,000,000 (10:00), the new offset is
            // 86,400,000 - 1 - 36,000,000 = 50,399,999, so the last turn reads 23:59:59.999 and
            // the next turn falls after midnight.
            TimeZone.setDefault(new SimpleTimeZone((int) (zone.getOffset(last) + DAY - 1 - Math.floorMod(local, DAY)), "readb"));
            // This turn lands on the next local day.
            turnPage(reader);

            Map<String, Long> days = SharedPreferenceUtils.getBookReadTime(app);
            String today = DateTimeUtil.getCurrentString_YMd();
            // The per-day map holds only the new date's key.
            assertEquals(Collections.singleton(today), days.keySet());
            // stringToLong_YMd gives the start of today. The new day's total may not exceed the
            // time since then, so the span that crosses midnight is counted only from midnight.
            long sinceMidnight = System.currentTimeMillis() - DateTimeUtil.stringToLong_YMd(today);
            assertTrue(days.get(today) + " ms after midnight", days.get(today) <= sinceMidnight);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
