package com.bribelia.mp3player.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * One shared banner (kept in AdSlots). It tries the given ad unit ids in order until one loads,
 * then shows the banner in the container, if one was given. A banner loaded straight into a
 * container with no listener is the small bottom banner; the others (preloaded with no container,
 * or loaded with a listener) are medium rectangles. Loading with no ids shows the banner already
 * loaded again.
 */
public class AdBannerLoader {
    private final Context context;
    private AdView adView;
    private ViewGroup container;
    private AdListener listener;
    private View.OnClickListener closeListener;
    private String[] ids;
    private int index;
    private boolean large;

    public AdBannerLoader(Context context) {
        this.context = context;
    }

    public AdView getAdView() {
        return adView;
    }

    public void attachTo(ViewGroup container) {
        AdHelper.showBanner(container, adView);
    }

    public AdBannerLoader loadBanner(ViewGroup container, String... ids) {
        return loadBanner(container, null, null, ids);
    }

    /**
     * closeListener gets the click on the banner's close button (medium banners only).
     */
    public AdBannerLoader loadBanner(ViewGroup container, AdListener listener, View.OnClickListener closeListener, String... ids) {
        this.container = container;
        this.listener = listener;
        this.closeListener = closeListener;
        if (ids == null || ids.length == 0) {
            if (adView != null && container != null) {
                AdHelper.showBanner(container, adView, closeListener);
                if (listener != null) listener.onAdLoaded();
            }
            return this;
        }
        this.large = container == null || listener != null || closeListener != null;
        this.ids = ids;
        this.index = 0;
        loadNext();
        return this;
    }

    private void loadNext() {
        AdListener callback = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (container != null) AdHelper.showBanner(container, adView, closeListener);
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                index++;
                if (index < ids.length) {
                    loadNext();
                    return;
                }
                if (container != null) container.setVisibility(View.GONE);
                if (listener != null) listener.onAdFailedToLoad(errorCode);
            }
        };
        adView = large ? AdHelper.createLargeBanner(context, ids[index], callback)
                : AdHelper.createBanner(context, ids[index], callback);
    }
}
