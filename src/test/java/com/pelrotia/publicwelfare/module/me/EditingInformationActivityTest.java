/*
 * Walks the profile-editing screen, reached from Main's me tab through the photo view, and checks
 * that each edit is saved both in the stored user and on the server. Every edit goes through
 * toastAfter, which clears toasts, runs the action and waits up to 10 s, so the text it returns
 * belongs to that action. An edit is made in one of two ways: editInDialog types into a text
 * dialog and confirms it with the positive button, and pickAndCrop passes a picked file through
 * the crop screen. The last test draws a photo view that has no size and passes only if drawing
 * does not throw.
 */
package com.pelrotia.publicwelfare.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelrotia.baselibrary.entity.UserEntity;
import com.pelrotia.baselibrary.network.ApiConfig;
import com.pelrotia.baselibrary.utils.MD5;
import com.pelrotia.baselibrary.utils.SharedPreferenceUtils;
import com.pelrotia.baselibrary.widget.CircleImageView;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 21: edit profile; every field is saved on the server, the photo is picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingInformationActivityTest {

    private Activity openEditing(String name) throws Exception {
        AppHost.start();
        AppHost.login(name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The me tab must be selected first so the user photo view can be clicked; follow returns
        // the screen that the click starts.
        main.findViewById(R.id.me_check).performClick();
        main.findViewById(R.id.user_photo).performClick();
        return AppHost.follow(main);
    }

    /** Does {@code action} and waits for the toast that answers it. */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // Returns null when no toast came within the wait, which makes the caller's assertEquals
        // fail.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void editInDialog(Activity editing, int field, String text) {
        // Clicking the field opens the text dialog that AppHost.dialog() then returns.
        editing.findViewById(field).performClick();
        ((TextView) AppHost.dialog().findViewById(R.id.widget_alert_edit)).setText(text);
        AppHost.dialog().findViewById(R.id.widget_alert_positive).performClick();
    }

    /** Picks {@code file} in the system picker and runs the crop screen to its end. */
    private static void pickAndCrop(Activity editing, File file) {
        editing.findViewById(R.id.user_photo).performClick();
        // The photo click asks for a result, so the pick request is read from the queue of
        // activities started for a result.
        Intent pick = shadowOf(editing).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker's answer is fed back as a file uri, and that answer makes the editing screen
        // start the crop screen.
        shadowOf(editing).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Activity crop = AppHost.follow(editing);
        // For a file that cannot be read, the crop screen finishes by itself and has no confirm to
        // press; either way its result code and intent are handed back below.
        if (!crop.isFinishing()) {
            crop.findViewById(R.id.crop_image_confirm).performClick();
        }
        // Passing the crop's own intent with its result routes that result to the request that
        // started the crop.
        shadowOf(editing).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void savesEachFieldAndUploadsTheCroppedPhoto() throws Exception {
        Activity editing = openEditing("acct-edit");
        assertEquals("保存成功！", toastAfter(() -> editInDialog(editing, R.id.nickname_tv, "Lin Reader")));
        assertEquals("保存成功！", toastAfter(() -> editInDialog(editing, R.id.signature_tv, "One page a day")));
        assertEquals("保存成功！", toastAfter(() -> {
            editing.findViewById(R.id.sex_tv).performClick();
            ((ViewGroup) AppHost.dialog().findViewById(R.id.widget_sheet_items)).getChildAt(0).performClick();
        }));
        assertEquals("保存成功！", toastAfter(() -> {
            editing.findViewById(R.id.birthday_tv).performClick();
            // The birthday picker is a popup window, not a dialog; confirming without turning the
            // wheels keeps today's date, which the later asserts compare.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.widget_date_ok).performClick();
        }));
        File picked = new File(editing.getCacheDir(), "picked.png");
        // A 240 x 320 blue image; the crop is expected to turn it into a 200 x 200 square whose
        // centre stays blue.
        Bitmap image = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(40, 40, 200));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("保存成功！", toastAfter(() -> pickAndCrop(editing, picked)));

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("男", ((TextView) editing.findViewById(R.id.sex_tv)).getText().toString());
        assertEquals(today, ((TextView) editing.findViewById(R.id.birthday_tv)).getText().toString());
        // The server holds the user as edited; the stored user is its answer.
        JSONObject answer = new JSONObject(AppHost.post(ApiConfig.LOGIN_URL, "username", "acct-edit",
                "password", MD5.getMD5(MD5.getMD5("secret"))));
        // Logging in again with MD5 applied twice to secret returns the server's record under
        // data, which is read as a UserEntity to compare with the stored one.
        UserEntity server = new Gson().fromJson(answer.getJSONObject("data").toString(), UserEntity.class);
        UserEntity stored = SharedPreferenceUtils.getUserInfo(editing);
        // Both records must hold every edit, so a field saved only locally or only on the server
        // fails here.
        for (UserEntity user : new UserEntity[]{server, stored}) {
            assertEquals("Lin Reader", user.getNickname());
            assertEquals("One page a day", user.getSignature());
            assertTrue(user.isSex());
            assertEquals(today, user.getBirthday());
            // The portrait url must be a 32-hex-digit key under android/ with the -sl1.jpg suffix;
            // the url itself is passed as the failure message.
            assertTrue(user.getPortrait(), user.getPortrait().matches("http://files\\.example/android/[0-9a-f]{32}-sl1\\.jpg"));
        }
        assertEquals(server.getPortrait(), stored.getPortrait());
        try (InputStream in = new URL(server.getPortrait()).openStream()) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            assertEquals(200, photo.getWidth());
            assertEquals(200, photo.getHeight());
            // JPEG is lossy, so the blue channel of the centre pixel may differ by up to 8 from
            // the 200 that was drawn.
            assertEquals(200, Color.blue(photo.getPixel(100, 100)), 8);
        }
    }

    @Test
    public void refusesEmptyNicknameAndUnreadablePhoto() throws Exception {
        Activity editing = openEditing("acct-edit-refused");
        // A nickname of spaces only is refused, and the field keeps its old value, which here is
        // the account name.
        assertEquals("请输入昵称!", toastAfter(() -> editInDialog(editing, R.id.nickname_tv, "  ")));
        assertEquals("acct-edit-refused", ((TextView) editing.findViewById(R.id.nickname_tv)).getText().toString());

        File notAnImage = new File(editing.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            // Bytes that no image decoder reads, saved under a png name, so picking this file
            // fails.
            out.write("not an image".getBytes());
        }
        assertEquals("选择头像失败", toastAfter(() -> pickAndCrop(editing, notAnImage)));
        // The failed pick leaves the stored portrait null.
        assertNull(SharedPreferenceUtils.getUserInfo(editing).getPortrait());
    }

    @Test
    public void photoWithNoSizeYetDrawsNothing() {
        // A photo view laid out at 0 x 0, as wrap content with no picture yet is.
        CircleImageView photo = new CircleImageView(RuntimeEnvironment.getApplication());
        // The view is laid out at 0 x 0 before drawing; the test has no assertion and passes when
        // draw returns without throwing.
        photo.layout(0, 0, 0, 0);
        photo.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
    }
}
