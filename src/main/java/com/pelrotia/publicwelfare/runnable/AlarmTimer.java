/*
 * Runs a one-shot timer for an activity by asking AlarmTimerService to set a system alarm and, if
 * openShortTimer was called, also posting a delayed Handler message. The constructor takes a
 * process-wide unique id and registers a receiver for the service's expiry broadcast. startTimer
 * records an AlarmTimerEntity, cancel sends a stop request, and destroy cancels and unregisters.
 * Both the broadcast and the handler end in handleTimeExpired, which clears the entity, so the
 * listener runs at most once per start.
 */
package com.pelrotia.publicwelfare.runnable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 类描述：AlarmManager定时器
 */
public class AlarmTimer {
    public static interface OnTimeExpiredListener {
        void onTimeExpired();
    }

    private static final int MSG_TIME_EXPIRED = 10001;

    private static final String TIMER_ACTION_FORMAT =
            "alarm_timer_spec_id%d_ts%s_td%s_action";

    Activity activity;
    AlarmTimerEntity timerEntity;
    int timerFactoryId;
    boolean openShortTimer;

    private static TimerFactory timerFactory = new TimerFactory();

    public static class TimerFactory {
        /**
         * Ids start at 555000 and go up by one for each AlarmTimer. The factory is static, so each
         * instance in the process gets its own id, which is used as the alarm's request code.
         */
        public static final int TIMER_FACTORY_ID_OFFSET = 555000;
        AtomicInteger ai = new AtomicInteger();

        public TimerFactory() {

        }

        public int getTimerIdAndIncrement() {
            return Math.abs(ai.getAndIncrement())
                    + TIMER_FACTORY_ID_OFFSET;
        }
    }

    public AlarmTimer(Activity activity) {
        this.activity = activity;
        timerFactoryId = timerFactory.getTimerIdAndIncrement();
        timerEntity = null;

        // The registration lasts until destroy, which should be called before the activity ends.
        activity.registerReceiver(timerReceiver,
                new IntentFilter(AlarmTimerService.ACTION_TIME_EXPIRED));

        openShortTimer = false;

    }

    public void openShortTimer() {
        openShortTimer = true;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_EXPIRED) {
                handleTimeExpired();
            }
        }
    };

    public void startTimer(long timeMillis, OnTimeExpiredListener listener) {
        String timerAction = genTimerAction(timeMillis);
        timerEntity = new AlarmTimerEntity(timerFactoryId,
                timeMillis, timerAction, listener);

        Intent intent = new Intent(activity, AlarmTimerService.class);
        intent.setPackage(activity.getPackageName());
        intent.putExtra(AlarmTimerService.EXTRA_TODO,
                AlarmTimerService.TODO_START_TIMER);
        intent.putExtra(AlarmTimerService.EXTRA_ENTITY,
                timerEntity);
        activity.startService(intent);

        // Drops any handler message left from an earlier start, so that it cannot fire for the new
        // timer.
        handler.removeMessages(MSG_TIME_EXPIRED);
        // Without openShortTimer, the listener waits for the system alarm's broadcast alone.
        if (openShortTimer) {
            handler.sendEmptyMessageDelayed(MSG_TIME_EXPIRED, timeMillis);
        }
    }

    public void cancel() {
        if (timerEntity != null) {
            Intent intent = new Intent(activity, AlarmTimerService.class);
            intent.setPackage(activity.getPackageName());
            intent.putExtra(AlarmTimerService.EXTRA_TODO,
                    AlarmTimerService.TODO_STOP_TIMER);
            intent.putExtra(AlarmTimerService.EXTRA_ENTITY,
                    timerEntity);
            activity.startService(intent);

            handler.removeMessages(MSG_TIME_EXPIRED);

            timerEntity = null;
        }
    }

    /**
     * A finishing activity still clears the entity but skips the listener.
     */
    private synchronized void handleTimeExpired() {
        if (activity.isFinishing()) {
            timerEntity = null;
            return;
        }

        if (timerEntity != null) {
            if (timerEntity.listener != null) {
                timerEntity.listener.onTimeExpired();
            }
            timerEntity = null;
        }
    }

    public void destroy() {
        cancel();
        if (timerReceiver != null) {
            activity.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
    }

    @SuppressLint("DefaultLocale")
    private String genTimerAction(long timeMillis) {
        long nowTimeMillis = System.currentTimeMillis();
        String str = String.format(TIMER_ACTION_FORMAT,
                timerFactoryId, Long.toString(nowTimeMillis),
                Long.toString(timeMillis));
        return str;
    }

    private BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AlarmTimerService.ACTION_TIME_EXPIRED
                    .equals(intent.getAction())) {
                AlarmTimerEntity e = intent
                        .getParcelableExtra(AlarmTimerService.EXTRA_ENTITY);
                // Matching on the action string keeps broadcasts for other timers, and for this
                // timer's earlier starts, from firing the listener.
                if (timerEntity != null && timerEntity.entityEquals(e)) {
                    handleTimeExpired();
                }
            }
        }
    };

}
