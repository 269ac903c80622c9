package com.bribelia.mp3player;

/**
 * Build flags of the app.
 */
public class AppConfig {
    /** Banners and interstitials are shown. */
    public static boolean adsEnabled = true;
    /** Ads are requested with test ids for this device. */
    public static boolean testAds = false;
    /** Interstitials are shown without waiting an hour since the last one. */
    public static boolean ignoreAdInterval = false;
    /** The player screen does not follow the soft keyboard. */
    public static boolean keyboardListenerDisabled = false;
    /** The paid version: a purchase check, false in this build and switched on by nothing. */
    public static final boolean isProVersion = false;
}
