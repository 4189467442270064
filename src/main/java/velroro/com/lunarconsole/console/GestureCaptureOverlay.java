/*
 * An invisible overlay view takes every touch, reports it to an optional gesture listener, then
 * forwards the gesture to the first visible sibling beneath it that accepts the ACTION_DOWN, or to
 * the hosting activity when none does. The chosen sibling is kept in touchTarget and gets all
 * later events of that gesture. touchTarget is cleared on up, cancel or detach.
 */
package velroro.com.lunarconsole.console;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

final class GestureCaptureOverlay extends View
{
    private final WeakReference<Activity> activityRef;
    private View.OnTouchListener gestureListener;
    private View touchTarget;

    GestureCaptureOverlay(Activity activity)
    {
        super(activity);
        activityRef = new WeakReference<Activity>(activity);
        setWillNotDraw(true);
    }

    void setGestureListener(View.OnTouchListener listener)
    {
        gestureListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        View.OnTouchListener listener = gestureListener;
        if (listener != null)
        {
            listener.onTouch(this, event);
        }

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // findTouchTarget has already dispatched this down event to the sibling it returns, so
            // nothing is dispatched again here.
            touchTarget = findTouchTarget(event);
        }
        else if (touchTarget != null)
        {
            dispatchToSibling(touchTarget, event, false);
        }

        // no sibling took the gesture: let the activity handle it
        if (touchTarget == null)
        {
            // If the activity has been collected, the event is simply dropped.
            Activity activity = activityRef.get();
            if (activity != null)
            {
                activity.onTouchEvent(event);
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            touchTarget = null;
        }

        // Returning true keeps the overlay receiving the rest of the gesture even when nothing
        // below handled it.
        return true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        touchTarget = null;
    }

    // walks the visible siblings below this overlay, topmost first
    private View findTouchTarget(MotionEvent event)
    {
        ViewParent parent = getParent();
        if (!(parent instanceof ViewGroup))
        {
            return null;
        }

        ViewGroup group = (ViewGroup) parent;
        // Lower child indices draw beneath this view, so counting down visits the nearest sibling
        // first. At index 0 the loop never runs.
        for (int i = group.indexOfChild(this) - 1; i >= 0; --i)
        {
            View sibling = group.getChildAt(i);
            if (sibling.getVisibility() != View.VISIBLE)
            {
                continue;
            }

            if (dispatchToSibling(sibling, event, true))
            {
                return sibling;
            }
        }

        return null;
    }

    private boolean dispatchToSibling(View sibling, MotionEvent event, boolean requireInsideTarget)
    {
        // The copy is offset and recycled, leaving the framework's event untouched.
        MotionEvent localEvent = MotionEvent.obtain(event);
        try
        {
            // translate coordinates into the sibling's space
            localEvent.offsetLocation(getLeft() - sibling.getLeft(), getTop() - sibling.getTop());
            // Example: overlay left 0, sibling left 50 and touch x 80 give local x 30. The bounds
            // check applies only on down, so later moves outside the sibling still reach it.
            if (requireInsideTarget && !isInside(sibling, localEvent))
            {
                return false;
            }

            return sibling.dispatchTouchEvent(localEvent);
        }
        finally
        {
            localEvent.recycle();
        }
    }

    private static boolean isInside(View view, MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        // Bounds are half-open: x equal to the width counts as outside.
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
