package com.bribelia.mp3player.ui.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tohsoft.lib.LibSettings;
import com.utility.SharedPreference;

import java.util.Locale;

/**
 * The app language: "auto" (the system's) or a key of R.array.key_language_support such as "vi"
 * or "pt-BR". wrapContext applies it to a context's resources and to the default locale.
 */
public class SettingsManager {
    private static final String KEY_LANGUAGE = "com.tohsoft.music.mp3.mp3playerLANGUAGE";
    private final Context context;

    private SettingsManager(Context context) {
        this.context = context;
    }

    /** For strings in the chosen language from a context that may not be wrapped. */
    public static SettingsManager getInstance(Context context) {
        return new SettingsManager(wrapContext(context));
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    private static Locale getLocale(Context context) {
        String language = getLanguage(context);
        if ("auto".equals(language)) {
            return Resources.getSystem().getConfiguration().locale;
        }
        String[] parts = language.split("-");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
    }

    public static Context wrapContext(Context context) {
        Locale locale = getLocale(context);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    /** The settings that the maker's ad and prompt library reads: the app language. */
    public static LibSettings getLibSettings(Context context) {
        return new LibSettings(getLocale(context).getLanguage());
    }
}
