/*
 * Checks daily sign-in across three views that share one server state: the shelf header's sign
 * button, the sign calendar dialog opened from the title, and the sign record screen under the me
 * tab. A record screen opened before signing stays stale. Tapping its sign action must be refused
 * by the server, and its button must stay clickable. After signing, the header, the calendar and a
 * newly opened record screen all show one signed day, and the calendar marks exactly today's cell.
 */
package com.pelrotia.publicwelfare.module.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.me.MySingRecordActivity;
import com.pelrotia.publicwelfare.view.SignCalendarDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Job 12: daily sign-in from the shelf header, the sign calendar dialog and the sign record screen. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfViewPagerStyleFragmentTest {

    /**
     * Text of the TextView with this id under root; a different view type under that id fails the
     * cast.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the sign record screen from the me tab and waits until its calendar grid has cells
     * before returning it.
     */
    private Activity signRecord(MainActivity main) {
        main.findViewById(R.id.me_check).performClick();
        main.findViewById(R.id.sing_in_click).performClick();
        Activity record = AppHost.follow(main);
        assertTrue(record instanceof MySingRecordActivity);
        GridView days = record.findViewById(R.id.calendarView);
        assertTrue(AppHost.waitFor(() -> days.getChildCount() > 0, 10000));
        return record;
    }

    @Test
    public void signsInOnceADayAndShowsItInCalendarAndRecord() throws Exception {
        AppHost.start();
        AppHost.login("sign-user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opened before signing, so it still offers the sign action; it is kept so a second
        // sign-in can be tried later.
        Activity staleRecord = signRecord(main);
        assertEquals("签到", text(staleRecord.getWindow().getDecorView(), R.id.signin_state));

        main.findViewById(R.id.bookshelf_check).performClick();
        AppHost.settle(1000); // the header's own query of the sign state answers first
        // Before signing only the unsigned button is visible. After success it gives way to the
        // signed one, and the day count becomes 1.
        assertEquals(View.VISIBLE, main.findViewById(R.id.un_sing_click).getVisibility());
        main.findViewById(R.id.un_sing_click).performClick();
        assertTrue(AppHost.waitFor(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.GONE, main.findViewById(R.id.un_sing_click).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sing_click).getVisibility());
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.sing_days_tv));

        // The record screen opened before still offers it: the server refuses a second one.
        staleRecord.findViewById(R.id.signin_state).performClick();
        assertTrue(AppHost.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the server's refusal the stale screen keeps its button active instead of switching
        // to the signed state.
        assertTrue(staleRecord.findViewById(R.id.signin_state).isClickable());

        main.findViewById(R.id.title_click).performClick();
        // Waits until the latest dialog is the calendar and its grid has filled.
        assertTrue(AppHost.waitFor(() -> AppHost.dialog() instanceof SignCalendarDialog
                && ((GridView) AppHost.dialog().findViewById(R.id.calendarView)).getChildCount() > 0, 10000));
        Dialog calendar = AppHost.dialog();
        assertEquals("已签到", text(calendar.getWindow().getDecorView(), R.id.signin_state));
        // Already signed today, so the calendar's sign action is shown as done and cannot be
        // tapped.
        assertFalse(calendar.findViewById(R.id.signin_state).isClickable());
        assertEquals("1", text(calendar.getWindow().getDecorView(), R.id.sign_days_tv));
        GridView days = calendar.findViewById(R.id.calendarView);
        // Cells show the day of the month as plain digits, so today is compared as that string.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        int signed = 0;
        // Counts the cells whose sign mark is visible; there must be exactly one, and it must be
        // today's.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (days.getChildAt(i).findViewById(R.id.sing_layout).getVisibility() == View.VISIBLE) {
                signed++;
                assertEquals(today, text(days.getChildAt(i), R.id.sing_day_tv));
            }
        }
        assertEquals(1, signed);
        calendar.findViewById(R.id.top_click).performClick();

        Activity record = signRecord(main);
        // The wait's result is not asserted; the assertions after it fail if the count never
        // arrives.
        AppHost.waitFor(() -> "1".equals(text(record.getWindow().getDecorView(), R.id.sign_days_tv)), 10000);
        assertEquals("已签到", text(record.getWindow().getDecorView(), R.id.signin_state));
        assertEquals("1", text(record.getWindow().getDecorView(), R.id.sign_days_tv));
    }
}
