package com.sm.drivesafe.utils.rx;

import io.reactivex.Scheduler;

/**
 * Schedulers handed to the screens' observables.
 */
public interface SchedulerProvider {

    /**
     * The scheduler results are observed on, the one views may be touched from.
     */
    Scheduler ui();
}
