/*
 * Builds Retrofit services on demand. Each create call reads its base URL property again, so
 * changing a property affects only the services built after the change.
 */
package com.sm.drivesafe.datalayers.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the services of the consent and ad servers. Their base URLs are the system properties
 * "drivesafe.consent.url" and "drivesafe.ad.url", which default to the local stand-in server
 * (stubs/server).
 */
public class RetrofitProvider {
    private static final String DEFAULT_URL = "http://127.0.0.1:8089/";

    public static <T> T createConsentService(Class<T> service) {
        // Both services fall back to the same loopback address when their property is unset.
        return create(System.getProperty("drivesafe.consent.url", DEFAULT_URL), service);
    }

    public static <T> T createAdService(Class<T> service) {
        return create(System.getProperty("drivesafe.ad.url", DEFAULT_URL), service);
    }

    /**
     * Retrofit rejects a base URL that does not end with a slash, and relative paths such as
     * consent resolve under it.
     */
    private static <T> T create(String baseUrl, Class<T> service) {
        // Callbacks run on the main thread, as Retrofit does on a device, since they touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
