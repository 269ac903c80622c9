package com.tohsoft.lib;

import android.app.Activity;

/**
 * Plain stand-in for the maker's ad and prompt library (not served): it never shows its own rate or
 * exit prompt, so the app goes on with its own exit flow.
 */
public class AdsManager {
    private static boolean readyToFinish;

    /** Returns true when a prompt was shown; the stand-in shows none. */
    public static boolean showPromptDialog(Activity activity, int type, String feedbackEmail, String appName) {
        return false;
    }

    public static boolean isReadyToFinish() {
        return readyToFinish;
    }

    public static void setReadyToFinish(boolean ready) {
        readyToFinish = ready;
    }
}
