/*
 * Start-up hook for the whole process. Before any activity runs, onCreate passes the application
 * to AppUtils.storeScreenSize, and the static inBackground flag lives here so every screen shares
 * it.
 */
package com.sm.drivesafe.application;

import android.app.Application;

import com.sm.drivesafe.utils.AppUtils;

/**
 * The app's Application. It stores the screen size that every dialog width is made from.
 */
public class BaseApplication extends Application {

    /**
     * Background flag kept by ConsentActivityBase from the started activities.
     */
    public static boolean inBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.storeScreenSize(this);
    }
}
