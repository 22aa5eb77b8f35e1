package com.garbevan.devel;

import android.util.Log;

/**
 * The SDK's log. Debug and info lines pass through a LogFilter; warnings and errors always go out.
 */
public class PNLog {
    private static final String TAG = "Garbevan";

    public static void d(LogFilter filter, String message) {
        if (filter.IsEnabled()) {
            Log.d(TAG, "[" + filter + "] " + message);
        }
    }

    public static void i(LogFilter filter, String message) {
        if (filter.IsEnabled()) {
            Log.i(TAG, "[" + filter + "] " + message);
        }
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
