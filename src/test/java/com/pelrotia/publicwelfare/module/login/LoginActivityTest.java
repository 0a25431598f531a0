/*
 * Runs the login screen against the server that AppHost starts and checks what a good login and a
 * refused one leave behind: the toast, the stored user, the next activity and whether the screen
 * finishes. openLogin must run first in each test. It starts the host, calls AppHost.login for the
 * account, opens LoginActivity with TYPE set and then clears the preferences. submit fills both
 * fields, clicks login and waits for a toast, and every assertion reads that latest toast.
 */
package com.pelrotia.publicwelfare.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in against the server; a wrong password is refused with the server's message. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity openLogin(String name) throws Exception {
        AppHost.start();
        AppHost.login(name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(LoginActivity.TYPE, true)).setup().get();
        // Clearing after setup removes any stored user before the form is used, so a stored user
        // seen later can only come from this screen's own login.
        SharedPreferenceUtils.clearAll(login);
        return login;
    }

    private static void submit(LoginActivity login, String name, String password) {
        ((TextView) login.findViewById(R.id.username_edit)).setText(name);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        // Resetting first means the wait below ends only on a toast raised by this click, not on
        // one left by an earlier submit.
        ShadowToast.reset();
        login.findViewById(R.id.login_click).performClick();
        // The wait's result is not checked; if no toast comes within 5000 ms, the caller's
        // assertion sees null and fails.
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
    }

    @Test
    public void logsInStoresTheUserAndOpensMain() throws Exception {
        LoginActivity login = openLogin("acct-login");
        // The plain-http route leads to a closed port: the password can go only over TLS.
        AppHost.withRouteClosed("http.proxyPort", () -> submit(login, "acct-login", "secret"));
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("acct-login", SharedPreferenceUtils.getUserInfo(login).getUsername());
        assertTrue(SharedPreferenceUtils.getUserId(login) > 0);
        // A good login both starts MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusesWrongPasswordAndEmptyFields() throws Exception {
        LoginActivity login = openLogin("acct-refused");
        // The server answers the wrong password; the two cases that follow each leave one field
        // empty in turn, the password first and then the account.
        submit(login, "acct-refused", "wrong");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        submit(login, "acct-refused", "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        submit(login, "", "secret");
        assertEquals("请输入帐号！", ShadowToast.getTextOfLatestToast());
        // After all three refusals no user is stored, nothing was started and the screen stays
        // open.
        assertFalse(SharedPreferenceUtils.isLogin(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
