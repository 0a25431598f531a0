/*
 * Checks the reader's menu actions by what they change that a test can observe. That means pixel
 * colours from an off-screen draw, window flags and orientation, stored preferences, and the
 * chapter table on disk. openFromDetail and pixel are public so other tests can reuse them. The
 * first test changes each display setting, then reopens in landscape to confirm the settings were
 * kept. The second shelves the book, pre-caches the chapters ahead and runs auto-read through
 * pause, resume and stop.
 */
package com.pelrotia.publicwelfare.module.bookread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.bookloader.BookHelper;
import com.pelrotia.publicwelfare.module.book.BookDetailActivity;
import com.pelrotia.publicwelfare.utils.ReadMiscUtil;
import com.pelrotia.readlibrary.reader.PageContext;
import com.pelrotia.readlibrary.reader.db.ChapterTable;
import com.pelrotia.readlibrary.reader.view.TextPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 16 and 19: the reader's display settings, auto-read and pre-caching, from its menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookReaderMenuTest {

    /** Opens the book from its detail screen's cover, as a reader does, and waits for its first page. */
    @SuppressWarnings("unchecked")
    public static ActivityController<BookReaderActivity> openFromDetail(String bookId) {
        BookDetailActivity detail = BookReaderActivityTest.openDetail(bookId);
        detail.findViewById(R.id.book_cover).performClick();
        // The cast is unchecked because the started activity comes back as a wildcard controller.
        // The controller is returned so callers can drive the lifecycle.
        ActivityController<BookReaderActivity> controller = (ActivityController<BookReaderActivity>) AppHost.next(detail);
        BookReaderActivity reader = controller.get();
        OnlineTextPageWidget widget = ReflectionHelpers.getField(reader, "textPageWidget");
        // A pixel of 0 is fully transparent, so a non-zero corner shows the page has drawn. The
        // layout state shows its text is in place.
        assertTrue(AppHost.waitFor(() -> pixel(reader, 0, 0) != 0 && widget.currentPage.state == 5, 10000));
        return controller;
    }

    /** The colour the page shows at (x, y), as drawn now. */
    public static int pixel(BookReaderActivity reader, int x, int y) {
        TextPageView view = reader.findViewById(R.id.view_text_page);
        // A new ARGB_8888 bitmap on each call, so an undrawn point reads 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static int background(BookReaderActivity reader) {
        // Samples one pixel in from the left edge at half height; the tests treat this as the page
        // background colour.
        return pixel(reader, 1, ((View) reader.findViewById(R.id.view_text_page)).getHeight() / 2);
    }

    private static boolean fullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Gives posted work 100 ms to run after each click, so its effects show on the next read.
        AppHost.settle(100);
    }

    @Test
    public void displaySettingsShowOnThePageAndStayForTheNextOpen() throws Exception {
        AppHost.start();
        AppHost.login("readb-display");
        BookReaderActivity reader = openFromDetail("1001").get();
        OnlineTextPageWidget widget = ReflectionHelpers.getField(reader, "textPageWidget");
        PageContext pageContext = ReflectionHelpers.getField(reader, "pageContext");
        int day = background(reader);
        // The page count before the spacing change is the baseline that proves wider spacing lays
        // out more pages.
        assertTrue(AppHost.waitFor(() -> pixel(reader, 0, 0) != 0 && widget.getPageTotalNumber() > 0, 5000));
        int pages = widget.getPageTotalNumber();

        tap(reader, R.id.menu_night_mode);
        // Night mode is checked loosely: only a red channel below 0x40.
        assertTrue(Color.red(background(reader)) < 0x40);
        tap(reader, R.id.menu_night_mode);
        // Switching night mode off must restore the exact day colour.
        assertEquals(day, background(reader));

        // The font and spacing controls are only reachable once the settings menu is open.
        tap(reader, R.id.menu_setting);
        int size = SharedPreferenceUtils.getFontSizeDp(reader);
        tap(reader, R.id.menu_font_size_plus);
        tap(reader, R.id.menu_font_size_plus);
        // Each plus step adds 1 dp, so two taps give size + 2.
        assertEquals(size + 2, SharedPreferenceUtils.getFontSizeDp(reader));
        tap(reader, R.id.menu_line_spacing_3);
        // Relayout after a spacing change happens in the background, so the larger page count is
        // polled.
        assertTrue(AppHost.waitFor(() -> pixel(reader, 0, 0) != 0 && widget.getPageTotalNumber() > pages, 5000));
        tap(reader, R.id.menu_font_bold);
        assertTrue(pageContext.paintContext.textPaint.isFakeBoldText());

        ViewGroup wallpapers = reader.findViewById(R.id.list_layout_wallpaper);
        wallpapers.getChildAt(8).performClick(); // 黄色
        assertEquals(Color.parseColor("#efe7cf"), background(reader));

        // The album: the picked image becomes a wallpaper of its own, after the 18 built-in ones.
        wallpapers.getChildAt(18).performClick();
        Intent pick = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The request code is the one the reader handles the album pick under. With no data,
        // nothing is added and the count stays at 20.
        reader.onActivityResult(3002, Activity.RESULT_OK, null); // a picker answering without data adds nothing
        assertEquals(20, wallpapers.getChildCount());
        // Robolectric's MediaStore hands back a bitmap of its own for the picked uri.
        reader.onActivityResult(3002, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The picked image is saved locally as the first added wallpaper; the page must show that
        // file's pixels.
        String saved = WallpaperReaderSet.readFromLocal(reader).getWallpaperList().get(0).path;
        assertEquals(BitmapFactory.decodeFile(saved).getPixel(0, 0), background(reader));
        // One entry was added, so the last child, index 20, is the custom colour entry
        // long-pressed below.
        assertEquals(21, wallpapers.getChildCount());
        // The new wallpaper takes index 18, the first slot after the built-ins.
        assertEquals(18, SharedPreferenceUtils.getWallpaperIndex(reader));

        // Custom colours: a long press opens the picker; the background picked is kept when it closes.
        wallpapers.getChildAt(20).performLongClick();
        AppHost.settle(100);
        Dialog picker = AppHost.dialog();
        RadioGroup which = picker.findViewById(R.id.radio_group_color_picker);
        which.check(which.getChildAt(1).getId()); // 背景颜色
        View colours = picker.findViewById(R.id.color_picker);
        long t = SystemClock.uptimeMillis();
        // A single touch down at x 1 and half height on the colour view picks the colour there;
        // the asserts below expect full red and no blue.
        colours.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, colours.getHeight() / 2f, 0));
        // Cancelling the dialog, without confirming, must still keep the background that was
        // picked.
        picker.cancel();
        AppHost.settle(100);
        int picked = SharedPreferenceUtils.getReaderBgColor(reader);
        assertEquals(255, Color.red(picked)); // the red end of the hues
        assertEquals(0, Color.blue(picked));
        assertEquals(picked, background(reader));

        tap(reader, R.id.menu_brightness_plus);
        // A manual brightness step sets the window's own brightness and turns off following the
        // system brightness.
        assertTrue(reader.getWindow().getAttributes().screenBrightness > 0);
        assertFalse(SharedPreferenceUtils.getIsSystemBrightness(reader));
        tap(reader, R.id.menu_orientation);
        // Switching to landscape also turns full screen on; the next tap turns it off again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        assertTrue(fullScreen(reader));
        tap(reader, R.id.menu_fullscreen);
        assertFalse(fullScreen(reader));
        reader.finish();

        // The reopened reader starts with a landscape configuration, matching the orientation it
        // will request.
        RuntimeEnvironment.setQualifiers("+land"); // opened again with the phone held landscape
        BookReaderActivity again = openFromDetail("1001").get();
        assertEquals(picked, background(again));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
        assertFalse(fullScreen(again));
        // Text size in pixels divided by density and rounded gives dp; for example, 36 px at
        // density 2 is 18 dp.
        assertEquals(size + 2, Math.round(((PageContext) ReflectionHelpers.getField(again, "pageContext")).paintContext
                .getTextSizeInPx() / again.getResources().getDisplayMetrics().density));
    }

    @Test
    public void autoReadTurnsPagesAndPreCacheStoresTheChaptersAhead() throws Exception {
        AppHost.start();
        AppHost.login("readb-auto");
        // The shelf persists between tests, so the row is removed first to make this open ask to
        // shelve the book again.
        BookShelfTable.fromContext(RuntimeEnvironment.getApplication()).deleteBook("1001", "server"); // kept between tests
        BookReaderActivity online = openFromDetail("1001").get();
        tap(online, R.id.menu_up); // leaving an online book asks to shelve it
        AppHost.dialog().findViewById(R.id.btn_left).performClick();
        BookReaderActivity reader = openFromDetail("1001").get();
        // The second open from the cover goes through the new shelf entry, as its "from" extra
        // shows.
        assertEquals("from_book_shelf", reader.getIntent().getStringExtra("from"));

        // Pre-cache "后面50章" from chapter 1: chapter 3, which reading has not fetched, gets stored.
        tap(reader, R.id.menu_cache);
        ((ViewGroup) AppHost.dialog().findViewById(R.id.list_layout)).getChildAt(0).performClick();
        // The downloaded chapters live in a per-book table. The id and the mixed id built from
        // title and id must match for isContentEmpty to find chapter three.
        ChapterTable chapters = ChapterTable.from(reader, BookHelper.getBookDownloadDir(reader),
                BookHelper.getBookDownloadName("1001", "server"));
        assertTrue(AppHost.waitFor(() -> !chapters.isContentEmpty("100103",
                ReadMiscUtil.getChapterMixId("第三章 借书卡上的名字", "100103")), 10000));

        // Auto-read at the fastest speed: the page turns on its own; the menu pauses it, stop ends it.
        OnlineTextPageWidget widget = ReflectionHelpers.getField(reader, "textPageWidget");
        // The start byte before auto-read begins; a later, larger value proves a page turned on
        // its own.
        int start = widget.currentPage.startCursor.paragraph.startByteIndex;
        tap(reader, R.id.menu_auto_read);
        assertTrue(reader.isInAutoRead());
        // Twenty-five presses reach the speed of 100 that the next assertion expects.
        for (int i = 0; i < 25; i++) {
            tap(reader, R.id.menu_auto_read_speed_plus);
        }
        assertEquals(100, SharedPreferenceUtils.getAutoReadSpeed(reader));
        // Even at top speed a turn takes time, so the page start is polled for up to 25 s.
        assertTrue(AppHost.waitFor(() -> pixel(reader, 0, 0) != 0
                && widget.currentPage.startCursor.paragraph.startByteIndex > start, 25000));
        // The menu key during auto-read shows the auto-read menu bar and pauses the running turn.
        reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.menubar_auto_read).getVisibility());
        TextPageView view = reader.findViewById(R.id.view_text_page);
        assertTrue(view.getAnimationProvider().isPaused());
        // Tapping the space outside the menu bar resumes the paused animation.
        tap(reader, R.id.menubar_space);
        assertFalse(view.getAnimationProvider().isPaused());
        // Stopping leaves auto-read mode with no page animation still running.
        tap(reader, R.id.menu_stop_auto_read);
        assertFalse(reader.isInAutoRead());
        assertFalse(view.getAnimationProvider().inProgress());
    }
}
