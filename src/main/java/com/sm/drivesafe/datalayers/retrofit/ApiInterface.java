/*
 * Retrofit service contract whose implementation RetrofitProvider builds. Each method returns a
 * Call that the caller enqueues or executes, and Gson converts the JSON bodies to and from the
 * common module's model types.
 */
package com.sm.drivesafe.datalayers.retrofit;

import com.common.module.model.AdDataResponse;
import com.common.module.model.Consent;
import com.common.module.model.ConsentResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls of the consent server (consent texts, the user's choice) and of the ad server.
 */
public interface ApiInterface {

    /**
     * The request holds "appName" and "accountName".
     */
    @POST("consent")
    Call<Consent> getConsent(@Body HashMap<String, Object> request);

    /**
     * The request holds "button", "packageName" and "accountName".
     */
    @POST("consent/selection")
    Call<ConsentResponse> postSelection(@Body HashMap<String, Object> request);

    /**
     * Sends a GET to the ads path with the key as the appKey query parameter, so one service
     * serves any app key.
     */
    @GET("ads")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query("appKey") String appKey);
}
