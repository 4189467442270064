/*
 * Stand-in for the AppLovin MAX ad service (not rebuilt): a loaded ad, made by the stand-in
 * MaxNativeAdLoader from the ad unit id and the custom data it was given.
 */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String customData;

    public MaxAd(String adUnitId, String customData) {
        this.adUnitId = adUnitId;
        this.customData = customData;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCustomData() {
        return customData;
    }

    public String getNetworkName() {
        return "AppLovin MAX stand-in";
    }
}
