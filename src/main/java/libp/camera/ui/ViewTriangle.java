/*
 * Draws a filled right triangle with corners at top-left, top-right and bottom-right in the paint
 * colour, and scales an optional bitmap into the top-right quarter. Both setters invalidate, so a
 * change shows on the next frame.
 */
package libp.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 右上角三角角标：按颜色填充三角形，并在其中画一个小图标。
 */
public class ViewTriangle extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF iconRect = new RectF();
    private Bitmap bitmap;

    public ViewTriangle(Context context) {
        this(context, null);
    }

    public ViewTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The path object is reused, so it is reset before the three corners are added again for
        // the current size.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
        if (bitmap != null) {
            // The icon sits in the upper-right half, the part of the view the triangle covers.
            iconRect.set(w / 2f, 0, w, h / 2f);
            canvas.drawBitmap(bitmap, null, iconRect, null);
        }
    }
}
