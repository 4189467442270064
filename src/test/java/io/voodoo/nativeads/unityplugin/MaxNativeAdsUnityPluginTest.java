package io.voodoo.nativeads.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.voodoo.nativeads.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaxNativeAdsUnityPluginTest {

    @Test
    public void unityGameLoadsShowsAndHidesAnAdAndGetsEachEventAsJson() throws Exception {
        // events::add serves as the callback because MaxNativeAdsUnityCallback has a single
        // method.
        List<String> events = new ArrayList<>();
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);

        // Before initialize these calls produce no event; index 0 of events is later filled by the
        // show below.
        MaxNativeAdsUnityPlugin.loadAd();
        MaxNativeAdsUnityPlugin.showAd("square");
        assertFalse(MaxNativeAdsUnityPlugin.isAdReadyToShow());
        MaxNativeAdsUnityPlugin.initialize("unit-1", events::add);

        // Showing before any load yields onNativeAdShowFailed as the first event.
        MaxNativeAdsUnityPlugin.showAd("square");
        assertEquals("onNativeAdShowFailed", field(events, 0, "name"));

        MaxNativeAdsUnityPlugin.setCustomData("level=3");
        MaxNativeAdsUnityPlugin.loadAd();
        assertEquals("onNativeAdLoaded", field(events, 1, "name"));
        assertEquals("unit-1", field(events, 1, "adUnitId"));
        assertTrue(MaxNativeAdsUnityPlugin.isAdReadyToShow());

        // Position 10, 20 and size 300x300; the view is attached on the main looper, so it only
        // appears after the idle.
        MaxNativeAdsUnityPlugin.showAd("square", 10, 20, 300, 300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
        assertEquals("unit-1", text(R.id.title_text_view));
        assertEquals("level=3", text(R.id.body_text_view));
        assertEquals("onNativeAdShown", field(events, 2, "name"));
        assertEquals("onNativeAdRevenuePaid", field(events, 3, "name"));

        // The click listener was set on the call to action button by render, so clicking it
        // reports onNativeAdClicked.
        UnityPlayer.currentActivity.findViewById(R.id.cta_button).performClick();
        assertEquals("onNativeAdClicked", field(events, 4, "name"));

        // The hidden event arrives at once, but the view is only removed after the main looper is
        // idled.
        MaxNativeAdsUnityPlugin.hideAd();
        assertEquals("onNativeAdHidden", field(events, 5, "name"));
        assertFalse(MaxNativeAdsUnityPlugin.isAdReadyToShow());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, content.getChildCount());
    }

    /**
     * Parses the event at index as JSON and reads one string field; an index past the end throws.
     */
    private static String field(List<String> events, int index, String key) throws Exception {
        return new JSONObject(events.get(index)).getString(key);
    }

    private static String text(int id) {
        return ((TextView) UnityPlayer.currentActivity.findViewById(id)).getText().toString();
    }
}
