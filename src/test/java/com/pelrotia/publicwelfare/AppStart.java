/*
 * Drives the app end to end under Robolectric from system properties. It may register a user and
 * copy a picture, then launches HomeActivity, may open a text file through a VIEW intent, and
 * applies each step from start.steps. act turns a step string into a key press, tap, long press,
 * swipe, text entry or bar drag, and finds its views through windows and find. show then settles
 * the screen, follows the activities and services that were started or finished, and saves and
 * prints each window. The fields current, back and requests form the activity stack that act and
 * show share. activity changes only in settle, so it must be refreshed before find or windows use
 * it.
 */
package com.pelrotia.publicwelfare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelrotia.publicwelfare.module.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start (not a test; surefire's default names leave it out): runs the app in its host.
 * Starts the stand-in server, sets the proxy setting, grants storage as a user would, launches
 * HomeActivity, follows it to the screen it opens, then does what -Dstart.steps asks, one step at
 * a time, as a finger and the device's keys would (README lists the step forms). Services the app
 * starts are run, the system's image picker answers with -Dstart.photo, and what else the app hands
 * to the system is printed. Each screen is drawn frame by frame while it settles; then it is saved
 * as target/screens/NN-Screen.png (and each window over it) and the texts shown are printed.
 * -Dstart.user=name registers that user on the stand-in and stores it, as an earlier login would;
 * -Dstart.view=file.txt then opens that file as a file manager would (a VIEW intent);
 * -Dstart.photo=picture.png puts that picture in the device's Pictures folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Output folder for the screenshots; a relative path resolves against the working directory
     * the run starts in.
     */
    private static final String SCREENS = System.getProperty("start.screens", "target/screens");
    /**
     * Activities stopped under the current one, newest on top; one is popped when the one above it
     * finishes, always in step with requests.
     */
    private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
    /**
     * Request codes pushed together with back, so each restored activity is paired with the code
     * it used to start the next one; a negative code means no result is delivered.
     */
    private final Deque<Integer> requests = new ArrayDeque<>();
    /**
     * Controller of the screen in front; show replaces it when activities start or finish.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Caches current.get() and is set only in settle, so right after current changes it still
     * points at the previous activity.
     */
    private Activity activity;
    /**
     * Screenshot number, raised once at the end of every show.
     */
    private int shot;
    /**
     * Text of the last toast printed, so the same toast is not printed again on later screens.
     */
    private String lastToast;
    /**
     * For each dialog or popup, the activity that was current when it was first seen; a window
     * left over from a lower screen is then not taken as part of a newer one.
     */
    private final Map<Object, Activity> windowScreens = new HashMap<>();
    /**
     * Set only when start.photo is given; show answers image picks only then.
     */
    private File photo;

    @Test
    public void start() throws Exception {
        // Runs first, before login and before any activity is built.
        AppHost.start();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            AppHost.login(user);
        }
        String picture = System.getProperty("start.photo", "");
        if (!picture.isEmpty()) {
            // The device's Pictures folder holds the picture, as a phone's gallery does.
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            // Only the file name is kept, so dir/a.png lands as Pictures/a.png; REPLACE_EXISTING
            // lets repeated runs overwrite it.
            photo = new File(pictures, new File(picture).getName());
            Files.copy(new File(picture).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // setup drives the activity to resumed and visible; show then follows HomeActivity to
        // whatever screen it routes to.
        current = Robolectric.buildActivity(HomeActivity.class).setup();
        show();
        String file = System.getProperty("start.view", "");
        if (!file.isEmpty()) {
            // As a file manager would: the system hands the file to the activity that takes text/plain.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), "text/plain");
            // The manifest's handler for a text/plain VIEW is named explicitly on the intent,
            // because show builds only activities whose intent has a component and merely prints
            // the others.
            ResolveInfo taker = activity.getPackageManager().resolveActivity(view, 0);
            view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
            System.out.println("> open " + file);
            activity.startActivity(view);
            show();
        }
        // Steps are split on ';', and blank ones, such as after a trailing ';', are skipped; each
        // step is followed by show, so each one yields one numbered screenshot.
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            act(step.trim());
            show();
        }
    }

    /**
     * Parses a step from the right: a trailing '!' means long press, '=value' sets text or a bar,
     * a trailing '>' or '<' on the name swipes forward or back, 'name#n' picks position n, and
     * '/sub' searches inside that child. For example 'list#3/title!' long-presses title inside row
     * 3 of list.
     */
    private void act(String step) {
        if (step.equals("back") || step.equals("menu")) {
            // The key goes, down then up, to the window in front, as the device's keys do.
            View front = windows().get(0);
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                front.dispatchKeyEvent(new KeyEvent(action, step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU));
            }
            return;
        }
        boolean longPress = step.endsWith("!");
        // The limit of 2 keeps any further '=' in the value, so 'note=a=b' sets the text 'a=b'.
        String[] parts = (longPress ? step.substring(0, step.length() - 1) : step).split("=", 2);
        // The name's last character, read after '!' and '=value' are stripped, decides whether
        // this is a swipe.
        char last = parts[0].charAt(parts[0].length() - 1);
        boolean swipe = last == '>' || last == '<';
        // Only the first '/' splits, and the '#' index belongs to the part before it.
        String[] path = (swipe ? parts[0].substring(0, parts[0].length() - 1) : parts[0]).split("/", 2);
        String[] item = path[0].split("#", 2);
        View view = find(windows(), item[0]);
        if (view != null && item.length == 2) {
            int position = Integer.parseInt(item[1]);
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                // getChildAt counts only visible rows, so the adapter position is offset by the
                // first visible one: position 7 with row 5 first visible is child 2.
                view = list.getChildAt(position - list.getFirstVisiblePosition());
                // A bare 'list#n' is an item click through the list's listener; a sub path, a
                // value or a long press acts on the row view instead.
                if (path.length == 1 && parts.length == 1 && !longPress) {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
            } else {
                // Other containers index their children directly, with no scroll offset.
                view = ((ViewGroup) view).getChildAt(position);
            }
            // The sub path is searched only inside the chosen child, which is passed as the only
            // root.
            view = path.length == 2 ? find(Collections.singletonList(view), path[1]) : view;
        }
        if (view == null) {
            System.out.println("  (no view '" + parts[0] + "' on this screen)");
        } else if (parts.length == 2 && view instanceof ProgressBar) {
            // A finger taps a seek bar where the value lies, and a rating bar on the star it gives.
            ProgressBar bar = (ProgressBar) view;
            float value = Float.parseFloat(parts[1]);
            // A RatingBar's max spreads over its stars: value 3 on 5 stars with max 10 gives at =
            // 5.5, half a unit before the third star ends, so the tap lands inside that star.
            float at = bar instanceof RatingBar ? value * bar.getMax() / ((RatingBar) bar).getNumStars() - 0.5f : value;
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            // Maps the value onto the content width: with min 0, max 100, value 25, 200 px of
            // content and 10 px left padding, x = 10 + 200 * 0.25 = 60.
            float x = bar.getPaddingLeft() + width * (at - bar.getMin()) / (bar.getMax() - bar.getMin());
            // Start and end are the same point at mid height, so the bar gets a tap through its
            // own touch handling, as it would from a finger.
            AppHost.drag(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
        } else if (parts.length == 2) {
            // Any view that is not a bar and is given a value is cast to TextView; it gets focus
            // first, as a tapped field would.
            view.requestFocus();
            ((TextView) view).setText(parts[1]);
        } else if (swipe) {
            swipe(view, last == '>');
        } else if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }

    /**
     * A finger's swipe: a list is dragged up (forward) or down until its end shows; anything else,
     * such as a page, is dragged once right to left (forward) or left to right.
     */
    private static void swipe(View view, boolean forward) {
        // The start fraction: forward drags from 80% to 20% of the height or width, moving the
        // content toward its end.
        float from = forward ? 0.8f : 0.2f;
        if (view.canScrollVertically(1) || view.canScrollVertically(-1)) {
            // The condition is checked before each drag, and the cap of 50 ends the loop even if
            // the end never shows.
            for (int i = 0; i < 50 && view.canScrollVertically(forward ? 1 : -1); i++) {
                AppHost.drag(view, view.getWidth() / 2f, view.getHeight() * from, view.getWidth() / 2f, view.getHeight() * (1 - from));
            }
        } else {
            // A view that cannot scroll vertically gets one horizontal drag at mid height.
            AppHost.drag(view, view.getWidth() * from, view.getHeight() / 2f, view.getWidth() * (1 - from), view.getHeight() / 2f);
        }
    }

    /**
     * The shown view with that id, or else the one a finger taps to reach that text, in the first
     * of {@code roots} that has one; a modal window (a dialog) lets no touch through to those behind.
     */
    private View find(List<View> roots, String name) {
        // getIdentifier returns 0 when no id has that name, and then the name is matched against
        // the text shown.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // A window with either flag lets touches reach the windows behind it; any other window in
        // roots ends the search, even with no match.
        int through = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        for (View root : roots) {
            View view = id != 0 ? AppHost.find(root, v -> v.getId() == id) : tappable(AppHost.withText(root, name));
            // Returns at the first match, or with null at the first blocking window, so a view
            // behind a dialog is never reached.
            if (view != null || root.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & through) == 0) {
                return view;
            }
        }
        return null;
    }

    /** What a finger on {@code view} taps: the view, or else its nearest clickable parent. */
    private static View tappable(View view) {
        View target = view;
        // Climbs through the parents to the first clickable one, stopping at the root, whose
        // parent is not a View.
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // When no ancestor is clickable, the matched view itself is returned so performClick still
        // has a target; a null input gives null.
        return target != null && target.isClickable() ? target : view;
    }

    /** The windows of the current screen (its own, a dialog and a popup showing over it), the one in front first. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        // Only the latest dialog and the latest popup are considered, each kept only while it
        // belongs to this screen.
        Dialog dialog = AppHost.dialog();
        if (dialog != null && onThisScreen(dialog)) {
            windows.add(dialog.getWindow().getDecorView());
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && onThisScreen(popup)) {
            windows.add(popup.getContentView().getRootView());
        }
        windows.add(activity.getWindow().getDecorView());
        // mViews holds the window manager's root views in the order they were added, and later
        // ones draw on top.
        List<View> shown = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Sorts by descending index, so the window added last comes first; a view missing from
        // mViews gets index -1, key 1, and sorts after all the others, whose keys are 0 or less.
        windows.sort(Comparator.comparingInt(window -> -shown.indexOf(window)));
        return windows;
    }

    /** Whether a dialog or popup shows over the current screen (not one left behind on a screen below). */
    private boolean onThisScreen(Object window) {
        // The first call for a window records the current activity and later calls compare with
        // it; a dialog first seen on screen A is ignored while B is in front and counts again when
        // A returns.
        return windowScreens.computeIfAbsent(window, w -> activity) == activity;
    }

    /**
     * Runs the screen for 1.5 s of app time and of real time, as the phone does: the looper, and a
     * frame drawn at each step, so animations and delayed posts end however slow the drawing is.
     */
    private void settle() {
        // show may just have replaced current, so this refresh is what lets windows and find see
        // the new screen.
        activity = current.get();
        long appEnd = SystemClock.uptimeMillis() + 1500;
        long end = System.currentTimeMillis() + 1500;
        // Both app time and real time must pass 1.5 s; 60 s is the outer limit for the wait.
        AppHost.waitFor(() -> {
            // Every poll draws each window in front-to-back order.
            windows().forEach(AppHost::draw);
            return SystemClock.uptimeMillis() >= appEnd && System.currentTimeMillis() >= end;
        }, 60000);
    }

    /**
     * Lets the screen settle, follows the activities it starts or finishes as Android would (the
     * one below is stopped, then gets the result and is resumed), and shows where it lands.
     */
    private void show() throws Exception {
        settle();
        while (true) {
            // Each pass takes one started activity and one started service, and the loop repeats
            // until a pass finds neither and no finished screen.
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                System.out.println("   service: " + service.getComponent().getShortClassName());
                // The service is built, created and given one start command with flags 0 and start
                // id 1; it is not destroyed.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            // Only an image GET_CONTENT is answered, and only when a photo is set; String.valueOf
            // turns a null type into "null", so the check fails without throwing.
            if (next != null && photo != null && Intent.ACTION_GET_CONTENT.equals(next.intent.getAction())
                    && String.valueOf(next.intent.getType()).startsWith("image/")) {
                // The system's picker, as a phone's gallery: the user picks the picture it holds.
                System.out.println("   picked: " + photo);
                // receiveResult calls the activity's onActivityResult with the request code of
                // that intent and the picture's file Uri.
                shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            } else if (next != null && next.intent.getComponent() == null) {
                System.out.println("   to the system: " + next.intent);
            } else if (next != null) {
                // A screen that finishes while starting the next one, as a launcher routing on
                // does, is destroyed and not kept for going back.
                if (activity.isFinishing()) {
                    current.pause().stop().destroy();
                } else {
                    current.pause().stop();
                    back.push(current);
                    // Plain startActivity records request code -1, which the result step below
                    // skips.
                    requests.push(next.requestCode);
                }
                current = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup();
            } else if (activity.isFinishing() && !back.isEmpty()) {
                current.pause().stop().destroy();
                current = back.pop();
                int request = requests.pop();
                if (request >= 0) {
                    // onActivityResult is protected, hence the reflection; the result code and
                    // intent are read from activity, which still holds the finished screen until
                    // the next settle.
                    ReflectionHelpers.callInstanceMethod(Activity.class, current.get(), "onActivityResult",
                            ClassParameter.from(int.class, request),
                            ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                            ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()));
                }
                current.restart().resume();
            } else if (service == null) {
                break;
            }
            settle();
        }
        // Names the screenshot after the activity that settle set last.
        String name = activity.getClass().getSimpleName();
        List<View> windows = windows();
        Collections.reverse(windows); // the screen's own window first, then what shows over it
        for (int i = 0; i < windows.size(); i++) {
            List<String> texts = AppHost.texts(windows.get(i));
            // For example shot 3 on MainActivity prints '== 03 MainActivity: [...]' and saves
            // 03-MainActivity.png, with each window over it as 03-MainActivity-over1.png and so
            // on.
            System.out.println(i == 0 ? String.format("== %02d %s: %s", shot, name, texts) : "   over it: " + texts);
            AppHost.screenshot(windows.get(i), new File(SCREENS, String.format("%02d-%s%s.png", shot, name, i == 0 ? "" : "-over" + i)));
        }
        // Only the latest toast is read, and it is printed only if its text differs from the last
        // toast printed.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.toString().equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast.toString();
        }
        shot++;
    }
}
