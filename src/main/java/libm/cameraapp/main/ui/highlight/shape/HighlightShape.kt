/*
 * Keeps the area a shape cuts and leaves the drawing to subclasses, which paint with the mask's
 * clearing paint.
 */
package libm.cameraapp.main.ui.highlight.shape

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * The hole a guide step cuts in the dim background around the highlighted view.
 */
abstract class HighlightShape {

    protected val rectF = RectF()

    /** The area to cut, padding included, in the guide's coordinates. */
    fun updateRect(rect: RectF) {
        // Copies the values, so later changes to rect do not move the hole.
        rectF.set(rect)
    }

    abstract fun draw(canvas: Canvas, paint: Paint)
}
