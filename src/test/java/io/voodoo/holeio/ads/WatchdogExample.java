/*
 * Runs the watchdog scenarios and prints, for each ad, whether it was finished and the two reads
 * of the expiry report. Its static helpers are also imported by InterstitialTimeLimitWatchdogTest.
 * startGame must run first, because showAd pauses and resumes the game that startGame stores;
 * idleSeconds moves Robolectric's clock so that timed work fires without real waiting.
 */
package io.voodoo.holeio.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Example: does the game's part for the watchdog, under Robolectric, and prints what happens. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.voodoo.holeio.ads")
public class WatchdogExample {
    /**
     * Shared by the helpers; null until startGame runs, and showAd relies on it.
     */
    private static ActivityController<Activity> game;

    @Test
    public void run() {
        startGame();

        ActivityController<Activity> ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(10);
        print("network kill allowed", ad);

        InterstitialTimeLimitWatchdog.setKillSuppressed(true);
        ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(10);
        print("kill suppressed", ad);
        InterstitialTimeLimitWatchdog.setKillSuppressed(false);

        ad = showAd();
        idleSeconds(10);
        print("network kill not allowed", ad);

        ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(5);
        touch(ad);
        idleSeconds(5);
        print("ad touched", ad);

        InterstitialTimeLimitWatchdog.stopWatching();
        ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(10);
        print("after stopWatching", ad);
    }

    /** Starts the game's activity and the watchdog with a 1 s limit and the interaction exemption. */
    static ActivityController<Activity> startGame() {
        game = Robolectric.buildActivity(Activity.class).setup();
        // The game's activity is published through UnityPlayer.currentActivity before the watchdog
        // is started.
        UnityPlayer.currentActivity = game.get();
        InterstitialTimeLimitWatchdog.startWatching(1.0, true);
        // Lets the work posted on the main looper run before the first ad appears.
        idleSeconds(5);
        return game;
    }

    /** Closes the previous ad by bringing the game to the front for one tick, then opens a new ad. */
    static ActivityController<Activity> showAd() {
        game.pause().resume();
        // The pause is followed by 5 s of idling so that the game's turn in front is processed
        // before the new ad activity exists.
        idleSeconds(5);
        // setup runs create, start and resume, so the new activity becomes the resumed one, as an
        // ad shown over the game would.
        return Robolectric.buildActivity(Activity.class).setup();
    }

    /** Touches the ad's window as the user would. */
    static void touch(ActivityController<Activity> ad) {
        // Down time and event time are both now; (10, 10) lies inside the window, and only an
        // ACTION_DOWN is sent.
        long now = SystemClock.uptimeMillis();
        ad.get().getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    static void idleSeconds(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void print(String what, ActivityController<Activity> ad) {
        // The report is consumed twice so the output also shows that a report is handed out only
        // once.
        System.out.println(what + ": ad finished " + ad.get().isFinishing()
                + ", report " + InterstitialTimeLimitWatchdog.consumeExpiryReport()
                + ", then " + InterstitialTimeLimitWatchdog.consumeExpiryReport());
        // The ad is torn down after printing; the next showAd then brings the game to the front
        // again.
        ad.pause().stop().destroy();
    }
}
