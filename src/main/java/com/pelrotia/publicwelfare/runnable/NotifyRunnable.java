/*
 * Task that only waits half a second, so its finish report reaches TaskManager listeners after a
 * short delay with the event name attached.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;

public class NotifyRunnable extends GuardRunnable {
    public static final String TYPE_NOTIFY = "type_notify";

    public String event;

    public NotifyRunnable(Context context, String event) {
        super(context);
        this.event = event;
    }

    @Override
    public void guardRun() {
        try {
            // An interrupt ends the wait early, and the task still finishes and reports.
            Thread.sleep(500);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public String getType() {
        return TYPE_NOTIFY;
    }
}
