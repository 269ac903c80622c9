package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads listener (ads are not rebuilt). The stand-in ads only
 * ever call onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
