/*
 * Handles media-button broadcasts. On a key release of the headset hook or the play/pause keys, it
 * sends the app's own "com.mmmen.action.mediabutton" broadcast, limited to this package by
 * setPackage. Presses, other key codes and intents without a KeyEvent are ignored.
 */
package com.pelrotia.publicwelfare.module.bookread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.pelrotia.baselibrary.utils.LogUtils;

/*
    遥控器点击时候调用
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.i("RemoteControlReceiver", "receive media button");

        // Called before any checks, so every broadcast this receiver gets is stopped from reaching
        // lower-priority receivers, including ones it then ignores.
        abortBroadcast();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) return;
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;
        boolean isActionUp = (event.getAction() == KeyEvent.ACTION_UP);
        if (!isActionUp) return;
        int code = event.getKeyCode();
        LogUtils.i("", "receive code " + code);
        // 耳机按键、播放/暂停键时转发广播
        if (code == KeyEvent.KEYCODE_HEADSETHOOK || code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || code == KeyEvent.KEYCODE_MEDIA_PLAY || code == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            Intent pauseIntent = new Intent("com.mmmen.action.mediabutton");
            pauseIntent.setPackage(context.getPackageName());
            context.sendBroadcast(pauseIntent);
            return;
        }
    }

}
