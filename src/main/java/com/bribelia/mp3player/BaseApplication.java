package com.bribelia.mp3player;

import android.app.Application;
import android.content.Context;

/**
 * The application class named by the manifest.
 */
public class BaseApplication extends Application {
    /** While true, the widgets' refresh ticks draw nothing. */
    public static boolean widgetRefreshPaused;

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /** The application context, for classes that are reached without one (DataManager). */
    public static Context getAppContext() {
        return appContext;
    }
}
