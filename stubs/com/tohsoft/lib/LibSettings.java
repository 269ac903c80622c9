package com.tohsoft.lib;

/**
 * Plain stand-in for the settings that the maker's ad and prompt library reads (not served): it
 * keeps the language that the app hands it.
 */
public class LibSettings {
    private static LibSettings current;

    private final String language;

    public LibSettings(String language) {
        this.language = language;
    }

    public static void apply(LibSettings settings) {
        current = settings;
    }
}
