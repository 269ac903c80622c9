package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads request: it holds nothing, as no ad is ever fetched.
 */
public class AdRequest {
    /** The error code that the stand-in ads report: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
