/*
 * A step's settings, filled in through Builder and read by HighlightProImpl while it shows and
 * places the step. Setters exist only on Builder; after building, only setRectF still changes the
 * step.
 */
package libm.cameraapp.main.ui.highlight.parameter

import android.graphics.RectF
import android.view.View
import android.view.animation.Animation
import libm.cameraapp.main.ui.highlight.shape.HighlightShape

/**
 * One step of a guide: the view to highlight, the shape cut around it, and the tip (a layout with
 * a text view) placed beside it.
 */
class HighlightParameter private constructor() {

    private var highlightView: View? = null
    /**
     * 0 until setTipsView is called; showStep inflates this id, so a step built without
     * setTipsView cannot be shown.
     */
    private var tipsLayoutId = 0
    private var tipsTextId = 0
    private var tipsText: String = ""
    private var highlightShape: HighlightShape? = null
    /**
     * Pixels added on each side of the highlighted bounds before the tip is placed; a horizontal
     * padding of 10 widens the area by 20.
     */
    private var horizontalPadding = 0f
    private var verticalPadding = 0f
    /**
     * Empty by default, which leaves the tip under the highlight, aligned with its left edge.
     */
    private var constraints: List<Constraints> = emptyList()
    private var marginOffset = MarginOffset()
    private var tipsAnimation: Animation? = null
    /**
     * setRectF replaces this reference rather than copying into it. placeTips copies it before
     * adding padding, so placing the tip never alters the stored bounds.
     */
    private var rectF = RectF()

    fun highlightView(): View? = highlightView

    fun tipsLayoutId(): Int = tipsLayoutId

    fun tipsTextId(): Int = tipsTextId

    fun tipsText(): String = tipsText

    fun highlightShape(): HighlightShape? = highlightShape

    fun horizontalPadding(): Float = horizontalPadding

    fun verticalPadding(): Float = verticalPadding

    fun constraints(): List<Constraints> = constraints

    fun marginOffset(): MarginOffset = marginOffset

    fun tipsAnimation(): Animation? = tipsAnimation

    /** The highlighted view's bounds in the guide's own coordinates. */
    fun rectF(): RectF = rectF

    fun setRectF(rect: RectF) {
        rectF = rect
    }

    /**
     * Holds one instance from the start: build returns that same object each time, and setters
     * called after build still change it.
     */
    class Builder {
        private val parameter = HighlightParameter()

        fun setHighlightView(view: View) = apply { parameter.highlightView = view }

        fun setTipsView(layoutId: Int, textViewId: Int, text: String) = apply {
            parameter.tipsLayoutId = layoutId
            parameter.tipsTextId = textViewId
            parameter.tipsText = text
        }

        fun setHighlightShape(shape: HighlightShape) = apply { parameter.highlightShape = shape }

        fun setHorizontalPadding(padding: Float) = apply { parameter.horizontalPadding = padding }

        fun setVerticalPadding(padding: Float) = apply { parameter.verticalPadding = padding }

        fun setConstraints(constraints: List<Constraints>) = apply { parameter.constraints = constraints }

        fun setMarginOffset(offset: MarginOffset) = apply { parameter.marginOffset = offset }

        fun setTipsAnimation(animation: Animation) = apply { parameter.tipsAnimation = animation }

        fun build(): HighlightParameter = parameter
    }
}
