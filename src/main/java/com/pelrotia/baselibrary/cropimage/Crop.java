/*
 * Builds the Intent that starts a crop screen: the source goes in data, the destination in
 * MediaStore.EXTRA_OUTPUT and the square flag in EXTRA_SQUARE, and getIntent sets the target class
 * on that same Intent.
 */
package com.pelrotia.baselibrary.cropimage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 裁剪请求的构建器：源图片、输出位置和是否裁成正方形都放进启动裁剪界面的 Intent。
 * 调用方用 9162 作为选图请求码，6709 作为裁剪请求码，裁剪失败时结果码为 404。
 */
public class Crop {

    /**
     * Package-private key shared with CropImageActivity, which reads it with a default of false.
     */
    static final String EXTRA_SQUARE = "as_square";

    /**
     * 裁剪失败时 CropImageActivity 返回的结果码
     */
    public static final int RESULT_ERROR = 404;

    private Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    /**
     * @param source      要裁剪的图片
     * @param destination 裁剪结果写入的位置
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * 裁剪框固定为正方形
     */
    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    /**
     * Returns the builder's own Intent, not a copy, so a later asSquare call still changes it.
     */
    public Intent getIntent(Context context, Class<?> cls) {
        cropIntent.setClass(context, cls);
        return cropIntent;
    }

    /**
     * 从裁剪结果中取出输出位置
     */
    public static Uri getOutput(Intent result) {
        // Reads the destination Uri that the crop screen puts into its result.
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
