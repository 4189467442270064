/*
 * Stand-in for the AppLovin MAX ad service (not rebuilt). loadAd makes an ad from the ad unit id
 * and the custom data and hands it to the listener; an empty ad unit id fails the load. render
 * puts the ad's texts into the views that the binder named, reports a click on the call to action
 * button, and then reports the revenue of the render.
 */
package com.applovin.mediation.nativeAds;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;
    private String customData;

    public MaxNativeAdLoader(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void loadAd() {
        if (adUnitId == null || adUnitId.isEmpty()) {
            nativeAdListener.onNativeAdLoadFailed(adUnitId, new MaxErrorImpl("No ad unit id"));
            return;
        }
        nativeAdListener.onNativeAdLoaded(null, new MaxAd(adUnitId, customData));
    }

    public boolean render(MaxNativeAdView view, final MaxAd ad) {
        MaxNativeAdViewBinder binder = view.binder;
        ((TextView) view.findViewById(binder.titleTextViewId)).setText(ad.getAdUnitId());
        ((TextView) view.findViewById(binder.bodyTextViewId)).setText(ad.getCustomData());
        ((TextView) view.findViewById(binder.advertiserTextViewId)).setText(ad.getNetworkName());
        view.findViewById(binder.callToActionButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAdListener.onNativeAdClicked(ad);
            }
        });
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        return true;
    }
}
