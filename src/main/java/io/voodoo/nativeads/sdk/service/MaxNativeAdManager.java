/*
 * Wraps an AppLovin MAX native ad loader for one ad unit and reports its events to a
 * MaxNativeAdCallback. The constructor registers an inner listener for load-failure and click
 * events, and registers this object for revenue events. Two flags track whether an ad is ready and
 * whether it is shown, and hideAd uses them. createNativeAdView builds and styles the view from
 * MaxNativeAdViewOptions. NativeAdRenderer renders into that view using the loader and loadedAd
 * fields here, then records the view in shownView.
 */
package io.voodoo.nativeads.sdk.service;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import io.voodoo.nativeads.sdk.R;

class MaxNativeAdManager implements MaxAdRevenueListener {
    /**
     * Package-visible so NativeAdRenderer can call render on it.
     */
    MaxNativeAdLoader nativeAdLoader;
    /**
     * The ad that NativeAdRenderer renders and hideAd reports, starting as null; hideAd skips its
     * callback while this is null.
     */
    MaxAd loadedAd = null;
    /**
     * The view currently attached to the container; NativeAdRenderer sets it and the runnable
     * posted by hideAd clears it.
     */
    MaxNativeAdView shownView = null;

    private boolean isReadyToShow = false;
    private boolean isAdShown = false;
    private MaxNativeAdCallback callback;

    /**
     * Keeps callers from building a manager with no loader or callback.
     */
    private MaxNativeAdManager() {

    }

    /**
     * The callback must be non-null, because every forwarding handler calls it without a check.
     */
    public MaxNativeAdManager(Activity activity, String adUnitId, MaxNativeAdCallback callback) {
        this.callback = callback;
        nativeAdLoader = new MaxNativeAdLoader(adUnitId, activity);
        nativeAdLoader.setNativeAdListener(new NativeAdListener());
        nativeAdLoader.setRevenueListener(this);

    }

    void loadAd() {
        nativeAdLoader.loadAd();
    }

    boolean isAdReadyToShow() {
        return isReadyToShow;
    }

    private boolean isAdShown() {
        return isAdShown;
    }

    void showAd(ViewGroup adContainer, MaxNativeAdViewOptions options) {
        adContainer.post(new NativeAdRenderer(this, adContainer, options));
        isAdShown = true;
        callback.onNativeAdShown(loadedAd);
    }

    /**
     * Does nothing unless an ad is shown. Both flags drop at once, so isAdReadyToShow returns
     * false straight away, even though the view leaves the screen later.
     */
    void hideAd(ViewGroup adContainer) {
        if (!isAdShown()) {
            return;
        }
        isReadyToShow = false;
        isAdShown = false;

        // Posting runs the removal later on the thread that owns the container. The hidden
        // callback below therefore fires before the view is actually removed.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                if (shownView != null) {
                    adContainer.removeView(shownView);
                    shownView = null;
                }
            }
        });
        if (loadedAd != null) {
            callback.onNativeAdHidden(loadedAd);
        }
    }

    /**
     * Width and height are floats truncated to int pixels, so 320.7 becomes 320. Each colour is
     * applied only when its int value is not zero, so a value of 0 leaves the layout's own colour.
     */
    final MaxNativeAdView createNativeAdView(ViewGroup adContainer, MaxNativeAdViewOptions viewOptions) {
        MaxNativeAdView view = new MaxNativeAdView(adFormatToMaxNativeAdViewBinder(viewOptions.getAdViewFormat()), adContainer.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams((int) viewOptions.getWidth(), (int) viewOptions.getHeight()));
        view.setX(viewOptions.getX());
        view.setY(viewOptions.getY());

        if (viewOptions.getBackgroundColor() != 0) {
            view.setBackgroundColor(viewOptions.getBackgroundColor());
        }

        if (viewOptions.getTitleColor() != 0) {
            ((TextView) view.findViewById(R.id.title_text_view)).setTextColor(viewOptions.getTitleColor());
        }

        if (viewOptions.getBodyColor() != 0) {
            ((TextView) view.findViewById(R.id.body_text_view)).setTextColor(viewOptions.getBodyColor());
        }

        if (viewOptions.getAdvertiserColor() != 0) {
            ((TextView) view.findViewById(R.id.advertiser_textView)).setTextColor(viewOptions.getAdvertiserColor());
        }

        if (viewOptions.getButtonBackgroundColor() != 0) {
            ((Button) view.findViewById(R.id.cta_button)).setBackgroundTintList(ColorStateList.valueOf(viewOptions.getButtonBackgroundColor()));
        }

        if (viewOptions.getButtonTextColor() != 0) {
            ((Button) view.findViewById(R.id.cta_button)).setTextColor(viewOptions.getButtonTextColor());
        }

        return view;
    }

    /**
     * SQUARE_FORMAT selects the square layout and any other value selects the rectangle layout.
     * Both bind the same view IDs, so the findViewById lookups in createNativeAdView work for
     * either layout. A null format throws NullPointerException at the switch.
     */
    private MaxNativeAdViewBinder adFormatToMaxNativeAdViewBinder(MaxNativeAdViewFormat viewFormat) {
        switch (viewFormat) {
            case SQUARE_FORMAT:
                return new MaxNativeAdViewBinder.Builder(R.layout.view_native_ad_square)
                        .setTitleTextViewId(R.id.title_text_view)
                        .setBodyTextViewId(R.id.body_text_view)
                        .setAdvertiserTextViewId(R.id.advertiser_textView)
                        .setMediaContentViewGroupId(R.id.media_view_container)
                        .setCallToActionButtonId(R.id.cta_button)
                        .build();
            default: return new MaxNativeAdViewBinder.Builder(R.layout.view_native_ad_rectangle)
                        .setTitleTextViewId(R.id.title_text_view)
                        .setBodyTextViewId(R.id.body_text_view)
                        .setAdvertiserTextViewId(R.id.advertiser_textView)
                        .setMediaContentViewGroupId(R.id.media_view_container)
                        .setCallToActionButtonId(R.id.cta_button)
                        .build();
        }
    }

    /**
     * The loader is only null on an object made by the private constructor.
     */
    public void setCustomData(String customData) {
        if (nativeAdLoader != null) {
            nativeAdLoader.setCustomData(customData);
        }
    }

    /**
     * Revenue events come straight from the loader and pass to the callback unchanged.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        callback.onNativeAdRevenuePaid(ad);
    }

    /**
     * A non-static inner class, so it can reach this manager's callback.
     */
    private class NativeAdListener extends MaxNativeAdListener {

        @Override
        public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
            loadedAd = ad;
            isReadyToShow = true;
            callback.onNativeAdLoaded(ad);
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
            callback.onNativeAdLoadFailed(adUnitId, maxError);
        }

        @Override
        public void onNativeAdClicked(MaxAd ad) {
            callback.onNativeAdClicked(ad);
        }
    }
}
