/*
 * Drives the reader's settings screen from inside an open book. It first shows that a volume-down
 * press turns the page. It then changes four settings on the settings screen: volume-key paging,
 * full-screen tapping, wake time and flip style. Back in the reader it checks that each stored
 * choice took effect: the slide animation, the volume key no longer consumed, a left-half tap
 * turning forward, and the wake lock released after the chosen time. The helpers read the page
 * position through a private field and tap dialog rows by child index, so they depend on that
 * field name and on the dialog's row layout.
 */
package com.pelrotia.publicwelfare.module.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.readlibrary.reader.Page;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.view.TextPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 17: the reader's "more settings" screen; what it stores takes effect in the reader on return. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderSettingActivityTest {

    /**
     * Returns the byte offset of the paragraph that starts the current page, which grows when a
     * page turn completes. It reads the private textPageWidget field by reflection, so renaming
     * that field breaks every caller.
     */
    private static int position(BookReaderActivity reader) {
        // The pixel value is discarded; only the call itself matters here.
        BookReaderMenuTest.pixel(reader, 0, 0);
        OnlineTextPageWidget widget = ReflectionHelpers.getField(reader, "textPageWidget");
        return widget.currentPage.startCursor.paragraph.startByteIndex;
    }

    /** Taps the dialog's action in row {@code row} (its list puts a divider between rows). */
    private static void pick(int row) {
        ((ViewGroup) AppHost.dialog().findViewById(R.id.list_layout)).getChildAt(row * 2).performClick();
    }

    /**
     * The steps must run in this order. The first key press shows that volume paging is on before
     * the switch is touched, so the later unconsumed press can only come from the changed setting.
     */
    @Test
    public void volumeKeysTapToNextWakeTimeAndFlipStyleReachTheReader() throws Exception {
        AppHost.start();
        AppHost.login("readb-settings");
        BookShelfTable.fromContext(RuntimeEnvironment.getApplication()).deleteBook("1001", "server"); // kept between tests
        ActivityController<BookReaderActivity> controller = BookReaderMenuTest.openFromDetail("1001");
        BookReaderActivity reader = controller.get();
        TextPageView view = reader.findViewById(R.id.view_text_page);
        int first = position(reader);
        // True means the reader consumed the key as a page turn; after the switch is cleared the
        // same key returns false.
        assertTrue(reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertTrue(AppHost.waitFor(() -> position(reader) > first, 5000)); // the curl ends on the next page

        reader.findViewById(R.id.menu_more).performClick();
        // The reader is paused by hand so that its resume below plays the part of returning from
        // the settings screen.
        ActivityController<? extends Activity> settings = AppHost.next(reader);
        controller.pause();
        // Each click flips a switch from its current state. Volume paging starts on, as the key
        // press showed, so this turns it off; the full-screen switch is expected to end up on.
        settings.get().findViewById(R.id.switch_volume_next_page).performClick();
        settings.get().findViewById(R.id.switch_full_screen_next_page).performClick();
        settings.get().findViewById(R.id.layout_brightness_wake_time).performClick();
        // Row 2 is child 4 of the list, past two dividers; the test expects it to be the
        // ten-minute wake time.
        pick(2);
        settings.get().findViewById(R.id.layout_page_flip).performClick();
        // Row 1 is child 2, expected to be the slide flip style.
        pick(1);
        // Both choices must show as descriptions on the settings screen before it is left.
        assertTrue(AppHost.texts(settings.get().getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("10分钟", "平移翻页")));
        settings.get().onBackPressed();
        // The result is handed to the reader directly. The reader must apply the stored settings
        // even though the code is RESULT_CANCELED.
        shadowOf(reader).receiveResult(settings.get().getIntent(), Activity.RESULT_CANCELED, null);
        controller.resume();

        PageContext pageContext = ReflectionHelpers.getField(reader, "pageContext");
        assertEquals(Page.Animation.slide, pageContext.getAnimationType());
        int second = position(reader);
        // The volume key falls through now instead of starting a turn.
        assertFalse(reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // Waits 300 ms so that a late turn would have moved the position before it is compared.
        AppHost.settle(300);
        assertEquals(second, position(reader));
        view.nextPage(false); // a tap on the left half now turns forward as well
        assertTrue(position(reader) > second);

        // The most recent wake lock created, which must be held while reading.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Nine minutes keeps the lock and two more, eleven in all, release it, so the two checks
        // bracket the ten-minute choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(lock.isHeld());
    }
}
