/*
 * Creates Google Mobile Ads banner, medium-rectangle and interstitial ads, and places banners into
 * host containers. Each create method swaps in a test unit id and registers the device as a test
 * device when test ads are on, starts loading at once, and returns the object; banners come back
 * hidden. showBanner later moves such a view into a container and makes it visible. Banners held
 * in the shared AdSlots primary or large slots can be wrapped in a scroll view under a close or
 * remove-ads label, whose handlers either hide the container and set adsClosed or open the store
 * page through ShareHelper.
 */
package com.bribelia.mp3player.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.bribelia.mp3player.AppConfig;
import com.bribelia.mp3player.music.R;

public class AdHelper {

    /**
     * Set to true by the close label's handler; nothing in this class reads or resets it.
     */
    public static boolean adsClosed;

    public static AdRequest buildAdRequest(Context context) {
        AdRequest.Builder builder = new AdRequest.Builder();

        // With test ads on, the current device id is added as a test device so requests from it
        // are served test ads.
        if (AppConfig.testAds) {
            builder.addTestDevice(AppUtils.getDeviceId(context));
        }

        return builder.build();
    }

    /**
     * Show Banner inside a view
     */
    public static void showBanner(final ViewGroup bannerContainer, final AdView adView, View.OnClickListener closeOnClick) {
        try {
            // Ads disabled or no view goes to the else branch, which hides the container and its
            // ads-area parent.
            if (AppConfig.adsEnabled && adView != null) {
                adView.setVisibility(View.VISIBLE);
                // A view can have only one parent, so a view still attached elsewhere is detached
                // by clearing its old parent; this also drops any siblings it had there.
                if (adView.getParent() != null) {
                    // Already attached directly to this container, so nothing is rebuilt.
                    if (adView.getParent() == bannerContainer) {
                        return;
                    }
                    // A slot banner whose ancestor three levels up is this container counts as
                    // already placed, and the wrapper is left as is.
                    if ((AdSlots.primaryAd != null && adView == AdSlots.primaryAd.getAdView()
                            || AdSlots.largeBannerAd != null && adView == AdSlots.largeBannerAd.getAdView())
                            && adView.getParent() != null && adView.getParent().getParent() != null
                            && adView.getParent().getParent().getParent() == bannerContainer) {
                        return;
                    }
                    ((ViewGroup) adView.getParent()).removeAllViews();
                }
                bannerContainer.setVisibility(View.VISIBLE);
                // The container's parent is shown only when it is the fl_ads_area frame; other
                // parents are left untouched.
                if (bannerContainer.getParent() != null && ((View) bannerContainer.getParent()).getId() == R.id.fl_ads_area) {
                    ((View) bannerContainer.getParent()).setVisibility(View.VISIBLE);
                }
                bannerContainer.removeAllViews();
                // Precedence groups this as ((close handler or remote flag) and primary slot) or
                // large slot, so the large-slot banner is always wrapped and the primary one only
                // with a handler or the flag. Example: primary banner, null handler, flag 0 gives
                // a plain addView.
                if (((closeOnClick != null) || RemoteConfigManager.getInstance().shouldAskBuyPro())
                        && AdSlots.primaryAd != null
                        && adView == AdSlots.primaryAd.getAdView()
                        || AdSlots.largeBannerAd != null
                        && adView == AdSlots.largeBannerAd.getAdView()) {
                    final ScrollView scrollView = new ScrollView(bannerContainer.getContext());
                    final TextView closeButton = new TextView(bannerContainer.getContext());
                    if (closeOnClick != null) {
                        closeButton.setText(R.string.close_ads);
                        closeButton.setOnClickListener(v -> onCloseAdClicked(bannerContainer, closeOnClick, v));
                    } else {
                        closeButton.setText(R.string.lb_remove_ads);
                        closeButton.setOnClickListener(v -> onRemoveAdsClicked(v));
                    }
                    closeButton.setTextColor(Color.GRAY);
                    closeButton.setGravity(Gravity.RIGHT);
                    closeButton.setTypeface(null, Typeface.BOLD);
                    scrollView.setBackgroundResource(R.drawable.bg_medium_banner);
                    scrollView.addView(adView);
                    bannerContainer.addView(closeButton);
                    // The params come from the container after addView, so the cast holds only for
                    // a LinearLayout container; any other type throws and the catch below leaves
                    // the container half built.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeButton.getLayoutParams();
                    params.setMargins(8, 8, 8, 20);
                    closeButton.setLayoutParams(params);
                    bannerContainer.setPadding(8, 8, 8, 8);
                    bannerContainer.setBackgroundResource(R.drawable.bg_ads);
                    bannerContainer.addView(scrollView);
                } else {
                    bannerContainer.addView(adView);
                }
            } else {
                bannerContainer.setVisibility(View.GONE);
                if (bannerContainer.getParent() != null && ((View) bannerContainer.getParent()).getId() == R.id.fl_ads_area) {
                    ((View) bannerContainer.getParent()).setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Every failure is printed and swallowed; callers get no signal.
            e.printStackTrace();
        }

    }

    /**
     * Records the close, hides the container, then forwards the click to the caller's handler.
     */
    private static void onCloseAdClicked(ViewGroup bannerContainer, View.OnClickListener closeOnClick, View v) {
        adsClosed = true;
        bannerContainer.setVisibility(View.GONE);
        closeOnClick.onClick(v);
    }

    private static void onRemoveAdsClicked(View v) {
        ShareHelper.rateApp(v.getContext());
    }

    /**
     * A null container is ignored; with no close handler, only the large slot, or the primary slot
     * with the remote flag on, gets the remove-ads label.
     */
    public static void showBanner(ViewGroup bannerContainer, AdView adView) {
        if (bannerContainer != null) {
            showBanner(bannerContainer, adView, null);
        }
    }

    /**
     * Create Banner
     */
    public static AdView createBanner(Context context, String bannerId, AdListener callback) {
        if (AppConfig.testAds) {
            bannerId = context.getString(R.string.banner_test_id);
        }

        // Built on the application context, so the view does not reference the caller's context,
        // which may be an activity.
        AdView bannerView = new AdView(context.getApplicationContext());
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(bannerId);
        if (callback != null) {
            bannerView.setAdListener(callback);
        }
        // Starts hidden while loading; showBanner makes it visible when it is placed.
        bannerView.setVisibility(View.GONE);

        bannerView.loadAd(buildAdRequest(context));
        return bannerView;
    }


    public static AdView createLargeBanner(Context context, String adsUnitId, AdListener callback) {
        if (AppConfig.testAds) {
            adsUnitId = context.getString(R.string.banner_test_id);
        }

        AdView bannerView = new AdView(context.getApplicationContext());
        // Medium rectangle, 300x250; otherwise the same steps as createBanner, including the
        // banner test id when test ads are on.
        bannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        bannerView.setAdUnitId(adsUnitId);
        bannerView.setVisibility(View.GONE);

        bannerView.loadAd(buildAdRequest(context));
        if (callback != null) {
            bannerView.setAdListener(callback);
        }

        return bannerView;
    }

    /**
     * Create Interstitial
     */
    public static InterstitialAd createInterstitial(Context context, String interstitialId, AdListener listener) {
        if (AppConfig.testAds) {
            interstitialId = context.getString(R.string.interstitial_test_id);
        }
        InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(interstitialId);
        if (listener != null) {
            interstitialAd.setAdListener(listener);
        }
        // The caller gets the object while it may still be loading.
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }
}
