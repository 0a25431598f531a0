/*
 * Keeps the list of running GuardRunnable tasks and the listeners told when they finish. put and
 * putOnExecutor list a task and hand it to an executor, and run later calls notifyTaskFinished,
 * which tells each listener and then removes and detaches the task. Every method is synchronized
 * on the manager, so listener callbacks run while its lock is held.
 */
package com.pelrotia.publicwelfare.runnable;

import android.text.TextUtils;

import com.pelrotia.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class TaskManager {
    public interface OnTaskListener {
        public void onTaskFinished(GuardRunnable task);
        public void onTaskEvent(GuardRunnable task, Object data);
    }

    private List<GuardRunnable> taskList;
    private List<OnTaskListener> listenerList;

    public TaskManager() {
        taskList = new ArrayList<GuardRunnable>();
        listenerList = new ArrayList<OnTaskListener>();
    }

    synchronized public void put(GuardRunnable task) {
        // The same task object is never listed or executed twice.
        if (!taskList.contains(task)) {
            taskList.add(task);
            try {
                // The pool's own execute drops a rejection unseen, so its executor is called.
                APThreadPool.getTaskInstance().getExecutor().execute(task);
            } catch (Exception e) {
                LogUtils.x(e);
                // A rejected task never runs, so it is not kept listed.
                taskList.remove(task);
            }
        }
    }

    /**
     * Same as put, but runs the task on the caller's executor instead of the shared pool.
     */
    synchronized public void putOnExecutor(GuardRunnable task, Executor executor) {
        if (!taskList.contains(task)) {
            taskList.add(task);
            try {
                executor.execute(task);
            } catch (Exception e) {
                LogUtils.x(e);
                // A rejected task never runs, so it is not kept listed.
                taskList.remove(task);
            }
        }
    }
    /**
     * Detaches before removing, so a task removed early does not report finishing when its run
     * ends.
     */
    synchronized public void remove(GuardRunnable task) {
        task.detachFromTaskManager();
        taskList.remove(task);
    }

    /**
     * Returns the live list itself, not a copy.
     */
    synchronized public List<GuardRunnable> getTaskList() {
        return taskList;
    }

    /**
     * Returns null for an empty type; otherwise a new list of matching tasks that later changes to
     * the manager do not affect.
     */
    synchronized public List<GuardRunnable> getTaskListByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        List<GuardRunnable> taskList = new ArrayList<GuardRunnable>();

        for (int i = 0; i < this.taskList.size(); i++) {
            if (type.equals(this.taskList.get(i).getType()))
                taskList.add(this.taskList.get(i));
        }

        return taskList;
    }

    synchronized public void registerListener(OnTaskListener listener) {
        if (!listenerList.contains(listener)) {
            listenerList.add(listener);
        }
    }

    synchronized public void unregisterListener(OnTaskListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Listeners are called before removal, so during the callback the task is still in the list
     * and getTaskListByType still returns it.
     */
    synchronized public void notifyTaskFinished(GuardRunnable runnable) {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onTaskFinished(runnable);
        }
        remove(runnable);
    }

    synchronized public void notifyTaskEvent(GuardRunnable runnable, Object data) {
        for (int i = 0; i < listenerList.size(); i++) {
            listenerList.get(i).onTaskEvent(runnable, data);
        }
    }
}
