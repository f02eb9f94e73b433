/*
 * Thin static wrappers: log writes at info level and debug writes at debug level, both under the
 * caller's tag.
 */
package com.sm.drivesafe.utils.log;

import android.util.Log;

/**
 * The app's log calls, written to the platform log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
