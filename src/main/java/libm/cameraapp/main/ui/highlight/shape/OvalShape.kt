/*
 * Cuts an elliptical hole inscribed in the area, touching the midpoints of its four edges.
 */
package libm.cameraapp.main.ui.highlight.shape

import android.graphics.Canvas
import android.graphics.Paint

/** An oval filling the area. */
class OvalShape : HighlightShape() {
    override fun draw(canvas: Canvas, paint: Paint) {
        canvas.drawOval(rectF, paint)
    }
}
