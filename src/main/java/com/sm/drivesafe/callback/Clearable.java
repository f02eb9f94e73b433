/*
 * A one-method callback; the implementer is told when the consent data has arrived.
 */
package com.sm.drivesafe.callback;

/**
 * Called once the consent texts have arrived from the server.
 */
public interface Clearable {

    void onConsentLoaded();
}
