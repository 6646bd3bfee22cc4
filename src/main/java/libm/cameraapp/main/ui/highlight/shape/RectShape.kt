/*
 * Cuts the area as a rounded rectangle; cornerRadius is in canvas pixels, 8 by default, and is
 * used for both x and y.
 */
package libm.cameraapp.main.ui.highlight.shape

import android.graphics.Canvas
import android.graphics.Paint

/** The area itself, corners slightly rounded. */
class RectShape(private val cornerRadius: Float = 8f) : HighlightShape() {
    override fun draw(canvas: Canvas, paint: Paint) {
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
    }
}
