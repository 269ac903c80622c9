/*
 * Shared static holders for banner loaders that other code fills and reads.
 */
package com.bribelia.mp3player.utils;

public class AdSlots {
    public static AdBannerLoader bannerAd;

    public static AdBannerLoader largeBannerAd;

    public static AdBannerLoader primaryAd;

    public static AdBannerLoader secondaryAd;
}
