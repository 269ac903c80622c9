/*
 * Keeps a single DataManager, and with it one database helper, for the current application
 * context.
 */
package com.bribelia.mp3player.data;

import android.content.Context;

import com.bribelia.mp3player.BaseApplication;
import com.bribelia.mp3player.data.local.dao.GreenDAOHelper;

/**
 * Holds the app's database helper for the running application.
 */
public class DataManager {
    private static DataManager instance;
    private final Context context;
    private final GreenDAOHelper dbHelper;

    private DataManager(Context context) {
        this.context = context;
        this.dbHelper = new GreenDAOHelper(context);
    }

    public static synchronized DataManager getInstance() {
        Context context = BaseApplication.getAppContext();
        // A changed application context replaces the instance; the old helper is closed first so
        // its database is not left open.
        if (instance == null || instance.context != context) {
            if (instance != null)
                instance.dbHelper.close();
            instance = new DataManager(context);
        }
        return instance;
    }

    public GreenDAOHelper getDbHelper() {
        return dbHelper;
    }
}
