package com.quanelin.android.health.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <code>ThreadUtil</code>
 */

public class ThreadUtil {

    /**
     * Basic thread configuration
     */
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core threads are one less than the cores, held between 2 and 4: 1 core gives 2, 4 cores give
     * 3, 8 cores give 4.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * For example 4 cores allow up to 9 threads.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Numbered names keep pool threads apart in traces, starting at "ThreadUtil #1".
            return new Thread(r, "ThreadUtil #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Extra threads beyond the core count start only once these 128 slots are full; a task
     * arriving when the queue and the pool are both full is rejected with an exception.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);

    private static Executor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
            TimeUnit.SECONDS, workQueue, threadFactory);

    /**
     * Bound to the main looper, so posted tasks run on the UI thread whatever thread calls in.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Execute a runnable in thread pool, don't care about when it will be executed.
     *
     * @param task The runnable will be executed.
     */
    public static void executeOnThreadPool(Runnable task) {
        threadPool.execute(task);
    }

    /**
     * Execute a runnable on UI thread.
     *
     * @param task The runnable will be executed.
     */
    public static void runOnMainThread(Runnable task) {
        // Always queued, even from the main thread, so the task runs after the current message and
        // not inline.
        mainHandler.post(task);
    }
}
