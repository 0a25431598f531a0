/*
 * Sets up a bottom-anchored panel that can be cancelled by touching outside it, and registers
 * itself as the click handler for all six buttons. onClick dismisses first, then maps the clicked
 * view's id to one ShareListener method. The cancel button, or any click when no listener is set,
 * only dismisses.
 */
package com.pelrotia.baselibrary.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.pelrotia.baselibrary.R;

/**
 * 底部弹出的分享面板：微信、朋友圈、微博、QQ、QQ 空间。点一项先关闭面板，再回调 ShareListener；
 * “取消”只关闭。
 */
public class ShareDialog extends APDialog implements View.OnClickListener {
    private ShareListener listener;

    public ShareDialog(Context context) {
        super(context, R.layout.widget_dialog_share, R.style.ActionSheetDialogStyle);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.widget_share_wechat).setOnClickListener(this);
        findViewById(R.id.widget_share_friends).setOnClickListener(this);
        findViewById(R.id.widget_share_weibo).setOnClickListener(this);
        findViewById(R.id.widget_share_qq).setOnClickListener(this);
        findViewById(R.id.widget_share_qzone).setOnClickListener(this);
        findViewById(R.id.widget_share_cancel).setOnClickListener(this);
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the null check, so every button closes the panel.
        dismiss();
        if (listener == null) {
            return;
        }
        // The cancel id matches no branch, so it does nothing beyond the dismissal above.
        int id = v.getId();
        if (id == R.id.widget_share_wechat) {
            listener.shareToWechat();
        } else if (id == R.id.widget_share_friends) {
            listener.shareToFriends();
        } else if (id == R.id.widget_share_weibo) {
            listener.shareToWeibo();
        } else if (id == R.id.widget_share_qq) {
            listener.shareToQQ();
        } else if (id == R.id.widget_share_qzone) {
            listener.shareToQzone();
        }
    }

    /**
     * Each method runs after the panel has already been dismissed.
     */
    public interface ShareListener {
        void shareToWechat();

        void shareToFriends();

        void shareToWeibo();

        void shareToQQ();

        void shareToQzone();
    }
}
