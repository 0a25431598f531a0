package com.pelrotia.publicwelfare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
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
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The start (not a test; surefire's default names leave it out): runs the app in its host.
 * Starts the stand-in server, sets the proxy setting, grants storage as a user would, launches
 * HomeActivity, follows it to the screen it opens, then does what -Dstart.steps asks, one step at
 * a time ("id" taps the view with that id, or else the one showing that text, "id#2" the third
 * item of that list, "id!" long-presses it, "id=text" types into it, "back" and "menu" press those keys; a
 * popup or dialog on top is searched first). Services the app starts are run, and what it hands to
 * the system is printed. After
 * each screen it saves target/screens/NN-Screen.png and prints the texts shown.
 * -Dstart.user=name registers that user on the stand-in and stores it, as an earlier login would;
 * -Dstart.view=file.txt then opens that file as a file manager would (a VIEW intent).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String SCREENS = System.getProperty("start.screens", "target/screens");
    private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
    private final Deque<Integer> requests = new ArrayDeque<>();
    private ActivityController<? extends Activity> current;
    private Activity activity;
    private int shot;
    private String lastToast;
    private final Map<Dialog, Activity> dialogScreens = new HashMap<>();

    @Test
    public void start() throws Exception {
        AppHost.start();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            AppHost.login(user);
        }
        current = Robolectric.buildActivity(HomeActivity.class).setup();
        show();
        String file = System.getProperty("start.view", "");
        if (!file.isEmpty()) {
            // As a file manager would: the system hands the file to the activity that takes text/plain.
            Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), "text/plain");
            ResolveInfo taker = activity.getPackageManager().resolveActivity(view, 0);
            view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
            System.out.println("> open " + file);
            activity.startActivity(view);
            show();
        }
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            act(step.trim());
            show();
        }
    }

    private void act(String step) {
        if (step.equals("back") || step.equals("menu")) {
            // The key goes, down then up, to the window in front, as the device's keys do.
            Dialog front = dialogOnTop();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent key = new KeyEvent(action, step.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU);
                if (front != null) {
                    front.dispatchKeyEvent(key);
                } else {
                    activity.dispatchKeyEvent(key);
                }
            }
            return;
        }
        boolean longPress = step.endsWith("!");
        String[] parts = (longPress ? step.substring(0, step.length() - 1) : step).split("=", 2);
        String[] item = parts[0].split("#", 2);
        int id = activity.getResources().getIdentifier(item[0], "id", activity.getPackageName());
        Dialog dialog = dialogOnTop();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View root = popup != null && popup.isShowing() ? popup.getContentView()
                : dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = id != 0 && root.findViewById(id) != null ? root.findViewById(id)
                : id != 0 ? activity.findViewById(id) : tappable(AppHost.withText(root, parts[0]));
        if (view == null) {
            System.out.println("  (no view '" + parts[0] + "' on this screen)");
        } else if (parts.length == 2) {
            ((TextView) view).setText(parts[1]);
        } else if (item.length == 2 && view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int position = Integer.parseInt(item[1]);
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        } else if (item.length == 2) {
            ((ViewGroup) view).getChildAt(Integer.parseInt(item[1])).performClick();
        } else if (longPress) {
            view.performLongClick();
        } else {
            view.performClick();
        }
    }

    /** What a finger on {@code view} taps: the view, or else its nearest clickable parent. */
    private static View tappable(View view) {
        View target = view;
        while (target != null && !target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        return target != null && target.isClickable() ? target : view;
    }

    /** The dialog showing over the current screen (not one left behind on a screen below). */
    private Dialog dialogOnTop() {
        Dialog dialog = AppHost.dialog();
        if (dialog != null && !dialogScreens.containsKey(dialog)) {
            dialogScreens.put(dialog, activity);
        }
        return dialog != null && dialogScreens.get(dialog) == activity ? dialog : null;
    }

    /**
     * Lets the screen settle, follows the activities it starts or finishes as Android would (the
     * one below is stopped, then gets the result and is resumed), and shows where it lands.
     */
    private void show() throws Exception {
        AppHost.settle(1500);
        while (true) {
            activity = current.get();
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                System.out.println("   service: " + service.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            if (next != null && next.intent.getComponent() == null) {
                System.out.println("   to the system: " + next.intent);
            } else if (next != null) {
                if (activity.isFinishing()) {
                    current.pause().stop().destroy();
                } else {
                    current.pause().stop();
                    back.push(current);
                    requests.push(next.requestCode);
                }
                current = Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup();
            } else if (activity.isFinishing() && !back.isEmpty()) {
                current.pause().stop().destroy();
                current = back.pop();
                int request = requests.pop();
                if (request >= 0) {
                    ReflectionHelpers.callInstanceMethod(Activity.class, current.get(), "onActivityResult",
                            ClassParameter.from(int.class, request),
                            ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                            ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()));
                }
                current.restart().resume();
            } else if (service == null) {
                break;
            }
            AppHost.settle(1500);
        }
        String name = activity.getClass().getSimpleName();
        System.out.println(String.format("== %02d %s: %s", shot, name, AppHost.texts(activity.getWindow().getDecorView())));
        AppHost.screenshot(activity.getWindow().getDecorView(), new File(SCREENS, String.format("%02d-%s.png", shot, name)));
        Dialog dialog = dialogOnTop();
        if (dialog != null) {
            System.out.println("   dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
            AppHost.screenshot(dialog.getWindow().getDecorView(), new File(SCREENS, String.format("%02d-%s-dialog.png", shot, name)));
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.toString().equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast.toString();
        }
        shot++;
    }
}
