/*
 * Runs one crop: initOnCreate decodes the source at a reduced size and hands it to CropImageView,
 * and the cancel and save handlers set the result and finish. Save compresses the view's cropped
 * bitmap to the Uri from the starting Intent and returns that Uri. Any read or write failure ends
 * with Crop.RESULT_ERROR.
 */
package com.pelrotia.baselibrary.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelrotia.baselibrary.R;
import com.pelrotia.baselibrary.base.BaseActivity;
import com.pelrotia.baselibrary.utils.IOUtil;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪界面：显示 Intent 的 data 指向的图片，确认后把裁剪框内的部分写到 MediaStore.EXTRA_OUTPUT，
 * 返回 RESULT_OK；图片读写失败返回 Crop.RESULT_ERROR。
 * 子类在 onCreate 中设置布局 activity_crop_image 后调用 initOnCreate。
 */
public class CropImageActivity extends BaseActivity {

    /**
     * 解码时图片长边的上限，超出时按 2 的倍数缩小
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Read from the starting Intent in initOnCreate; handleSaveClicked writes to it.
     */
    private Uri saveUri;

    private CropImageView cropImageView;

    protected void initOnCreate() {
        Intent intent = getIntent();
        saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        cropImageView = findViewById(R.id.crop_image_view);
        Bitmap bitmap = decodeSource(intent.getData());
        // A failed decode ends the screen at once with an error result, before any image is shown.
        if (bitmap == null) {
            setResult(Crop.RESULT_ERROR);
            finish();
            return;
        }
        cropImageView.setImage(bitmap, intent.getBooleanExtra(Crop.EXTRA_SQUARE, false));
    }

    private Bitmap decodeSource(Uri source) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; the stream is then closed and reopened because
            // decoding consumes it.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(source);
            BitmapFactory.decodeStream(in, null, options);
            IOUtil.closeQuietly(in);
            options.inSampleSize = 1;
            // Integer division example: 5000×3000 gives 5000/1 and 5000/2 = 2500, both over 2048,
            // then 5000/4 = 1250, so inSampleSize ends at 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // The second pass decodes the pixels at the chosen sample size.
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(source);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e("Error reading image: " + source, e);
            return null;
        } finally {
            // Closes whichever stream in refers to when decoding ends or fails.
            IOUtil.closeQuietly(in);
        }
    }

    protected void handleCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void handleSaveClicked() {
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(saveUri);
            // Always JPEG at quality 90 whatever the source format; the result carries the
            // destination so Crop.getOutput can read it.
            cropImageView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
        } catch (Exception e) {
            Log.e("Cannot write cropped image: " + saveUri, e);
            setResult(Crop.RESULT_ERROR);
        } finally {
            IOUtil.closeQuietly(out);
        }
        // Runs after both success and failure, once the result code is set.
        finish();
    }
}
