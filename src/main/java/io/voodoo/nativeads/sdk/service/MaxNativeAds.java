/*
 * Exposes a static facade over a single MaxNativeAdManager. Until initialize is called, the query
 * method returns false and the other calls do nothing.
 */
package io.voodoo.nativeads.sdk.service;

import android.app.Activity;
import android.view.ViewGroup;

public class MaxNativeAds {
    /**
     * Null until initialize runs; shared by every static method below.
     */
    private static MaxNativeAdManager nativeAdsManager = null;

    /**
     * Each call builds a new manager and replaces the previous one without hiding or clearing what
     * the old one showed.
     */
    public static void initialize(Activity activity, String adUnitId, MaxNativeAdCallback callback) {
        nativeAdsManager = new MaxNativeAdManager(activity, adUnitId, callback);
    }

    public static void loadAd() {
        if (nativeAdsManager != null) {
            nativeAdsManager.loadAd();
        }
    }

    public static boolean isAdReadyToShow() {
        if (nativeAdsManager != null) {
            return nativeAdsManager.isAdReadyToShow();
        }
        return false;
    }

    public static void showAd(ViewGroup adContainer, MaxNativeAdViewOptions options) {
        if (nativeAdsManager != null) {
            nativeAdsManager.showAd(adContainer, options);
        }
    }

    public static void hideAd(ViewGroup adContainer) {
        if (nativeAdsManager != null) {
            nativeAdsManager.hideAd(adContainer);
        }
    }

    public static void setCustomData(String customData) {
        if (nativeAdsManager != null) {
            nativeAdsManager.setCustomData(customData);
        }
    }
}
