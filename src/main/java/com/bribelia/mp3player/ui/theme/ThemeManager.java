/*
 * Holds a fixed list of four themes and the chosen one, which is stored in the shared preferences
 * as an index into that list. getInstance creates a single instance lazily, without
 * synchronization. Every read goes through getCurrentThemeIndex, which falls back to 0 for a
 * missing or out-of-range stored value.
 */
package com.bribelia.mp3player.ui.theme;

import android.content.Context;

import com.bribelia.mp3player.BaseApplication;
import com.bribelia.mp3player.music.R;
import com.utility.SharedPreference;

import java.util.Arrays;
import java.util.List;

/**
 * The app's themes, and the one chosen, kept in the preferences by its index.
 */
public class ThemeManager {
    private static final String KEY_CURRENT_THEME = "com.tohsoft.music.mp3.mp3playerCURRENT_THEME";
    private static ThemeManager instance;

    /**
     * The list order is what the stored index refers to. Reordering or removing an entry changes
     * which theme a saved index points to.
     */
    private final List<ThemeColors> themes = Arrays.asList(
            new ThemeColors(R.string.theme_blue, R.color.theme_blue_primary, R.color.theme_blue_accent, R.color.theme_blue_primary, R.drawable.bg_item_theme_blue, 24),
            new ThemeColors(R.string.theme_purple, R.color.theme_purple_primary, R.color.theme_purple_accent, R.color.theme_purple_primary, R.drawable.bg_item_theme_purple, 24),
            new ThemeColors(R.string.theme_green, R.color.theme_green_primary, R.color.theme_green_accent, R.color.theme_green_primary, R.drawable.bg_item_theme_green, 24),
            new ThemeColors(R.string.theme_red, R.color.theme_red_primary, R.color.theme_red_accent, R.color.theme_red_primary, R.drawable.bg_item_theme_red, 24));

    public static ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public List<ThemeColors> getThemes() {
        return themes;
    }

    public int getCurrentThemeIndex() {
        int index = SharedPreference.getInt(BaseApplication.getAppContext(), KEY_CURRENT_THEME, 0);
        // For example, a stored 7 with four themes gives index 0, so getCurrentTheme never reads
        // outside the list.
        return index >= 0 && index < themes.size() ? index : 0;
    }

    public ThemeColors getCurrentTheme() {
        return themes.get(getCurrentThemeIndex());
    }

    /**
     * Stores the index without checking it. getCurrentThemeIndex clamps it when it is read.
     */
    public void setCurrentTheme(Context context, int index) {
        SharedPreference.setInt(context, KEY_CURRENT_THEME, index);
    }
}
