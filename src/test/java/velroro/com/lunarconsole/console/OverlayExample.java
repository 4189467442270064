/*
 * Builds a host activity with two overlapping 200x200 views under a full-size
 * GestureCaptureOverlay and prints what each tap reaches. Every receiver logs into the shared seen
 * list through note, which also returns true so the receiver takes the event. Touches are
 * dispatched straight into the content view, and each tap clears the log after printing.
 */
package velroro.com.lunarconsole.console;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Example: a host activity with two overlapping views and the overlay on top, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class OverlayExample {

    /** Each view, the activity and the overlay's listener note every touch they get in seen. */
    public static class HostActivity extends Activity {
        /**
         * Shared log in delivery order: receiver, action name and coordinates as that receiver
         * sees them.
         */
        final List<String> seen = new ArrayList<>();
        FrameLayout content;
        View bottom;
        View top;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content = new FrameLayout(this);
            // Bottom is added before top, so top is drawn above it; the overlay, added last, lies
            // above both.
            bottom = addView("bottom", 0);
            top = addView("top", 100);
            GestureCaptureOverlay overlay = new GestureCaptureOverlay(this);
            overlay.setGestureListener((v, event) -> note("listener", event));
            // MATCH_PARENT makes the overlay cover the whole content, so every dispatched touch
            // reaches it.
            content.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(content);
        }

        /** A 200x200 view at (margin, margin) that takes every touch. */
        private View addView(final String name, int margin) {
            View view = new View(this);
            view.setOnTouchListener((v, event) -> note(name, event));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200);
            // Margins place top at 100..300 on both axes over bottom's 0..200, so the two overlap
            // in 100..200.
            params.setMargins(margin, margin, 0, 0);
            content.addView(view, params);
            return view;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return note("activity", event);
        }

        private boolean note(String who, MotionEvent event) {
            // Coordinates are those of the event as delivered, local to the receiver, cut to whole
            // pixels.
            seen.add(who + " " + MotionEvent.actionToString(event.getActionMasked())
                    + " " + (int) event.getX() + "," + (int) event.getY());
            return true;
        }

        /** Touches the content at (x, y) as the window would. */
        void touch(int action, int x, int y) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            // The event comes from a pool via obtain, so it is recycled once dispatch returns.
            content.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static HostActivity start() {
        // setup runs the activity to resumed, and idling lets layout work run so views have
        // positions before touches.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void run() {
        HostActivity host = start();
        // 150,150 lies in the overlap, 50,50 on bottom alone, and 250,50 on neither view.
        tap(host, "over both views", 150, 150);
        tap(host, "over the bottom view only", 50, 50);
        tap(host, "over nothing", 250, 50);
    }

    private static void tap(HostActivity host, String where, int x, int y) {
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        host.touch(MotionEvent.ACTION_UP, x, y);
        System.out.println("tap " + where + " at " + x + "," + y + ": " + host.seen);
        // Cleared so each printed line shows only the events of its own tap.
        host.seen.clear();
    }
}
