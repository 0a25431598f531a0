/*
 * Wraps a ThreadPoolExecutor that has 5 core threads, up to 100 threads and a 10-slot queue, and
 * hands out shared instances of it. getImageInstance and getTaskInstance each create one pool
 * lazily. getInstanceByTag keeps a separate list keyed by tag, so asking it for TAG_IMAGE yields a
 * different pool from getImageInstance. Callers queue work with execute or submit, can drop
 * waiting tasks with remove or clear, and end a pool with onTermiate.
 */
package com.pelrotia.publicwelfare.runnable;

import android.text.TextUtils;

import com.pelrotia.baselibrary.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class APThreadPool {
    private static final int CORE_SIZE = 5;//核心线程数 池中所保存的线程数
    private static final int MAX_SIZE = 100;//最大线程数 池中允许的最大线程数
    private static final String THREAD_NAME = "task_thread_";
    private static final int KEEP_ALIVE_TIME_SECONDS = 10;
    private ThreadPoolExecutor pool;
    private ThreadFactory factory;
    private BlockingQueue<Runnable> queue;

    public static final String TAG_IMAGE = "tag_image";
    public static final String TAG_TASK = "tag_task";
    private String tag;
    private static APThreadPool sImageInstance;
    private static APThreadPool sTaskInstance;
    private static List<APThreadPool> poolList = new ArrayList<APThreadPool>();

    public static APThreadPool getImageInstance() {
        if (sImageInstance == null) {
            sImageInstance = new APThreadPool(TAG_IMAGE);
        }

        return sImageInstance;
    }

    public static APThreadPool getTaskInstance() {
        if (sTaskInstance == null) {
            sTaskInstance = new APThreadPool(TAG_TASK);
        }

        return sTaskInstance;
    }

    /**
     * An empty or null tag gives null. An unknown tag creates a pool and adds it to the list, so
     * later calls with the same tag return that same pool.
     */
    public static APThreadPool getInstanceByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        APThreadPool pool = null;
        for (int i = 0; i < poolList.size(); i++) {
            if (tag.equals(poolList.get(i).tag)) {
                pool = poolList.get(i);
                break;
            }
        }

        if (pool == null) {
            pool = new APThreadPool(tag);
            poolList.add(pool);
        }

        return pool;
    }

    private APThreadPool(String tag) {
        this.tag = tag;
        //容量为10的阻塞队列
        queue = new LinkedBlockingQueue<Runnable>(10);

        //创建线程工厂
        factory = new ThreadFactory() {
            private final AtomicInteger ai = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Names run task_thread_0, task_thread_1 and so on; each pool has its own counter,
                // so names repeat across pools.
                return new Thread(r, THREAD_NAME + ai.getAndIncrement());
            }
        };

        //创建线程池
        pool = new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, KEEP_ALIVE_TIME_SECONDS, TimeUnit.SECONDS, queue, factory);
    }

    public void execute(Runnable r) {
        // A rejected task, from a full pool or a shut-down one, ends up here and is only logged;
        // submit instead lets the exception reach its caller.
        try {
            pool.execute(r);
        } catch (Exception e) {
            LogUtils.x(e);
        }
    }

    public Executor getExecutor() {
        return pool;
    }

    public Future<?> submit(Runnable r) {
        return pool.submit(r);
    }

    /**
     * Only tasks still waiting in the queue can be removed. A task given to submit is queued
     * wrapped in a FutureTask, so passing the same Runnable here does not find it.
     */
    public void remove(Runnable r) {
        queue.remove(r);
    }

    public void clear() {
        queue.clear();
    }

    /**
     * Waiting tasks are dropped first, so shutdown lets only the running ones finish; later
     * execute calls are rejected and logged.
     */
    public void onTermiate() {
        clear();
        pool.shutdown();
    }
}
