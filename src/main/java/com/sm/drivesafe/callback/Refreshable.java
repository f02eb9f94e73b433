/*
 * A one-method callback that lets other code ask a screen to redraw the parts that depend on
 * consent.
 */
package com.sm.drivesafe.callback;

/**
 * Asks a screen to reload what depends on the ad consent, for example after the consent dialog.
 */
public interface Refreshable {

    void refresh();
}
