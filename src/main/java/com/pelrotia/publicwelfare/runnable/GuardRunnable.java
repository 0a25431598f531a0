/*
 * Base for background tasks run by TaskManager. The final run calls the subclass's guardRun, logs
 * anything it throws, marks the task finished, and then reports to the manager unless reporting
 * was switched off or the task was detached. The manager comes from the Logic singleton when the
 * task is built.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;

import com.pelrotia.baselibrary.utils.LogUtils;

public abstract class GuardRunnable implements Runnable {
    protected Context context;
    protected TaskManager manager;

    private boolean isFinish;
    private boolean isStop;
    private boolean noReport;

    public GuardRunnable(Context context) {
        this.context = context.getApplicationContext();
        this.manager = Logic.with(context).getTaskManager();

        this.isFinish = false;
        this.isStop = false;
        this.noReport = false;
    }

    /**
     * After this, run no longer reports finishing, and DownloadFileRunnable no longer looks for
     * duplicates.
     */
    synchronized public void detachFromTaskManager() {
        manager = null;
    }

    public boolean isFinished() {
        return isFinish;
    }

    @Override
    public final void run() {
        try {
            guardRun();
        } catch (Exception e) {
            LogUtils.x(e);
        }
        // Set even when guardRun threw, so a failed task counts as finished.
        isFinish = true;

        if (manager != null && !isNoReport()) {
            manager.notifyTaskFinished(this);
        }
    }

    /**
     * Stopping is cooperative: only a guardRun that polls isStop, as PreloadBookRunnable does,
     * reacts to it.
     */
    synchronized public void stop() {
        this.isStop = true;
    }

    synchronized public boolean isStop() {
        return this.isStop;
    }

    synchronized public void noReport() {
        this.noReport = true;
    }

    synchronized public boolean isNoReport() {
        return this.noReport;
    }

    public abstract void guardRun();

    public abstract String getType();
}
