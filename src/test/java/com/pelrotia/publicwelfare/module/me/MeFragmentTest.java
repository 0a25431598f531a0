/*
 * Logs out from the me tab and checks that everything local is wiped: the shelf table, every
 * preference and the logged-in flag. LoginActivity must be started with TYPE set while
 * MainActivity finishes. A shelf row is inserted first, so an empty table afterward proves that
 * the logout cleared it.
 */
package com.pelrotia.publicwelfare.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrotia.baselibrary.db.table.BookShelfTable;
import com.pelrotia.baselibrary.entity.ShelfBookEntity;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: logging out from Me clears the shelf table and the preferences and goes back to Login. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void logoutClearsShelfAndPreferencesAndOpensLogin() throws Exception {
        AppHost.start();
        AppHost.login("acct-logout");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShelfBookEntity book = new ShelfBookEntity();
        book.setId("1001");
        book.setName("山城雨季");
        BookShelfTable.fromContext(main).insertBook(book);
        assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null, 5000)); // the update offer at start
        // The right button dismisses the offer, so the next dialog fetched is the logout
        // confirmation.
        AppHost.dialog().findViewById(R.id.btn_right).performClick();
        main.findViewById(R.id.me_check).performClick();

        main.findViewById(R.id.logout_click).performClick();
        // The left button confirms the logout.
        AppHost.dialog().findViewById(R.id.btn_left).performClick();

        assertTrue(BookShelfTable.fromContext(main).queryBooks().isEmpty());
        // The whole preference file must be empty, not only the login flag that is checked next.
        assertTrue(SharedPreferenceUtils.getSharePreferences(main).getAll().isEmpty());
        assertFalse(SharedPreferenceUtils.isLogin(main));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // TYPE set to true matches how the other tests open the login screen.
        assertTrue(login.getBooleanExtra(LoginActivity.TYPE, false));
        assertTrue(main.isFinishing());
    }
}
