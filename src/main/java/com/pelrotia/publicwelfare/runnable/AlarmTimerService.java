package com.pelrotia.publicwelfare.runnable;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * 类描述：AlarmManager定时器服务
 */
public class AlarmTimerService extends Service {

    public static final String ACTION_FILTER = "com.todo.action.alarmtimerservice";
    public static final String ACTION_TIME_EXPIRED = "action_time_expired_for_alarmtimerservice";

    public static final String EXTRA_TODO = "todo";
    public static final String EXTRA_ENTITY = "entity";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ENTITY_URI = "entity_uri";

    public static final String TODO_START_TIMER = "todo_start_timer";
    public static final String TODO_TIMER_EXPIRED = "todo_timer_expired";
    public static final String TODO_STOP_TIMER = "todo_stop_timer";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String todo = intent.getStringExtra(EXTRA_TODO);
            if (TODO_START_TIMER.equals(todo)) {
                startTimer(intent);
            } else if (TODO_STOP_TIMER.equals(todo)) {
                stopTimer(intent);
            } else if (TODO_TIMER_EXPIRED.equals(todo)) {
                handleTimerExpired(intent);
            }
        } catch (Exception e) {

        }

        return super.onStartCommand(intent, flags, startId);
    }

    protected void startTimer(Intent intent) {
        AlarmTimerEntity e = intent
                .getParcelableExtra(EXTRA_ENTITY);
        if (e == null) {
            return;
        }

        Intent alarmIntent = new Intent(this, AlarmTimerService.class);
        alarmIntent.setPackage(getPackageName());
        // The unique action is what tells alarms apart, since PendingIntent matching ignores
        // extras. The request code e.id is the same for every start of one AlarmTimer.
        alarmIntent.setAction(e.timerAction);
        alarmIntent.putExtra(EXTRA_TODO, TODO_TIMER_EXPIRED);
        // The entity is sent as a URI string rather than as a parcel, and handleTimerExpired
        // parses it back.
        alarmIntent.putExtra(EXTRA_ENTITY_URI, e.toUri());
        PendingIntent pendingIntent = PendingIntent.getService(this, e.id,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The trigger uses wall-clock time: a 5000 ms entity fires about 5 seconds from now and
        // wakes the device. Newer Android versions may deliver alarms set this way late.
        long triggerAtTime = System.currentTimeMillis() + e.timeMillis;
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);

    }

    protected void stopTimer(Intent intent) {
        AlarmTimerEntity e = intent
                .getParcelableExtra(EXTRA_ENTITY);
        if (e == null) {
            return;
        }

        // Package, component, action and request code are the same as in startTimer, so cancel
        // matches the scheduled alarm even without its extras.
        Intent alarmIntent = new Intent(this, AlarmTimerService.class);
        alarmIntent.setPackage(getPackageName());
        alarmIntent.setAction(e.timerAction);
        PendingIntent pendingIntent = PendingIntent.getService(this, e.id,
                alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    protected void handleTimerExpired(Intent intent) {
        Log.i("tag", "lih handleTimerExpired");
        AlarmTimerEntity e = null;
        String entityString = intent.getStringExtra(EXTRA_ENTITY_URI);
        if (entityString != null) {
            try {
                Uri uri = Uri.parse(entityString);
                e = AlarmTimerEntity.fromUri(uri);
            } catch (Exception ex) {

            }
        }
        if (e == null) {
            return;
        }

        // setPackage keeps the broadcast inside this app. The rebuilt entity has no listener, and
        // AlarmTimer does not need one because it matches by action.
        Intent broadcastIntent = new Intent(ACTION_TIME_EXPIRED);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra(EXTRA_ENTITY, e);
        sendBroadcast(broadcastIntent);
    }
}
