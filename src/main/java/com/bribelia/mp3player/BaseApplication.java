package com.bribelia.mp3player;

import android.app.Application;

/**
 * The application class named by the manifest.
 */
public class BaseApplication extends Application {
    /** While true, the widgets' refresh ticks draw nothing. */
    public static boolean widgetRefreshPaused;
}
