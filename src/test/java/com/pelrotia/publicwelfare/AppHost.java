/*
 * Helpers a Robolectric test calls to run the app end to end. start prepares the environment,
 * login and post reach the backend through the app's own request code, and waitFor and settle
 * drive the main looper while real network threads finish. The view helpers walk a shown view tree
 * in layout order to read texts or find controls, send touch drags and draw frames, while next and
 * follow turn a started intent into a live activity. No state is kept between calls except the
 * system proxy property that withRouteClosed changes and then restores.
 */
package com.pelrotia.publicwelfare;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrotia.baselibrary.entity.BaseEntity;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.network.ApiConfig;
import com.pelrotia.baselibrary.network.HttpRequest;
import com.pelrotia.baselibrary.network.NetworkRequestManager;
import com.pelrotia.baselibrary.utils.MD5;
import com.pelrotia.baselibrary.utils.RequestUtils;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import standin.StandInServer;

/**
 * The host's part, shared by the start and the tests: the stand-in server behind the proxy
 * setting, the storage permission a user grants, a user stored as the login screen stores it,
 * and following the activities the app starts, as Android would.
 */
public final class AppHost {
    private AppHost() {
    }

    /**
     * Starts the stand-in server (once) and points the proxy setting at it; grants storage; gives
     * the device the screen brightness setting every real one has.
     */
    public static Application start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted, so APUtil.isSDCardMounted and similar checks pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        return app;
    }

    /** Registers {@code name} on the stand-in through the app's request code and stores it as logged in. */
    public static UserEntity login(String name) {
        // The password is MD5-hashed twice before sending, and the nickname is the same as the
        // user name.
        String body = post(ApiConfig.REGISTER_URL, "username", name, "password", MD5.getMD5(MD5.getMD5("secret")), "nickname", name);
        BaseEntity<UserEntity> answer = new Gson().fromJson(body, new TypeToken<BaseEntity<UserEntity>>() {
        }.getType());
        // Stores the registration answer's user, so later screens read it as the logged-in user.
        SharedPreferenceUtils.setUserInfo(RuntimeEnvironment.getApplication(), answer.getData());
        return answer.getData();
    }

    /** Sends a request to the backend as the app's request code does: each key followed by its value. */
    public static String post(String url, Object... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        // Keys sit at even positions with their values right after; an odd count throws on the
        // last key, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // The map is packed by RequestUtils.packageParameters, as the app packs it, before the
        // blocking post.
        return HttpRequest.syncPost(url, RequestUtils.packageParameters(params));
    }

    /** Runs the main looper, letting real threads (network, disk) finish, until {@code done} or the timeout. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // Each round first advances the looper by 50 ms of app time, so posted and delayed
            // work runs before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            // The deadline is checked after the condition, so a condition that becomes true on the
            // last round still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The real-time pause lets background threads make progress; an interrupt ends the
                // wait as a timeout.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs the main looper for a while of app time and real time (network answers, delayed posts). */
    public static void settle(long millis) {
        // The condition is never true, so this always runs for the full time.
        waitFor(() -> false, millis);
    }

    /**
     * Runs {@code action} with the backend's (https) proxy setting at a closed port, so the
     * requests it makes fail as without a network, and waits until they have failed.
     */
    public static void failingRequests(Runnable action) {
        withRouteClosed("https.proxyPort", action);
    }

    /** Runs {@code action} with the proxy port setting {@code route} at a closed port, and waits until its requests end. */
    public static void withRouteClosed(String route, Runnable action) {
        String port = System.getProperty(route);
        OkHttpClient client = NetworkRequestManager.getInstance().getOkHttpClient();
        // Port 1 makes new connections through the proxy fail.
        System.setProperty(route, "1");
        client.connectionPool().evictAll(); // a kept-alive connection would still reach the server
        try {
            action.run();
            // Waits up to 10 s for the client's running calls to end, then lets their failure
            // callbacks run on the looper.
            waitFor(() -> client.dispatcher().runningCallsCount() == 0, 10000);
            settle(200);
        } finally {
            // Restored even when the action throws, so later requests reach the server again.
            System.setProperty(route, port);
        }
    }

    /** A pull-to-refresh of {@code list} that fails, then its end shown: the rows it then holds. */
    public static int failedRefreshThenMore(ListView list, ListAdapter rows) {
        // Scrolls to the top and lets it settle, so the drag below starts a pull-to-refresh rather
        // than a scroll.
        list.setSelection(0);
        settle(200);
        failingRequests(() -> drag(list, 100, 5, 100, 900)); // pulled down
        int before = rows.getCount();
        // Shows the second-to-last position; the count read before lets the wait spot added rows,
        // and after 10 s with no growth the unchanged count is returned.
        list.setSelection(list.getCount() - 2);
        waitFor(() -> rows.getCount() > before, 10000);
        settle(500);
        return rows.getCount();
    }

    /** The next activity that {@code from} started, created and resumed as Android would; null when none. */
    public static Activity follow(Activity from) {
        ActivityController<? extends Activity> next = next(from);
        return next == null ? null : next.get();
    }

    /** Like {@link #follow}, with the activity's controller. */
    public static ActivityController<? extends Activity> next(Activity from) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // is followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        // An implicit intent with no component cannot be built here, so it counts as none.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume and makes it visible, as
            // Android would after startActivity.
            return Robolectric.buildActivity(type, next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Texts of the visible TextViews (and EditTexts) under {@code view}, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden or gone view skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out; EditText is a TextView subclass, so typed input is
            // included.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The shown view showing {@code text}, for a control that has no id. */
    public static View withText(View view, String text) {
        // Matches the whole text exactly, case included; the first match in layout order wins.
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The first view under {@code view}, in layout order, that is shown and that {@code match} takes. */
    public static View find(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The view is tested before its children, so a matching parent is returned ahead of any
        // matching child.
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's drag across {@code view} from one point to another, in the view's own coordinates. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp, and each of the four moves goes a quarter of the way, so
        // a drag from y 5 to 900 passes through 228.75, 452.5, 676.25 and 900.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** The dialog on top, if one is showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; if it was dismissed, null comes back even while an
        // older one is still showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Draws {@code view} (a window's decor view) as a frame of the screen (needs native graphics). */
    public static Bitmap draw(View view) {
        // Sizes are raised to at least 1, so a view not yet laid out still gives a bitmap, since
        // Bitmap.createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws {@code view} (a window's decor view) into a PNG file. */
    public static void screenshot(View view, File file) throws Exception {
        // Parent folders are made first, and try-with-resources closes the stream even if
        // compressing fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            draw(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
