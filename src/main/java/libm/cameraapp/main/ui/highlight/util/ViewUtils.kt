/*
 * Extension helpers that convert dp to pixels with the system display metrics, read a view's
 * bounds in screen coordinates, and place a highlight rectangle inside a root view.
 * adjustHighlightToRoot chains them: it measures the highlighted view on screen, shifts that
 * rectangle into the root's content area, stores it on the parameter, and passes a padded copy to
 * the shape.
 */
package libm.cameraapp.main.ui.highlight.util

import android.content.res.Resources
import android.graphics.RectF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import libm.cameraapp.main.ui.highlight.parameter.HighlightParameter

fun Float.dpToPx(): Float {
    // Density comes from Resources.getSystem(), the device metrics, not any per-context override.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )
}

/**
 * The float result is truncated: at density 1.5, 3 dp gives 4.5 and returns 4.
 */
fun Int.dpToPxInt(): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

fun View?.getRectOnScreen(): RectF {
    // A null view yields an empty RectF at the origin.
    if (this == null) {
        return RectF()
    }
    val position = intArrayOf(0, 0)
    getLocationOnScreen(position)
    val rect = RectF()
    rect.left = position[0].toFloat()
    rect.top = position[1].toFloat()
    // Right and bottom add the measured width and height, so the rectangle has the view's layout
    // size at its screen position.
    rect.right = (position[0] + width).toFloat()
    rect.bottom = (position[1] + height).toFloat()
    return rect
}

fun View.isViewAttached(): Boolean {
    return this.isAttachedToWindow
}

//去除独立在root的View对于Root的padding的影响
fun HighlightParameter.adjustHighlightToRoot(rootView: ViewGroup) {
    if (highlightView() != null) {
        val viewRect = highlightView().getRectOnScreen()
        val rootLocation = IntArray(2)
        rootView.getLocationOnScreen(rootLocation)

        // 计算相对于rootView的高亮区域
        viewRect.left -= rootLocation[0]
        viewRect.right -= rootLocation[0]
        viewRect.top -= rootLocation[1]
        viewRect.bottom -= rootLocation[1]

        // Subtracting padding measures from the root's content edge. For example, a view at screen
        // y 300 inside a root at y 200 with paddingTop 20 ends with top 80.
        viewRect.left -= rootView.paddingLeft
        viewRect.right -= rootView.paddingLeft
        viewRect.top -= rootView.paddingTop
        viewRect.bottom -= rootView.paddingTop

        setRectF(viewRect)

        val shiftRectF = rectF()
        // The rectangle read back from the parameter grows by the horizontal padding on each side
        // and by the vertical padding on top and bottom.
        shiftRectF.left -= horizontalPadding()
        shiftRectF.top -= verticalPadding()
        shiftRectF.right += horizontalPadding()
        shiftRectF.bottom += verticalPadding()

        highlightShape()?.updateRect(shiftRectF)
    }
}
