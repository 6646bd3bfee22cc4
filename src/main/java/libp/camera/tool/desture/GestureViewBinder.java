package libp.camera.tool.desture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Joins pinch-zoom (ScaleGestureListener) and panning (ScrollGestureListener) of a target view to
 * the touches on its parent group. Gestures are handled only while enabled.
 */
public class GestureViewBinder {

    private final ScaleGestureListener scaleGestureListener;
    private final ScrollGestureListener scrollGestureListener;
    private final ScaleGestureDetector scaleGestureDetector;
    private final GestureDetector gestureDetector;
    private ScaleGestureListener.ScaleEventListener scaleEventListener;
    private boolean enabled = true;

    @SuppressLint("ClickableViewAccessibility")
    private GestureViewBinder(Context context, ViewGroup group, View target) {
        scaleGestureListener = new ScaleGestureListener(target);
        scrollGestureListener = new ScrollGestureListener(target, group);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);
        gestureDetector = new GestureDetector(context, scrollGestureListener);
        // the pan limits follow every scale change, from a pinch or from setScale
        scaleGestureListener.setScaleEventListener(new ScaleGestureListener.ScaleEventListener() {
            @Override
            public void onScaleChanged(float scale) {
                scrollGestureListener.setScale(scale);
                if (scaleEventListener != null) scaleEventListener.onScaleChanged(scale);
            }

            @Override
            public void onScaleStart() {
                if (scaleEventListener != null) scaleEventListener.onScaleStart();
            }

            @Override
            public boolean isScaleLocked() {
                return scaleEventListener != null && scaleEventListener.isScaleLocked();
            }
        });
        group.setOnTouchListener((v, event) -> {
            if (!enabled) return false;
            scaleGestureDetector.onTouchEvent(event);
            if (!scaleGestureDetector.isInProgress()) gestureDetector.onTouchEvent(event);
            return true;
        });
    }

    public static GestureViewBinder create(Context context, ViewGroup group, View target) {
        return new GestureViewBinder(context, group, target);
    }

    public static GestureViewBinder bind(Context context, ViewGroup group, View target) {
        return create(context, group, target);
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
     * With fullGroup set, a target that fits its group stays centred and pans only along the
     * sides it overflows.
     */
    public void setFullGroup(boolean fullGroup) {
        scrollGestureListener.setScrollEnabled(fullGroup);
    }

    public void setScrollEventListener(ScrollGestureListener.ScrollEventListener listener) {
        scrollGestureListener.setScrollEventListener(listener);
    }

    public void setScaleEventListener(ScaleGestureListener.ScaleEventListener listener) {
        this.scaleEventListener = listener;
    }
}
