/*
 * Cuts a round hole whose diameter is the area's longer side.
 */
package libm.cameraapp.main.ui.highlight.shape

import android.graphics.Canvas
import android.graphics.Paint

/** A circle around the area, as wide as its longer side. */
class CircleShape : HighlightShape() {
    override fun draw(canvas: Canvas, paint: Paint) {
        // A 100 by 40 area gives a radius of 50, so the circle reaches past the short sides.
        canvas.drawCircle(rectF.centerX(), rectF.centerY(), maxOf(rectF.width(), rectF.height()) / 2f, paint)
    }
}
