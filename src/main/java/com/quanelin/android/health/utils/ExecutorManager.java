/*
 * Holds shared thread pools for background work as static executors, plus a singleton whose
 * execute method hands runnables to its own fixed pool; executeTask routes AsyncTasks to the fixed
 * task pool.
 */
package com.quanelin.android.health.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <code>ExecutorManager</code>用来执行线程
 */

public class ExecutorManager {

    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Sized at three threads per processor plus two, e.g. 4 processors give 14 threads.
     */
    public static ExecutorService taskExecutor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() * 3 + 2);

    public static ExecutorService cachedExecutor = Executors.newCachedThreadPool();

    @SuppressLint("NewApi")
    public static <T> void executeTask(AsyncTask<T, ?, ?> task, T... args) {
        // executeOnExecutor exists only from SDK 11, so older devices fall back to the task's
        // default execute.
        if (AppUtils.getSdkVersion() >= 11) {
            task.executeOnExecutor(taskExecutor, args);
        } else {
            task.execute(args);
        }
    }

    private static final ExecutorManager INSTANCE = new ExecutorManager();

    private ExecutorService workerExecutor = Executors.newFixedThreadPool(Runtime
                .getRuntime().availableProcessors() * 2);

    private ExecutorManager() {
        cachedExecutor = Executors.newCachedThreadPool();
    }

    public static ExecutorManager getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        workerExecutor.execute(runnable);
    }
}
