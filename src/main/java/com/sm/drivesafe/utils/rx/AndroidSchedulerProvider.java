/*
 * Implements SchedulerProvider with RxAndroid's main-thread scheduler, so observers placed on ui()
 * run on the main looper.
 */
package com.sm.drivesafe.utils.rx;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Android's schedulers: ui is the main thread.
 */
public class AndroidSchedulerProvider implements SchedulerProvider {

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }
}
