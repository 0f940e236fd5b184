/*
 * Lazily creates one process-wide holder, using double-checked locking, for a ThreadPoolExecutor
 * with exactly one thread.
 */
package com.alnonix.lmiotappv4.util.rx;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SingleExecutor {
    private static SingleExecutor instance;

    private final Executor executor;

    private SingleExecutor() {
        // With one thread, tasks run one at a time in order. Once 50 tasks are waiting,
        // DiscardPolicy drops each new task without throwing, so that task never runs.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(50), new ThreadPoolExecutor.DiscardPolicy());
    }

    public static SingleExecutor getInstance() {
        if (instance == null) {
            synchronized (SingleExecutor.class) {
                if (instance == null) {
                    instance = new SingleExecutor();
                }
            }
        }
        return instance;
    }

    public Executor getExecutor() {
        return executor;
    }
}
