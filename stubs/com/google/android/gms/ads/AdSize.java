package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads sizes: names only, as no ad is ever drawn.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
