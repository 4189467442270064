/*
 * Connects the native ad service to a Unity game. It uses UnityPlayer.currentActivity both as the
 * activity and as the source of the ad container. It registers itself as the service's callback
 * and turns each ad event into JSON with MaxNativeAdsUtils.adEventToJson. The JSON goes to the
 * Unity-side callback's onEvent.
 */
package io.voodoo.nativeads.unityplugin;

import android.view.ViewGroup;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.unity3d.player.UnityPlayer;

import io.voodoo.nativeads.sdk.service.MaxNativeAdCallback;
import io.voodoo.nativeads.sdk.service.MaxNativeAdViewFormat;
import io.voodoo.nativeads.sdk.service.MaxNativeAdViewOptions;
import io.voodoo.nativeads.sdk.service.MaxNativeAds;

public class MaxNativeAdsUnityManager implements MaxNativeAdCallback {
    /**
     * Null until initialize runs; any event that arrives before then throws NullPointerException.
     */
    private MaxNativeAdsUnityCallback unityCallback;

    public MaxNativeAdsUnityManager() {
    }

    /**
     * The Unity callback is stored before the service is initialized, so events raised by the new
     * manager find it set.
     */
    public void initialize(String adUnitId, MaxNativeAdsUnityCallback unityCallback) {
        this.unityCallback = unityCallback;
        MaxNativeAds.initialize(UnityPlayer.currentActivity, adUnitId, this);
    }

    public void loadAd() {
        MaxNativeAds.loadAd();
    }

    public boolean isAdReadyToShow() {
        return MaxNativeAds.isAdReadyToShow();
    }

    public void showAd(String templateName, float x, float y, float width, float height) {
        showAd(new MaxNativeAdViewOptions(templateNameToFormat(templateName), x, y, width, height, 0, 0, 0, 0, 0, 0));
    }

    /**
     * The view keeps its layout's own size, at the container's top left corner.
     */
    public void showAd(String templateName) {
        showAd(templateName, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showAd(MaxNativeAdViewOptions options) {
        if (!isAdReadyToShow()) {
            onNativeAdShowFailed("No native ad is ready to show");
            return;
        }
        MaxNativeAds.showAd(getAdContainer(), options);
    }

    /**
     * "square" selects the square template and any other name the rectangle one.
     */
    private static MaxNativeAdViewFormat templateNameToFormat(String templateName) {
        return "square".equalsIgnoreCase(templateName)
                ? MaxNativeAdViewFormat.SQUARE_FORMAT : MaxNativeAdViewFormat.RECTANGLE_FORMAT;
    }

    public void hideAd() {
        MaxNativeAds.hideAd(getAdContainer());
    }

    private ViewGroup getAdContainer() {
        // The activity's content root is used as the container that hideAd removes the ad view
        // from.
        return UnityPlayer.currentActivity.findViewById(android.R.id.content);
    }

    public void setCustomData(String customData) {
        MaxNativeAds.setCustomData(customData);
    }

    @Override
    public void onNativeAdLoaded(MaxAd ad) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdLoaded", ad));
    }

    @Override
    public void onNativeAdShown(MaxAd ad) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdShown", ad));
    }

    @Override
    public void onNativeAdHidden(MaxAd ad) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdHidden", ad));
    }

    @Override
    public void onNativeAdClicked(MaxAd ad) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdClicked", ad));
    }

    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdLoadFailed", maxError));
    }

    @Override
    public void onNativeAdRevenuePaid(MaxAd maxAd) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdRevenuePaid", maxAd));
    }

    /**
     * Wraps a plain message in a MaxErrorImpl so show failures use the same JSON shape as load
     * failures.
     */
    public void onNativeAdShowFailed(String error) {
        unityCallback.onEvent(MaxNativeAdsUtils.adEventToJson("onNativeAdShowFailed", new MaxErrorImpl(error)));
    }
}
