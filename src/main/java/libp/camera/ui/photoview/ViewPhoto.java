package libp.camera.ui.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可双指缩放的图片：缩放范围 1 到 {@link #MAX_SCALE}，以双指中心为缩放中心。
 */
public class ViewPhoto extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public ViewPhoto(Context context) {
        this(context, null);
    }

    public ViewPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A new pivot would move a zoomed photo by (old - new) * (1 - scale); the
                // translation takes that up, so a later pinch zooms around its own fingers.
                setTranslationX(getTranslationX() + (getPivotX() - detector.getFocusX()) * (1 - getScaleX()));
                setTranslationY(getTranslationY() + (getPivotY() - detector.getFocusY()) * (1 - getScaleY()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        setScale(scale, false);
    }

    public void setScale(float scale, boolean animate) {
        this.scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Back at scale 1 the photo sits in its place again, whatever pivots the pinches moved.
        float translationX = this.scale > 1f ? getTranslationX() : 0f;
        float translationY = this.scale > 1f ? getTranslationY() : 0f;
        if (animate) {
            animate().scaleX(this.scale).scaleY(this.scale).translationX(translationX).translationY(translationY).setDuration(200).start();
        } else {
            setScaleX(this.scale);
            setScaleY(this.scale);
            setTranslationX(translationX);
            setTranslationY(translationY);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // A paging parent may take a one-finger drag at scale 1; a pinch or a zoomed photo keeps
        // the touches.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || scale > 1f);
        }
        return true;
    }
}
