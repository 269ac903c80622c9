package com.utility;

import android.util.Log;

/**
 * Stand-in for the maker's utility library (not served): debug logging through android.util.Log.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logd(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
