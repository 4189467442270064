/*
 * The native ad events that MaxNativeAdManager reports to its owner.
 */
package io.voodoo.nativeads.sdk.service;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public interface MaxNativeAdCallback {
    void onNativeAdLoaded(MaxAd ad);

    void onNativeAdShown(MaxAd ad);

    void onNativeAdHidden(MaxAd ad);

    void onNativeAdClicked(MaxAd ad);

    void onNativeAdLoadFailed(String adUnitId, MaxError error);

    void onNativeAdRevenuePaid(MaxAd ad);
}
