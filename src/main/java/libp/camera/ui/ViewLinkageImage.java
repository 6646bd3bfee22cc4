/*
 * Holds the frame's state in picture-relative pixels, measured inside imageRect, the fitted
 * picture area. imageRect is recomputed from the view and source sizes before every clamp and
 * every draw. Clamping uses the frame size current at that moment, so setSourceRatio and setScale
 * affect where later positions may go.
 */
package libp.camera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 联动小画面：显示整幅画面，并用方框标出主画面放大后可见的区域。
 * 方框大小为画面的 ratio / scale，位置 (moveX, moveY) 以像素计、限制在画面内；在小画面上拖动方框，
 * 通过 {@link TouchEventListener} 把手势交给主画面。
 */
public class ViewLinkageImage extends AppCompatImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final GestureDetector gestureDetector;
    private TouchEventListener touchEventListener;
    /**
     * Never below 1 after setScale, so the frame is at most ratio times the picture size.
     */
    private float scale = 1f;
    private float ratioX = 1f;
    private float ratioY = 1f;
    /**
     * Stay 0 until setSourceRatio is called; updateImageRect fits by aspect only once both are
     * positive.
     */
    private int sourceWidth;
    private int sourceHeight;
    private float moveX;
    private float moveY;

    public ViewLinkageImage(Context context) {
        this(context, null);
    }

    public ViewLinkageImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.parseColor("#FFFFA000"));
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // With no listener set the gesture is always accepted, so the frame can still be
                // dragged on its own.
                return touchEventListener == null || touchEventListener.onDown();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, positive when the finger moves
                // left, so subtracting it moves the frame with the finger before the setter clamps
                // it.
                setScrollX(moveX - distanceX);
                setScrollY(moveY - distanceY);
                if (touchEventListener != null) {
                    // The listener gets the raw distances even when clamping held the frame still
                    // at an edge.
                    touchEventListener.onScroll(distanceX, distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (touchEventListener != null) {
                    touchEventListener.onFling(velocityX, velocityY);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchEventListener != null) {
                    touchEventListener.onSingleTapConfirmed(e);
                }
                return true;
            }
        });
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }

    /** 主画面可见部分占整幅画面的比例（未放大时），以及画面原始宽高。 */
    public void setSourceRatio(float ratioX, float ratioY, int sourceWidth, int sourceHeight) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(1f, scale);
        // A smaller frame must stay inside the picture, so the position is clamped again.
        setScrollX(moveX);
        setScrollY(moveY);
    }

    public float getMoveX() {
        return moveX;
    }

    public float getMoveY() {
        return moveY;
    }

    /** 方框左边相对画面左边的像素位置。 */
    public void setScrollX(float x) {
        updateImageRect();
        // The range is 0 to picture width minus frame width: a 400 px picture with ratioX 1 and
        // scale 2 gives a 200 px frame, so moveX stays within 0..200.
        moveX = Math.max(0f, Math.min(imageRect.width() - frameWidth(), x));
        invalidate();
    }

    /** 方框上边相对画面上边的像素位置。 */
    public void setScrollY(float y) {
        updateImageRect();
        moveY = Math.max(0f, Math.min(imageRect.height() - frameHeight(), y));
        invalidate();
    }

    private float frameWidth() {
        // A ratio above 1 is capped at 1, so the frame is never wider than the picture.
        return imageRect.width() * Math.min(1f, ratioX) / scale;
    }

    private float frameHeight() {
        return imageRect.height() * Math.min(1f, ratioY) / scale;
    }

    /** 画面在视图中的区域：有原始宽高时按其比例居中，否则铺满视图。 */
    private void updateImageRect() {
        float w = getWidth();
        float h = getHeight();
        if (sourceWidth > 0 && sourceHeight > 0 && w > 0 && h > 0) {
            // The smaller axis ratio fits the whole source: 1920x1080 in a 400x300 view gives
            // min(0.208, 0.278), about 0.208. The picture becomes 400x225 with 37.5 px bands above
            // and below.
            float fit = Math.min(w / sourceWidth, h / sourceHeight);
            float iw = sourceWidth * fit;
            float ih = sourceHeight * fit;
            imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        } else {
            imageRect.set(0, 0, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateImageRect();
        // moveX and moveY count from the picture's corner, not the view's, so the fitted area's
        // offset is added here.
        float left = imageRect.left + moveX;
        float top = imageRect.top + moveY;
        canvas.drawRect(left, top, left + frameWidth(), top + frameHeight(), framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector goes first; only when it reports nothing handled does the image view's own
        // handling run.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public interface TouchEventListener {
        /** 手势开始；返回 false 时放弃本次手势，不再收到滚动与惯性。 */
        boolean onDown();

        void onScroll(float distanceX, float distanceY);

        void onFling(float velocityX, float velocityY);

        void onSingleTapConfirmed(MotionEvent e);
    }
}
