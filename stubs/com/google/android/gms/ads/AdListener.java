package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads listener, told that no ad loads. The stand-in ads only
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
