package com.pelrotia.publicwelfare;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelrotia.publicwelfare.module.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start (not a test; surefire's default names leave it out): runs the app in its host.
 * Starts the stand-in server, sets the proxy setting, grants storage as a user would, launches
 * HomeActivity, follows it to the screen it opens, then does what -Dstart.steps asks, one step at
 * a time ("id" taps the view with that id, "id#2" the third item of that list, "id=text" types
 * into it, "back" presses Back). After
 * each screen it saves target/screens/NN-Screen.png and prints the texts shown.
 * -Dstart.user=name registers that user on the stand-in and stores it, as an earlier login would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final String SCREENS = System.getProperty("start.screens", "target/screens");
    private final Deque<Activity> back = new ArrayDeque<>();
    private Activity current;
    private int shot;

    @Test
    public void start() throws Exception {
        AppHost.start();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            AppHost.login(user);
        }
        current = Robolectric.buildActivity(HomeActivity.class).setup().get();
        show();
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
        if (step.equals("back")) {
            current.onBackPressed();
            return;
        }
        String[] parts = step.split("=", 2);
        String[] item = parts[0].split("#", 2);
        int id = current.getResources().getIdentifier(item[0], "id", current.getPackageName());
        Dialog dialog = AppHost.dialog();
        View view = dialog != null && dialog.findViewById(id) != null ? dialog.findViewById(id) : current.findViewById(id);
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
        } else {
            view.performClick();
        }
    }

    /** Lets the screen settle, follows the activities it starts or finishes, and shows where it lands. */
    private void show() throws Exception {
        AppHost.settle(1500);
        while (true) {
            Activity next = AppHost.follow(current);
            if (next != null) {
                if (!current.isFinishing()) {
                    back.push(current);
                }
                current = next;
            } else if (current.isFinishing() && !back.isEmpty()) {
                current = back.pop();
            } else {
                break;
            }
            AppHost.settle(1500);
        }
        String name = current.getClass().getSimpleName();
        System.out.println(String.format("== %02d %s: %s", shot, name, AppHost.texts(current.getWindow().getDecorView())));
        AppHost.screenshot(current.getWindow().getDecorView(), new File(SCREENS, String.format("%02d-%s.png", shot, name)));
        Dialog dialog = AppHost.dialog();
        if (dialog != null) {
            System.out.println("   dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
            AppHost.screenshot(dialog.getWindow().getDecorView(), new File(SCREENS, String.format("%02d-%s-dialog.png", shot, name)));
        }
        shot++;
    }
}
