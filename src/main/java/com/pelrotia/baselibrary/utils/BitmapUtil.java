/*
 * Bitmap helpers for decoding, transforming, saving and locating image files. Downsampled decoding
 * reads the image bounds first and then picks a power-of-two sample. rotate and resize return a
 * new bitmap and recycle the input when a copy was made, so callers must switch to the returned
 * bitmap and drop the old reference. getFromMediaUri maps a file or content Uri back to a File on
 * disk.
 */
package com.pelrotia.baselibrary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {

    public static Bitmap decodeImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按2的幂缩小解码，使宽高中较小的一边不小于size
     */
    public static Bitmap decodeImage(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels. If the file
        // cannot be decoded, both are -1, so the loop below never runs and the sample stays 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the smaller side would still be at least size after halving
        // again. Example: 4000x3000 with size 500. 3000/2=1500 and 3000/4=750 pass, 3000/8=375
        // fails, so the sample is 4 and the result is about 1000x750.
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 旋转图片，生成新图时回收原图
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the source itself when nothing changes, for example at 0
        // degrees. Recycling it then would hand back a recycled bitmap, hence the identity check.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 缩放到指定宽高，生成新图时回收原图
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Same reason as in rotate: when the size is unchanged, the result can be the input
        // itself.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 以JPEG格式保存图片，目录不存在时创建
     */
    public static boolean saveIntoFile(Bitmap bitmap, File file, int quality) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // If the directory still cannot be created, the FileOutputStream below throws and the
            // method returns false.
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // quality is the JPEG quality passed to compress, from 0 to 100. The stream is closed
            // in finally whether compress succeeded or threw.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeOutputStream(out);
        }
        return false;
    }

    /**
     * 由file:或content:的Uri得到图片文件，得不到时返回null
     */
    public static File getFromMediaUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            // For a file Uri the path is taken as it is; the file itself is not checked for
            // existence.
            return new File(uri.getPath());
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Only the DATA column, which holds the file path, is requested. The first row is
                // used, and an empty cursor or a null path falls through to return null.
                cursor = context.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        return new File(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    // The cursor is closed on every path, including when a File was already
                    // returned.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
