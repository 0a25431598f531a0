/*
 * Checks how HomeActivity routes and how it handles the storage permission. routeAfterOneSecond
 * asserts that nothing starts before the main looper idles for one second, and that the activity
 * then finishes; it returns the intent that was started. The routing test runs it with no stored
 * user and again after AppHost.login. The permission test feeds grant and deny results straight
 * into onRequestPermissionsResult.
 */
package com.pelrotia.publicwelfare.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.module.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Job 1: the launcher asks for storage, then routes to Login (no user) or Main (user stored). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private Intent routeAfterOneSecond(HomeActivity home) {
        // Nothing may be started before the delay, so a route fired at once fails here.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Advances the paused main looper by exactly 1000 ms and runs the posts due by then; a
        // longer delay would leave the route unstarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(home.isFinishing());
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void routesToLoginWithoutUserAndToMainWithOne() throws Exception {
        AppHost.start();
        Intent login = routeAfterOneSecond(Robolectric.setupActivity(HomeActivity.class));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default false makes a missing or false "type" extra fail.
        assertTrue(login.getBooleanExtra("type", false));

        // Logging in on the host that is already started stores the user, so the second launch
        // routes to Main.
        AppHost.login("home-user");
        Intent main = routeAfterOneSecond(Robolectric.setupActivity(HomeActivity.class));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void asksForStorageAndGoesOnOnlyWhenGranted() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity; taking it off the
        // queue lets the route check start with an empty queue.
        shadowOf(home).getNextStartedActivity(); // the system's permission prompt
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), routeAfterOneSecond(home).getComponent().getClassName());

        HomeActivity refused = Robolectric.setupActivity(HomeActivity.class);
        // Reuses the first request's code and permissions; one denied permission out of two sends
        // the user to the app's details settings page and finishes the activity.
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(refused).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
        assertTrue(refused.isFinishing());
    }
}
