/*
 * Checks how GestureCaptureOverlay routes touches in OverlayExample's host: the listener sees each
 * event first, then the topmost visible view that takes it, else the activity, and later events of
 * a gesture follow the view that took the down.
 */
package velroro.com.lunarconsole.console;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GestureCaptureOverlayTest {

    @Test
    public void touchReachesTheTopmostViewUnderItElseTheActivityAndTheListenerSeesEach() {
        OverlayExample.HostActivity host = OverlayExample.start();
        // (150, 150) lies over both views; top starts at margin 100, so it receives local
        // coordinates 50,50 while the listener logs the content's 150,150.
        host.touch(MotionEvent.ACTION_DOWN, 150, 150);
        host.touch(MotionEvent.ACTION_UP, 150, 150);
        // (250, 50) is right of bottom and above top, so no view is under it and the activity
        // receives it.
        host.touch(MotionEvent.ACTION_DOWN, 250, 50);
        assertEquals(Arrays.asList("listener ACTION_DOWN 150,150", "top ACTION_DOWN 50,50",
                "listener ACTION_UP 150,150", "top ACTION_UP 50,50",
                "listener ACTION_DOWN 250,50", "activity ACTION_DOWN 250,50"), host.seen);
    }

    @Test
    public void hiddenOrRefusingViewsArePassedOverAndTheGestureFollowsItsTarget() {
        OverlayExample.HostActivity host = OverlayExample.start();
        // An invisible top is skipped, so bottom, at offset 0, receives 150,150 unchanged.
        host.top.setVisibility(View.INVISIBLE);
        host.touch(MotionEvent.ACTION_DOWN, 150, 150);
        host.touch(MotionEvent.ACTION_UP, 150, 150);
        host.top.setVisibility(View.VISIBLE);
        // With no listener, top does not take the down, so the gesture goes to bottom and its MOVE
        // and UP follow there even at 250,50, outside bottom.
        host.top.setOnTouchListener(null);
        host.touch(MotionEvent.ACTION_DOWN, 150, 150);
        host.touch(MotionEvent.ACTION_MOVE, 250, 50);
        host.touch(MotionEvent.ACTION_UP, 250, 50);
        // Listener entries are dropped to compare only where each event was delivered.
        host.seen.removeIf(seen -> seen.startsWith("listener"));
        assertEquals(Arrays.asList("bottom ACTION_DOWN 150,150", "bottom ACTION_UP 150,150",
                "bottom ACTION_DOWN 150,150", "bottom ACTION_MOVE 250,50",
                "bottom ACTION_UP 250,50"), host.seen);
    }
}
