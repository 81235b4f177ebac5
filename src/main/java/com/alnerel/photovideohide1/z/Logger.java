/*
 * Forwards the app's log calls to android.util.Log: log and debug both write at debug level, and
 * info and verbose write at their own levels. logException writes at error level under the fixed
 * tag "Logger", with the exception's text and its stack trace.
 */
package com.alnerel.photovideohide1.z;

import android.util.Log;

/** Thin wrapper over android.util.Log used across the app. */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
