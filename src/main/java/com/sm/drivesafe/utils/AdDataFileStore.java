/*
 * Keeps one text file, named by Constants.adDataFileName, in the app's private data directory.
 * readAdData returns its whole content, writeAdData replaces it and deleteAdData removes it. All
 * three build the same path from the Context, so a read after a write sees the new text, and I/O
 * failures are printed rather than thrown.
 */
package com.sm.drivesafe.utils;

import static com.sm.drivesafe.utils.Constants.adDataFileName;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class AdDataFileStore {

    public static String readAdData(Context context) {

        // Stays the result when the file is missing or unreadable, so callers get an empty string
        // instead of an exception.
        String text = "";
        try {
            File file = new File(context.getApplicationInfo().dataDir + "/" + adDataFileName);
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            text = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static void writeAdData(Context context, String adData) {

        try {
            // FileWriter opened without append truncates the file, so each call replaces the
            // earlier data.
            FileWriter fileWriter = new FileWriter(context.getApplicationInfo().dataDir + "/" + adDataFileName);
            fileWriter.write(adData);
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteAdData(Context context) {

        File file = new File(context.getApplicationInfo().dataDir + "/" + adDataFileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
