/*
 * Process-wide holder of one TaskManager, one LocalBundle and three UI and bookshelf flags. The
 * flags are plain fields with getters and setters.
 */
package com.pelrotia.publicwelfare.runnable;

import android.content.Context;

public class Logic {
    private static Logic sInstance;

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static Logic with(Context context) {
        if (sInstance == null) {
            sInstance = new Logic(context);
        }
        return sInstance;
    }

    /**
     * A later with call builds a fresh TaskManager, while tasks built before this call keep the
     * manager they captured.
     */
    public static void destroy() {
        sInstance = null;
    }

    protected Context context;
    private TaskManager taskManager;
    private LocalBundle localBundle;

    private boolean isBookShelfChanged;
    private boolean isBookShelfSynced;

    private boolean isTabBottomHidden;

    private Logic(Context context) {
        this.context = context.getApplicationContext();

        this.taskManager = new TaskManager();
        this.localBundle = new LocalBundle();

        this.isBookShelfChanged = false;
        this.isBookShelfSynced = false;

        this.isTabBottomHidden = false;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    public LocalBundle getLocalBundle() {
        return localBundle;
    }

    public boolean isBookShelfChanged() {
        return isBookShelfChanged;
    }

    public void setBookShelfChanged(boolean isBookShelfChanged) {
        this.isBookShelfChanged = isBookShelfChanged;
    }

    public boolean isBookShelfSynced() {
        return isBookShelfSynced;
    }

    public void setBookShelfSynced(boolean isBookShelfSynced) {
        this.isBookShelfSynced = isBookShelfSynced;
    }

    public boolean isTabBottomHidden() {
        return isTabBottomHidden;
    }

    public void setTabBottomHidden(boolean isTabBottomHidden) {
        this.isTabBottomHidden = isTabBottomHidden;
    }
}
