/*
 * Turns pinch input into a uniform scale on one view, clamped between 1 and a maximum. Each change
 * is reported to an optional listener, which can also lock scaling. baseScale holds the scale at
 * the start of a gesture and is updated when the gesture ends.
 */
package libp.camera.tool.desture;

import android.view.ScaleGestureDetector;
import android.view.View;

public class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
    private float scale = 1.0f;
    private float baseScale = 1.0f;
    private float maxScale = 4f; // Default max scale value
    private final View view;

    private ScaleEventListener scaleListener;

    ScaleGestureListener(View view) {
        this.view = view;
    }

    public float getScale() {
        return scale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        this.baseScale = scale;
        view.setScaleX(scale);
        view.setScaleY(scale);
        if (scaleListener != null) {
            scaleListener.onScaleChanged(scale);
        }
    }

    public void setScaleEventListener(ScaleEventListener listener) {
        this.scaleListener = listener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // 检查锁定状态，如果锁定则不处理缩放事件
        if (scaleListener != null && scaleListener.isScaleLocked()) {
            return false;
        }
        
        float scaleDelta = detector.getScaleFactor();
        // Returning false from onScale makes the detector keep measuring the factor from the
        // gesture start, so base times factor is the total. Example: base 2 with factor 1.5 gives
        // 3, while factor 3 gives 6, clamped to the default maximum 4.
        scale = baseScale * scaleDelta;

        if (scale <= 1.0f || Float.isNaN(scale)) {
            scale = 1.0f;
        } else if (scale >= maxScale) {
            scale = maxScale;
        }

        view.setScaleX(scale);
        view.setScaleY(scale);

        if (scaleListener != null) {
            scaleListener.onScaleChanged(scale);
        }
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // 通知缩放开始
        if (scaleListener != null) {
            scaleListener.onScaleStart();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Committing the scale here lets the next pinch start from where this one ended.
        baseScale = scale;
    }

    public interface ScaleEventListener {
        void onScaleChanged(float scale);
        void onScaleStart();
        boolean isScaleLocked();
    }
}
