/*
 * JUnit rule that routes RxJava's new-thread scheduler to the trampoline for each test and removes
 * the hook afterwards.
 */
package com.sm.drivesafe;

import org.junit.rules.ExternalResource;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The list screens load on a new thread straight into the list their adapter shows; running those
 * loads in step with the test keeps the list from changing under a layout pass of the test.
 */
public class RxInStep extends ExternalResource {
    @Override
    protected void before() {
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @Override
    protected void after() {
        // reset clears every RxJava hook, not only the new-thread one.
        RxJavaPlugins.reset();
    }
}
