/*
 * Plays a Unity game's part through MaxNativeAdsUnityPlugin and prints each JSON event plus a
 * description of the ad view shown in the content after every show and hide. It first shows a
 * square ad before loading and then again after loading, and next shows a rectangle placed at 40,
 * 60 with a size of 600x200 after setting custom data.
 */
package io.voodoo.nativeads.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import io.voodoo.nativeads.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example: does the Unity game's part, under Robolectric, and prints what happens. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsExample {

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        // Each event is printed as the JSON string the plug-in hands over.
        MaxNativeAdsUnityPlugin.initialize("example-ad-unit", json -> System.out.println("event " + json));

        // Shown before any load, so this prints the show failure event.
        MaxNativeAdsUnityPlugin.showAd("square");
        MaxNativeAdsUnityPlugin.loadAd();
        MaxNativeAdsUnityPlugin.showAd("square");
        printShownView();
        MaxNativeAdsUnityPlugin.hideAd();
        printShownView();

        MaxNativeAdsUnityPlugin.setCustomData("level=3");
        MaxNativeAdsUnityPlugin.loadAd();
        // The rectangle layout placed at 40, 60 and sized 600x200, carrying the custom data set
        // above.
        MaxNativeAdsUnityPlugin.showAd("rectangle", 40, 60, 600, 200);
        printShownView();
        MaxNativeAdsUnityPlugin.hideAd();
        printShownView();
    }

    private static void printShownView() {
        // Runs the posted add or remove first, so the child count reflects the last show or hide.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        if (content.getChildCount() == 0) {
            System.out.println("no ad view shown");
            return;
        }
        // The last child is the most recently added view, which is the ad view when one is shown.
        View adView = content.getChildAt(content.getChildCount() - 1);
        System.out.println("shown view " + adView.getWidth() + "x" + adView.getHeight()
                + " at " + adView.getX() + "," + adView.getY()
                + ": title '" + text(R.id.title_text_view) + "', body '" + text(R.id.body_text_view)
                + "', advertiser '" + text(R.id.advertiser_textView) + "', button '" + text(R.id.cta_button) + "'");
    }

    private static String text(int id) {
        return ((TextView) UnityPlayer.currentActivity.findViewById(id)).getText().toString();
    }
}
