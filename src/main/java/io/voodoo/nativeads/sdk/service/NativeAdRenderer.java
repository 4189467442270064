/*
 * Does the view work for one display of the loaded ad, in this order: create the styled view,
 * render the ad into it, attach it to the container, then record it as the manager's shownView so
 * hideAd can later remove it.
 */
package io.voodoo.nativeads.sdk.service;

import android.view.ViewGroup;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

// Builds the ad view, renders the loaded ad into it and attaches it to the container.
class NativeAdRenderer implements Runnable {
    final MaxNativeAdManager manager;
    final ViewGroup adContainer;
    final MaxNativeAdViewOptions viewOptions;

    NativeAdRenderer(MaxNativeAdManager manager, ViewGroup adContainer, MaxNativeAdViewOptions viewOptions) {
        this.manager = manager;
        this.adContainer = adContainer;
        this.viewOptions = viewOptions;
    }

    /**
     * Adding a view touches the view hierarchy, so this should run on the container's UI thread.
     */
    @Override
    public void run() {
        MaxNativeAdView maxNativeAdView = manager.createNativeAdView(adContainer, viewOptions);
        manager.nativeAdLoader.render(maxNativeAdView, manager.loadedAd);
        adContainer.addView(maxNativeAdView);
        manager.shownView = maxNativeAdView;
    }
}
