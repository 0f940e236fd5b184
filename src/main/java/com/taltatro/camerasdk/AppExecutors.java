/*
 * Keeps three executors: one background thread, a fixed pool of three threads, and one that posts
 * work to the Android main looper. Several accessors are aliases. getNetworkExecutor, getNetworkIO
 * and workerThread return the same pool, and getDiskIoExecutor and nativeExecutor return the same
 * single thread. Instances come from the package-private no-argument constructor, which CameraSdk
 * calls lazily.
 */
package com.taltatro.camerasdk;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {


    /**
     * Has one thread, so tasks run one at a time in the order they were submitted.
     */
    private final Executor diskIoExecutor;

    /**
     * Up to three tasks run here at once, with no ordering between them.
     */
    private final Executor networkExecutor;

    private final Executor mainThread;

    // 第二个参数未保存
    private AppExecutors(Executor diskIoExecutor, Executor networkExecutor, Executor mainThread) {
        this.diskIoExecutor = diskIoExecutor;
        this.networkExecutor = networkExecutor;
        this.mainThread = mainThread;
    }

    public Executor getDiskIoExecutor() {
        return diskIoExecutor;
    }

    public Executor getNetworkExecutor() {
        return networkExecutor;
    }

    public Executor getNetworkIO() {
        return networkExecutor;
    }

    /** Background work (decoding, files) on the network pool. */
    public Executor workerThread() {
        return networkExecutor;
    }

    /** NativeCaller calls: the single disk thread keeps them in the order they were made. */
    public Executor nativeExecutor() {
        return diskIoExecutor;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public Executor getMainThread() {
        return mainThread;
    }

    /**
     * This constructor is package-private, so code outside the package reaches the executors
     * through CameraSdk.
     */
    AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    /**
     * Handler.post queues the task on the main looper, so it runs later even when execute is
     * called from the main thread itself.
     */
    private static class MainThreadExecutor implements Executor {

        // Handler是运行在主线程中的
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        // 将command投递到主线程执行
        @Override
        public void execute(@NonNull Runnable command) {
            mainThreadHandler.post(command);
        }
    }
}
