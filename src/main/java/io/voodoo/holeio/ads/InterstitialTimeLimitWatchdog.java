/*
 * Finishes a full-screen activity that has stayed in front of the game longer than a configured
 * limit, but only when the ad network has granted a kill allowance for that ad. The public entry
 * points post their changes to the main-thread handler, except setNetworkKillAllowed, which writes
 * volatile fields directly. Lifecycle callbacks, registered once from Unity's current activity,
 * count started activities and remember the last resumed one. A five-second tick started by
 * startWatching compares that activity with the game's, starts a clock for a new one, wraps its
 * window to notice touches, and after the limit picks one outcome, stores a report for
 * consumeExpiryReport and may finish the activity.
 */
package io.voodoo.holeio.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

public final class InterstitialTimeLimitWatchdog {

    private static final String TAG = "InterstitialWatchdog";
    /**
     * The limit is only checked on ticks, so an ad is finished on the first tick after its limit
     * passes, up to one interval late.
     */
    private static final long TICK_INTERVAL_MS = 5000;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Read by TICK each time it runs; once false, the loop stops posting itself.
     */
    private static boolean watching = false;
    /**
     * Keeps a second TICK loop from being posted; only TICK clears it, when it stops itself.
     */
    private static boolean tickScheduled = false;
    private static double timeLimitSeconds = 0;
    /**
     * When true, an expired ad is reported as "kill_suppressed" and left running.
     */
    private static boolean killSuppressed = false;
    private static boolean lifecycleCallbacksRegistered = false;

    private static volatile boolean networkKillAllowed = false;
    private static volatile long networkKillAllowedAtMs = 0;

    private static boolean dontKillInteractedAds = false;

    /**
     * Set by a touch-down in the tracked window or by notifyAdInteraction, and cleared by every
     * reset and new impression.
     */
    private static boolean trackedInteracted = false;

    /**
     * Started minus stopped activities, seeded at 1 for the Unity activity; the tick loop ends at
     * zero and restarts on the next onActivityStarted.
     */
    private static int startedActivityCount = 0;
    /**
     * Held weakly so a finished activity can still be collected while it is remembered here.
     */
    private static WeakReference<Activity> topResumedActivity = new WeakReference<>(null);

    private static WeakReference<Activity> trackedActivity = new WeakReference<>(null);
    /**
     * Zero means no clock is running for the tracked activity.
     */
    private static long firstSeenAtMs = 0;
    /**
     * Set once the limit is reached, so each tracked ad yields exactly one outcome and one report.
     */
    private static boolean handledCurrentAd = false;

    /**
     * Holds only the newest report; a later expiry overwrites one not yet consumed.
     */
    private static final AtomicReference<String> expiryReport = new AtomicReference<>();

    private InterstitialTimeLimitWatchdog() {}

    /**
     * Calling this again while running updates the limit and restarts tracking; tickScheduled
     * keeps it from starting a second loop.
     */
    public static void startWatching(final double limitSeconds, final boolean interactedAdExemption) {
        MAIN_HANDLER.post(new Runnable() {
            @Override public void run() {
                timeLimitSeconds = limitSeconds;
                dontKillInteractedAds = interactedAdExemption;
                resetTracking(true);
                registerLifecycleCallbacksIfNeeded();
                watching = true;
                scheduleTickIfNeeded();
            }
        });
    }

    /**
     * The pending TICK sees watching is false and clears tickScheduled, so a later startWatching
     * can schedule again; the lifecycle callbacks stay registered.
     */
    public static void stopWatching() {
        MAIN_HANDLER.post(new Runnable() {
            @Override public void run() {
                watching = false;
                resetTracking(true);
            }
        });
    }

    public static void setKillSuppressed(final boolean suppressed) {
        MAIN_HANDLER.post(new Runnable() {
            @Override public void run() {
                killSuppressed = suppressed;
            }
        });
    }

    public static void notifyFullscreenImpression() {
        // The time is taken before posting so the queue delay does not shift the start; since it
        // is then non-zero, tick keeps it instead of its own time.
        final long nowMs = System.currentTimeMillis();
        MAIN_HANDLER.post(new Runnable() {
            @Override public void run() {
                firstSeenAtMs = nowMs;
                handledCurrentAd = false;
                trackedInteracted = false;
            }
        });
    }

    /**
     * This runs on the caller's thread, hence the volatile fields. Every reset but the one while the
     * game is in front clears the allowance, so it must be granted again for each ad.
     */
    public static void setNetworkKillAllowed(boolean allowed) {
        networkKillAllowed = allowed;
        // tick compares this timestamp against firstSeenAtMs minus the slack.
        networkKillAllowedAtMs = allowed ? System.currentTimeMillis() : 0;
    }

    public static void notifyAdInteraction() {
        MAIN_HANDLER.post(new Runnable() {
            @Override public void run() {
                trackedInteracted = true;
            }
        });
    }

    public static String consumeExpiryReport() {
        // Atomically takes the latest report, so each report is returned once; null if none is
        // waiting.
        return expiryReport.getAndSet(null);
    }

    private static void tick() {
        Activity activity = topResumedActivity.get();

        // Nothing usable is in front, so all tracking, including the kill allowance, is dropped.
        if (activity == null || activity.isFinishing()) {
            resetTracking(true);
            return;
        }

        // The game's own activity is in front, so no ad is showing and any previous ad's state is
        // dropped. A kill allowance is kept, as the network may grant it before its ad shows.
        if (activity == UnityPlayer.currentActivity) {
            resetTracking(false);
            return;
        }

        // A newly seen activity becomes the tracked one; returning here means its limit is first
        // checked on the next tick.
        if (activity != trackedActivity.get()) {
            trackedActivity = new WeakReference<>(activity);
            attachTouchProbe(activity);

            // Start the clock here unless notifyFullscreenImpression already did
            if (firstSeenAtMs == 0) {
                firstSeenAtMs = System.currentTimeMillis();
            }
            return;
        }

        if (handledCurrentAd) {
            return;
        }

        long nowMs = System.currentTimeMillis();
        long elapsedMs = nowMs - firstSeenAtMs;
        // For example 30.5 seconds gives 30500 ms.
        long limitMs = (long) (timeLimitSeconds * 1000.0);

        if (elapsedMs < limitMs) {
            return;
        }
        // Set before the outcome is chosen, so outcomes that leave the ad running are also
        // reported only once.
        handledCurrentAd = true;

        // Only kill if the provider allowed it while (or shortly before) this ad was being tracked.
        boolean authorized = networkKillAllowed &&
                (networkKillAllowedAtMs >= firstSeenAtMs - NETWORK_KILL_ALLOWANCE_SLACK_MS);

        // Suppression wins over a missing allowance, which wins over the interaction exemption.
        final String outcome;
        if (killSuppressed) {
            outcome = "kill_suppressed";
        } else if (!authorized) {
            outcome = "not_authorized";
        } else if (dontKillInteractedAds && trackedInteracted) {
            // Leave an ad the user has interacted with running.
            outcome = "protected_by_interaction";
        } else {
            dismissAdnAdState(activity);
            activity.finish();
            outcome = "killed";
        }

        // The report has the form outcome|startSeconds|nowSeconds|interactedFlag| in epoch
        // seconds, for example "not_authorized|100|130|1|".
        String report = outcome + "|" + (firstSeenAtMs / 1000) + "|" + (nowMs / 1000) +
                "|" + (trackedInteracted ? "1" : "0") + "|";
        expiryReport.set(report);
        Log.w(TAG, report);

        // Re-arm only when we actually enforced, so the next opportunity is measured fresh.
        // Suppressed/unauthorized/exempt outcomes keep the baseline until a new impression re-arms them.
        if (outcome.equals("killed")) {
            resetTracking(true);
        }
    }

    /**
     * Only acts when the activity's class name matches the ADN full-screen class: it reads that
     * class's static controller, calls its no-argument destroy method and nulls the field; any
     * reflection error is logged and swallowed so the caller's finish() still runs.
     */
    private static void dismissAdnAdState(Activity activity) {
        boolean isAdnAd = activity.getClass().getName().equals(ADN_FULLSCREEN_ACTIVITY_CLASS_NAME);
        try {
            if (isAdnAd) {
                // Run ADN's static ad controller through its destroy callback and clear it.
                Field field = activity.getClass().getDeclaredField(ADN_AD_CONTROLLER_FIELD_NAME);
                field.setAccessible(true);
                // The null receiver reads the field as static; if it is an instance field this
                // throws, and the catch logs it.
                Object controller = field.get(null);
                if (controller != null) {
                    controller.getClass().getMethod(ADN_DISMISS_METHOD_NAME).invoke(controller);
                    field.set(null, null);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "ADN cooperative close failed, killing with a plain finish: " + e);
        }
    }

    /**
     * Passing false is used only while the game is in front; the allowance timestamp is never
     * cleared here, but networkKillAllowed being false is enough to fail authorization.
     */
    private static void resetTracking(boolean clearKillAllowance) {
        trackedActivity = new WeakReference<>(null);
        firstSeenAtMs = 0;
        handledCurrentAd = false;
        if (clearKillAllowance) {
            networkKillAllowed = false;
        }
        trackedInteracted = false;
    }

    private static void scheduleTickIfNeeded() {
        // A loop is started only while watching, when none is pending and when at least one
        // activity is started.
        if (!watching || tickScheduled || startedActivityCount <= 0) {
            return;
        }
        tickScheduled = true;
        MAIN_HANDLER.postDelayed(TICK, TICK_INTERVAL_MS);
    }

    /**
     * Reposts itself after each tick; both early exits clear tickScheduled so scheduleTickIfNeeded
     * can start it again.
     */
    private static final Runnable TICK = new Runnable() {
        @Override public void run() {
            if (!watching) {
                tickScheduled = false;
                return;
            }
            if (startedActivityCount <= 0) {
                tickScheduled = false;
                return;
            }
            tick();
            MAIN_HANDLER.postDelayed(this, TICK_INTERVAL_MS);
        }
    };

    private static void attachTouchProbe(Activity activity) {
        Window window = activity.getWindow();
        Window.Callback existing = window.getCallback();
        // The instanceof check stops a window from being wrapped twice when the same activity is
        // tracked again after a reset.
        if (existing == null || existing instanceof TouchProbeCallback) {
            return;
        }
        window.setCallback(new TouchProbeCallback(existing, activity));
    }

    /**
     * Forwards every Window.Callback method unchanged to the callback it replaced; only
     * dispatchTouchEvent also observes the event.
     */
    private static final class TouchProbeCallback implements Window.Callback {

        private final Window.Callback wrapped;
        private final WeakReference<Activity> probedActivity;

        TouchProbeCallback(Window.Callback wrapped, Activity activity) {
            this.wrapped = wrapped;
            this.probedActivity = new WeakReference<>(activity);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Only a touch-down while this window's activity is the tracked one counts, so an
            // older wrapped window cannot mark a later ad; the wrapped result is returned, so
            // touches are never consumed.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && probedActivity.get() == trackedActivity.get()) {
                trackedInteracted = true;
            }
            return wrapped.dispatchTouchEvent(event);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return wrapped.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event) {
            return wrapped.dispatchKeyShortcutEvent(event);
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent event) {
            return wrapped.dispatchTrackballEvent(event);
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event) {
            return wrapped.dispatchGenericMotionEvent(event);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            return wrapped.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId) {
            return wrapped.onCreatePanelView(featureId);
        }

        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu) {
            return wrapped.onCreatePanelMenu(featureId, menu);
        }

        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu) {
            return wrapped.onPreparePanel(featureId, view, menu);
        }

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            return wrapped.onMenuOpened(featureId, menu);
        }

        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item) {
            return wrapped.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
            wrapped.onWindowAttributesChanged(attrs);
        }

        @Override
        public void onContentChanged() {
            wrapped.onContentChanged();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            wrapped.onWindowFocusChanged(hasFocus);
        }

        @Override
        public void onAttachedToWindow() {
            wrapped.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            wrapped.onDetachedFromWindow();
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            wrapped.onPanelClosed(featureId, menu);
        }

        @Override
        public boolean onSearchRequested() {
            return wrapped.onSearchRequested();
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return wrapped.onSearchRequested(searchEvent);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return wrapped.onWindowStartingActionMode(callback);
        }

        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
            return wrapped.onWindowStartingActionMode(callback, type);
        }

        @Override
        public void onActionModeStarted(ActionMode mode) {
            wrapped.onActionModeStarted(mode);
        }

        @Override
        public void onActionModeFinished(ActionMode mode) {
            wrapped.onActionModeFinished(mode);
        }
    }

    /**
     * Returns without setting the flag when Unity has no current activity, so the next
     * startWatching tries again.
     */
    private static void registerLifecycleCallbacksIfNeeded() {
        if (lifecycleCallbacksRegistered) {
            return;
        }
        Activity current = UnityPlayer.currentActivity;
        if (current == null) {
            return;
        }
        // The Unity activity was started and resumed before these callbacks existed, so its events
        // were missed and are seeded here.
        startedActivityCount = 1;
        topResumedActivity = new WeakReference<>(current);
        Application application = current.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                scheduleTickIfNeeded();
            }
            @Override public void onActivityStopped(Activity activity) {
                // Only the count changes here; a running TICK notices zero and stops itself.
                startedActivityCount--;
            }
            @Override public void onActivityResumed(Activity activity) {
                topResumedActivity = new WeakReference<>(activity);
            }
            @Override public void onActivityCreated(Activity activity, Bundle bundle) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
        lifecycleCallbacksRegistered = true;
    }

    // A kill allowance granted up to this long before the ad was first seen still counts.
    private static final long NETWORK_KILL_ALLOWANCE_SLACK_MS = 15_000;

    /**
     * Class, field and method names in the ADN SDK that dismissAdnAdState reaches by reflection.
     */
    private static final String ADN_FULLSCREEN_ACTIVITY_CLASS_NAME =
            "io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity";
    private static final String ADN_AD_CONTROLLER_FIELD_NAME = "adController";
    private static final String ADN_DISMISS_METHOD_NAME = "onActivityDestroyed";
}
