package com.bribelia.mp3player.pservices.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Player options kept in the default shared preferences.
 */
public class PlayerSettings {
    public static final String GAPLESS_PLAYBACK = "gapless_playback";
    private static PlayerSettings instance;
    private final SharedPreferences preferences;

    private PlayerSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized PlayerSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * When on, the next song is prepared ahead and chained to the current one.
     */
    public boolean isGaplessPlayback() {
        return preferences.getBoolean(GAPLESS_PLAYBACK, false);
    }
}
