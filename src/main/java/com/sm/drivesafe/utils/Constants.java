/*
 * Holds app-wide mutable static values and preference keys shared by the utilities. These include
 * the screen size the dialogs use for their width and the ad data file name read by
 * AdDataFileStore.
 */
package com.sm.drivesafe.utils;

import android.os.Environment;

import com.common.module.model.Consent;

import java.io.File;
import java.util.ArrayList;

public class Constants {

    public static int screenHeight = 0;
    /**
     * Starts at 0 and is read by the dialog builders each time they size a window.
     */
    public static int screenWidth = 0;
    public static Consent consent = null;
    static String adDataFileName = "adDataFile";
    public static String appDataFileSentKey = "appDataFileSent";
    public static String lastAppVersionKey = "lastAppVersion";
    public static String launchedFromNotifKey = "launchedFromNotif";
    public static String photoBlenderDir = Environment.getExternalStorageDirectory() + File.separator + "Photo Blender";
    public static String photoBlenderImagesDir = photoBlenderDir + File.separator + "Photo Blender Images";
    public static String tempDir = photoBlenderDir + File.separator + ".temp";
    public static String musicPlayerChangedAction = "xyz";
    public static ArrayList<File> selectedFiles = new ArrayList<>();

    public static String selectedTripKey = "SELECTED_TRIP";
}
