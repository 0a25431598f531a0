/*
 * Builds a share payload for each target and hands it to the matching SDK: a WebpageObject inside
 * a WeiboMultiMessage for Weibo, and a Bundle of QQShare or QzoneShare keys for QQ and Qzone. Each
 * method creates its SDK handler afresh from the given activity, and no state is shared except the
 * app id.
 */
package com.pelrotia.baselibrary.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享网页链接到微博、QQ、QQ 空间。微博的结果回到 activity 的 WbShareCallback（BaseActivity），
 * QQ 的结果回到 BaseIUiListener。
 */
public class ShareUtils {
    //腾讯开放平台为应用分配的 AppId
    private static final String QQ_APP_ID = "QQ_APP_ID";

    /**
     * @param bitmap 缩略图
     */
    public void shareToWeiBo(Activity activity, String url, String title, String desc, Bitmap bitmap) {
        WebpageObject webpage = new WebpageObject();
        webpage.title = title;
        webpage.description = desc;
        webpage.actionUrl = url;
        // The title doubles as the default text shown with the link.
        webpage.defaultText = title;
        webpage.setThumbImage(bitmap);
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = webpage;
        // A new WbShareHandler is built from the activity on every share, so nothing is kept
        // between calls.
        new WbShareHandler(activity).shareMessage(message, false);
    }

    /**
     * @param imageUrl 缩略图地址
     */
    public void shareToQQ(Activity activity, String url, String title, String desc, String imageUrl) {
        Bundle params = new Bundle();
        // The default type shares a link card made of the title, summary, target URL and thumbnail
        // below.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        // A Tencent instance is created on each call with the launching activity. The result goes
        // to a fresh BaseIUiListener, which only logs it.
        Tencent.createInstance(QQ_APP_ID, activity).shareToQQ(activity, params, new BaseIUiListener());
    }

    /**
     * @param imageUrl 缩略图地址
     */
    public void shareToQzone(Activity activity, String url, String title, String desc, String imageUrl) {
        Bundle params = new Bundle();
        // Qzone uses the image-text type, and its image key expects a list, so the single
        // thumbnail URL is wrapped in an ArrayList below.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, desc);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(imageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        Tencent.createInstance(QQ_APP_ID, activity).shareToQzone(activity, params, new BaseIUiListener());
    }
}
