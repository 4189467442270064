/*
 * Drives the watchdog through one ad outcome after another, using the helpers of WatchdogExample,
 * and checks for each ad whether it was finished and which expiry report came out. Every scenario
 * runs in the same method on the same static watchdog state, so the order of steps matters: a
 * suppression or allowance left set would change the next scenario. Each report is read once
 * through assertReport, which also proves that a second read gives nothing.
 */
package io.voodoo.holeio.ads;

import static io.voodoo.holeio.ads.WatchdogExample.idleSeconds;
import static io.voodoo.holeio.ads.WatchdogExample.showAd;
import static io.voodoo.holeio.ads.WatchdogExample.startGame;
import static io.voodoo.holeio.ads.WatchdogExample.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** One method: the watchdog keeps its lifecycle callbacks on the first application it sees. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.voodoo.holeio.ads")
public class InterstitialTimeLimitWatchdogTest {
    @Test
    public void eachOutcomeIsReportedOnceAndTheGameInFrontResetsTracking() {
        ActivityController<Activity> game = startGame();

        ActivityController<Activity> ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(10);
        assertTrue(ad.get().isFinishing());
        // A report starts with its outcome and ends with the interaction flag; here the kill went
        // through and the ad was never touched, so 0.
        assertReport("killed|", "|0|");

        InterstitialTimeLimitWatchdog.setKillSuppressed(true);
        ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(10);
        assertFalse(ad.get().isFinishing());
        assertReport("kill_suppressed|", "|0|");
        // Suppression is switched off again before the next ad, or every later kill would also be
        // expected as kill_suppressed.
        InterstitialTimeLimitWatchdog.setKillSuppressed(false);

        // No allowance is granted for this ad, and the test expects the earlier allowance not to
        // carry over, so the outcome is not_authorized.
        ad = showAd();
        idleSeconds(10);
        assertReport("not_authorized|", "|0|");

        ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(5);
        // The touch lands halfway through the ten seconds, so the ad is expected to survive with
        // the interaction flag set to 1.
        touch(ad);
        idleSeconds(5);
        assertFalse(ad.get().isFinishing());
        assertReport("protected_by_interaction|", "|1|");

        // An allowance granted while the game is still in front counts for the ad that follows.
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        ad = showAd();
        idleSeconds(10);
        assertTrue(ad.get().isFinishing());
        assertReport("killed|", "|0|");

        // The game in front drops the tracked ad; the ad is tracked afresh.
        ad = showAd();
        // Timeline: 5 s on the ad, the game in front, 5 s, the ad back, then 5 s without a report
        // and 5 s more before one comes, as after a fresh showAd.
        idleSeconds(5);
        game.pause().resume();
        idleSeconds(5);
        ad.pause().resume();
        idleSeconds(5);
        assertNull(InterstitialTimeLimitWatchdog.consumeExpiryReport());
        idleSeconds(5);
        assertFalse(ad.get().isFinishing());
        assertReport("not_authorized|", "|0|");

        // Once watching stops, even an allowed ad is left open and no report is produced.
        InterstitialTimeLimitWatchdog.stopWatching();
        ad = showAd();
        InterstitialTimeLimitWatchdog.setNetworkKillAllowed(true);
        idleSeconds(10);
        assertFalse(ad.get().isFinishing());
        assertNull(InterstitialTimeLimitWatchdog.consumeExpiryReport());
    }

    /**
     * Checks prefix and suffix only, and that a second consume returns null, so each outcome must
     * be reported exactly once; on failure the report itself is the message.
     */
    private static void assertReport(String outcome, String interacted) {
        String report = InterstitialTimeLimitWatchdog.consumeExpiryReport();
        assertTrue(report, report.startsWith(outcome) && report.endsWith(interacted));
        assertEquals(null, InterstitialTimeLimitWatchdog.consumeExpiryReport());
    }
}
