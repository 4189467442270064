package io.voodoo.nativeads.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import io.voodoo.nativeads.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxNativeAdManagerTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own activity, container
     * and event log.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ViewGroup container = new FrameLayout(activity);
    /**
     * Each callback appends a short tag, so the order of events can be compared as one string,
     * such as "failed No ad unit id;".
     */
    private final StringBuilder events = new StringBuilder();
    private final MaxNativeAdCallback callback = new MaxNativeAdCallback() {
        public void onNativeAdLoaded(MaxAd ad) { events.append("loaded;"); }
        public void onNativeAdShown(MaxAd ad) { events.append("shown;"); }
        public void onNativeAdHidden(MaxAd ad) { events.append("hidden;"); }
        public void onNativeAdClicked(MaxAd ad) { events.append("clicked;"); }
        public void onNativeAdLoadFailed(String adUnitId, MaxError error) { events.append("failed ").append(error.getMessage()).append(';'); }
        public void onNativeAdRevenuePaid(MaxAd ad) { events.append("revenue;"); }
    };

    /**
     * A new manager per call; only the format and title colour vary, with a 100x100 view at (0, 0)
     * and every other colour 0.
     */
    private MaxNativeAdView create(MaxNativeAdViewFormat format, int titleColor) {
        MaxNativeAdManager manager = new MaxNativeAdManager(activity, "unit", callback);
        return manager.createNativeAdView(container,
                new MaxNativeAdViewOptions(format, 0, 0, 100, 100, 0, titleColor, 0, 0, 0, 0));
    }

    @Test
    public void formatPicksTheLayout() {
        LinearLayout square = (LinearLayout) create(MaxNativeAdViewFormat.SQUARE_FORMAT, 0).getChildAt(0);
        LinearLayout rectangle = (LinearLayout) create(MaxNativeAdViewFormat.RECTANGLE_FORMAT, 0).getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, square.getOrientation());
        assertEquals(LinearLayout.HORIZONTAL, rectangle.getOrientation());
    }

    @Test
    public void opaqueColoursAreAppliedAndZeroKeepsTheLayoutsOwn() {
        // The title gets the opaque colour passed in, while the body's colour was 0 and keeps the
        // layout's 0xFF222222.
        MaxNativeAdView view = create(MaxNativeAdViewFormat.SQUARE_FORMAT, 0xFF00FF00);
        assertEquals(0xFF00FF00, ((TextView) view.findViewById(R.id.title_text_view)).getCurrentTextColor());
        assertEquals(0xFF222222, ((TextView) view.findViewById(R.id.body_text_view)).getCurrentTextColor());
    }

    @Test
    public void facadeDoesNothingBeforeInitializeAndReportsAFailedLoad() {
        // Before initialize, each call returns without reaching the callback, even showAd with
        // null options.
        MaxNativeAds.loadAd();
        MaxNativeAds.showAd(container, null);
        MaxNativeAds.hideAd(container);
        assertFalse(MaxNativeAds.isAdReadyToShow());
        assertEquals("", events.toString());

        MaxNativeAds.initialize(activity, "", callback);
        MaxNativeAds.loadAd();
        MaxNativeAds.hideAd(container);
        assertFalse(MaxNativeAds.isAdReadyToShow());
        assertEquals("failed No ad unit id;", events.toString());
    }
}
