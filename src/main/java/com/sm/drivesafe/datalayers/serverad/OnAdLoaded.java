/*
 * A single-method callback that reports how a server ad load ended.
 */
package com.sm.drivesafe.datalayers.serverad;

/**
 * Result of loading the server ads: true when ads were stored, false otherwise.
 */
public interface OnAdLoaded {

    void adLoad(boolean loaded);
}
