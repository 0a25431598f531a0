/*
 * Sends feedback with an attached image and checks that the image reaches the server unchanged.
 * The image is written to the public pictures folder so that PicSelectActivity lists it. It is
 * picked there, returned to the feedback screen and opened full size in ImageCheckActivity, and
 * submitting then uploads it. With AppConfig.DEBUG on, the upload's answer is logged, and the key
 * taken from that log line locates the served copy, which must match the file byte for byte. The
 * second test checks the two refusals raised when the type or the text is missing.
 */
package com.pelrotia.publicwelfare.module.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.baselibrary.activity.ImageCheckActivity;
import com.pelrotia.baselibrary.activity.PicSelectActivity;
import com.pelrotia.baselibrary.utils.AppConfig;
import com.pelrotia.publicwelfare.AppHost;
import com.pelrotia.publicwelfare.R;
import com.pelrotia.publicwelfare.module.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 22: feedback with an image picked in PicSelectActivity, viewed in ImageCheckActivity, uploaded with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    private Activity openFeedback(String name) throws Exception {
        AppHost.start();
        AppHost.login(name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.me_check).performClick();
        main.findViewById(R.id.feedback_click).performClick();
        return AppHost.follow(main);
    }

    @Test
    public void sendsFeedbackWithThePickedImageUploaded() throws Exception {
        Activity feedback = openFeedback("acct-feedback");
        AppConfig.DEBUG = true; // the upload's answer is logged under "qiniu"
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs runs first because the public folder may not exist yet in the test's file system.
        pictures.mkdirs();
        File picked = new File(pictures, "screen.png");
        Bitmap image = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(30, 160, 60));
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A feedback type must be chosen before submitting; the refusal test shows that submit is
        // refused without one.
        feedback.findViewById(R.id.item_02_click).performClick();
        ((TextView) feedback.findViewById(R.id.editor_view)).setText("Pages load slowly");
        ((TextView) feedback.findViewById(R.id.contact_information_edit)).setText("555-0100");
        feedback.findViewById(R.id.add_image_click).performClick();
        Activity select = AppHost.follow(feedback);
        assertTrue(select instanceof PicSelectActivity);
        GridView grid = select.findViewById(R.id.pic_select_grid);
        // Scans the grid adapter for the picked file, whose items compare equal to a File; if the
        // file is not listed, the index runs past the adapter's end.
        int position = 0;
        while (!picked.equals(grid.getAdapter().getItem(position))) {
            position++;
        }
        // Clicking the item picks it and finishes the selector, and the selector's result is then
        // handed back under its own intent.
        grid.performItemClick(null, position, position);
        assertTrue(select.isFinishing());
        shadowOf(feedback).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The preview layout is shown once a picked image has come back.
        assertTrue(feedback.findViewById(R.id.select_img_layout).isShown());

        // Tapping the preview shows the picked file full size.
        feedback.findViewById(R.id.item_grida_image).performClick();
        Activity check = AppHost.follow(feedback);
        assertTrue(check instanceof ImageCheckActivity);
        ImageView shown = check.findViewById(R.id.image_check_view);
        // The full-size image is not set at once, so the test waits up to 5 s for the drawable to
        // become a bitmap.
        assertTrue(AppHost.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable, 5000));
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // PNG is lossless, so the centre pixel must equal the drawn green exactly.
        assertEquals(Color.rgb(30, 160, 60), bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));

        ShadowToast.reset();
        feedback.findViewById(R.id.btn_submit).performClick();
        // A successful submit finishes the screen, and only then is the success toast read.
        assertTrue(AppHost.waitFor(feedback::isFinishing, 10000));
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The server holds the picked file, byte for byte, under the key the upload answered.
        String logged = ShadowLog.getLogsForTag("qiniu").get(ShadowLog.getLogsForTag("qiniu").size() - 1).msg;
        // The last log line under the qiniu tag starts with lih followed by the key, which ends at
        // the first comma; for lih android/<hex>.png,... the key is android/<hex>.png.
        String key = logged.substring("lih ".length(), logged.indexOf(','));
        assertTrue(key, key.matches("android/[0-9a-f]{32}\\.png"));
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        try (InputStream in = new URL("http://files.example/" + key).openStream()) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int count; (count = in.read(buffer)) > 0; ) {
                served.write(buffer, 0, count);
            }
        }
        assertArrayEquals(Files.readAllBytes(picked.toPath()), served.toByteArray());
    }

    @Test
    public void refusesWithoutTypeOrText() throws Exception {
        Activity feedback = openFeedback("acct-feedback-refused");
        // No wait is needed here, because the refusal toast is raised as soon as the click is
        // made.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择您想要反馈的问题点！", ShadowToast.getTextOfLatestToast());
        // With a type chosen but no text, the text refusal follows, and the screen stays open.
        feedback.findViewById(R.id.item_01_click).performClick();
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
