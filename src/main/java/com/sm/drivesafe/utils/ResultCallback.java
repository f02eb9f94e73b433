/*
 * An abstract class rather than an interface, so callers pass subclasses or anonymous classes
 * instead of lambdas.
 */
package com.sm.drivesafe.utils;

/**
 * A two-way result callback with no payload. Subclasses must implement both branches.
 */
public abstract class ResultCallback {

    public abstract void onSuccess();

    public abstract void onFailure();
}
