package com.alnonix.lmiotappv4.util.rx;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * Schedulers the screens name: io work off the main thread.
 */
public class AppSchedulers {

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }
}
