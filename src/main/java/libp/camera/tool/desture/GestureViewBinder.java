/*
 * Joins a target view and its parent through a single touch listener on the parent. That listener
 * feeds a ScaleGestureDetector driving ScaleGestureListener and a GestureDetector driving
 * ScrollGestureListener. The binder puts its own bridge on the scale listener, so every scale
 * change reaches the scroll listener first and the caller's listener second. The caller's listener
 * may be set or swapped at any time, and the scale-lock query answers false while none is set.
 */
package libp.camera.tool.desture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins pinch zoom (ScaleGestureListener) and pan/fling (ScrollGestureListener) of a target view
 * to the touches on its parent. Every scale change also resets the pan limits for the new size.
 */
public class GestureViewBinder {

    private final ScaleGestureListener scaleGestureListener;
    private final ScrollGestureListener scrollGestureListener;
    private ScaleGestureListener.ScaleEventListener scaleEventListener;
    /**
     * Read on every touch; while false the listener returns false and the events go on to the
     * parent's own handling.
     */
    private boolean enabled = true;

    @SuppressLint("ClickableViewAccessibility")
    private GestureViewBinder(Context context, ViewGroup parent, View target) {
        scaleGestureListener = new ScaleGestureListener(target);
        scrollGestureListener = new ScrollGestureListener(target, parent);
        // Registered once here; the caller's listener lives in a field behind it, so
        // setScaleEventListener never replaces this bridge.
        scaleGestureListener.setScaleEventListener(new ScaleGestureListener.ScaleEventListener() {
            @Override
            public void onScaleChanged(float scale) {
                // Runs before the caller's callback, so the scroll listener already holds the new
                // scale when the caller reacts.
                scrollGestureListener.setScale(scale);
                if (scaleEventListener != null) {
                    scaleEventListener.onScaleChanged(scale);
                }
            }

            @Override
            public void onScaleStart() {
                if (scaleEventListener != null) {
                    scaleEventListener.onScaleStart();
                }
            }

            @Override
            public boolean isScaleLocked() {
                return scaleEventListener != null && scaleEventListener.isScaleLocked();
            }
        });
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, scaleGestureListener);
        GestureDetector gestureDetector = new GestureDetector(context, scrollGestureListener);
        parent.setOnTouchListener((v, event) -> {
            if (!enabled) {
                return false;
            }
            // Fed every event, the first down included, so it can see a second finger start a
            // pinch.
            scaleDetector.onTouchEvent(event);
            // A pinch is left to the scale detector, so it does not also pan the view.
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            // Returning true claims the gesture, so later moves and the up keep arriving here.
            return true;
        });
    }

    public static GestureViewBinder create(Context context, ViewGroup parent, View target) {
        return new GestureViewBinder(context, parent, target);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getScale() {
        return scaleGestureListener.getScale();
    }

    public void setScale(float scale) {
        scaleGestureListener.setScale(scale);
    }

    public void setMaxScale(float maxScale) {
        scaleGestureListener.setMaxScale(maxScale);
    }

    /**
     * true: the target fills its parent, so it pans only once zoomed past the parent's size;
     * false: a smaller target may also be moved around inside the parent.
     */
    public void setFullGroup(boolean fullGroup) {
        scrollGestureListener.setScrollEnabled(fullGroup);
    }

    public void setScaleEventListener(ScaleGestureListener.ScaleEventListener listener) {
        this.scaleEventListener = listener;
    }

    public void setScrollEventListener(ScrollGestureListener.ScrollEventListener listener) {
        scrollGestureListener.setScrollEventListener(listener);
    }
}
