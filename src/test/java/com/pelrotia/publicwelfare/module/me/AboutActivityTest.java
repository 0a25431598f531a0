/*
 * Follows the update offer from two places: it appears by itself when MainActivity starts, and
 * again when About's check button is pressed. The offer at start is dismissed and the second one
 * is accepted. Accepting starts UpgradeAPKService with the package url. The test then runs that
 * service by hand and expects the installer to be opened on a readable zip.
 */
package com.pelrotia.publicwelfare.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;
import com.pelrotia.publicwelfare.server.UpgradeAPKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/** Job 25: a newer version on the server leads, at Main's start and from About, to the package handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void offersTheUpdateAndHandsTheDownloadedPackageToTheInstaller() throws Exception {
        Application app = AppHost.start();
        AppHost.login("about-user");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The offer is recognised as a dialog whose texts include the update button's label; the
        // wait allows up to 10 s for the version check to answer.
        assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null
                && AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("立即更新"), 10000));
        AppHost.dialog().findViewById(R.id.btn_right).performClick(); // 以后再说

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version shown is v1.0 while the served package is named for version 2, which is why
        // an offer is expected.
        assertEquals("版本号：v1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        AppHost.withText(about.getWindow().getDecorView(), "检查更新").performClick();
        // Also requiring btn_left keeps the wait from passing on a dialog that has no accept
        // button.
        assertTrue(AppHost.waitFor(() -> AppHost.dialog() != null && AppHost.dialog().findViewById(R.id.btn_left) != null
                && AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("立即更新"), 10000));
        AppHost.dialog().findViewById(R.id.btn_left).performClick();
        // Accepting only queues a service start, which is read here from the application's shadow.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpgradeAPKService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://files.example/apk/bookreader-2.apk", download.getStringExtra("url"));

        // Drains activities queued earlier, such as those started by MainActivity, so the next one
        // polled after the service runs can only be the installer.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started before the download
        }
        // Robolectric records service starts without running them, so the service is built and
        // given one start command directly.
        Robolectric.buildService(UpgradeAPKService.class, download).create().startCommand(0, 1);
        Intent[] installer = new Intent[1];
        // The one-slot array lets the lambda keep the intent it polled, because polling removes
        // the intent from the queue.
        assertTrue(AppHost.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        try (InputStream in = app.getContentResolver().openInputStream(installer[0].getData());
             ZipInputStream apk = new ZipInputStream(in)) {
            assertEquals("version.json", apk.getNextEntry().getName()); // the stand-in's package for version 2
        }
    }
}
