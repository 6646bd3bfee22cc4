/*
 * Draws a multi-step guide as a full-screen view added to the activity's decor view. show attaches
 * it and posts the first step. showStep builds that step's HighlightParameter, inflates its tip,
 * places the tip once measured and swaps the skip and start buttons. Each tap moves on until the
 * last step, where only the start button ends the guide. dispatchDraw paints the mask on every
 * frame with the current parameter's shape cut out, and the child views are drawn above it.
 */
package libm.cameraapp.main.ui.highlight

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import libm.cameraapp.main.ui.highlight.parameter.Constraints
import libm.cameraapp.main.ui.highlight.parameter.HighlightParameter
import libm.cameraapp.main.ui.highlight.util.adjustHighlightToRoot
import libm.cameraapp.main.ui.highlight.util.dpToPxInt

/**
 * The guide overlay on the activity's window: a dim background with a hole around the current
 * step's view, the step's tip beside it, a skip button on every step but the last and a start
 * button on the last. A tap anywhere moves to the next step.
 */
@SuppressLint("ViewConstructor")
class HighlightProImpl(
    private val activity: Activity,
    skipGravity: Int,
    startGravity: Int,
    skipTitle: String,
    startTitle: String
) : FrameLayout(activity) {

    /**
     * Factories, so each step's view bounds are read when the step is shown and not when the guide
     * is built.
     */
    private val steps = ArrayList<() -> HighlightParameter>()
    /**
     * -1 until the first step shows; the touch handler advances from it.
     */
    private var current = -1
    private var parameter: HighlightParameter? = null
    private var tipsView: View? = null
    /**
     * Transparent until setMaskColor is called, so without that call the guide draws no dim at
     * all.
     */
    private var backgroundColor = Color.TRANSPARENT
    private var interceptBackPressed = false
    var onFinishListener: ((HighlightProImpl) -> Unit)? = null
    var onSkipListener: ((HighlightProImpl) -> Unit)? = null
    /**
     * CLEAR wipes the pixels under the shape, which opens the hole in the mask.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    /**
     * Without a listener the button dismisses the overlay; with one, closing is up to the
     * listener.
     */
    private val skipButton = button(skipTitle, Gravity.BOTTOM or skipGravity) { onSkipListener?.invoke(this) ?: dismiss() }
    private val startButton = button(startTitle, Gravity.BOTTOM or startGravity) { onFinishListener?.invoke(this) ?: dismiss() }

    init {
        setWillNotDraw(false)
        // Focusable in touch mode so that requestFocus in show succeeds and key events, back among
        // them, reach dispatchKeyEvent.
        isFocusableInTouchMode = true
    }

    private fun button(title: String, gravity: Int, onClick: () -> Unit): TextView {
        val view = TextView(context)
        view.text = title
        view.setTextColor(Color.WHITE)
        // Converted to px once; the buttons get 24 dp side padding and margins and sit 48 dp above
        // the bottom edge.
        val padding = 12.dpToPxInt()
        view.setPadding(padding * 2, padding, padding * 2, padding)
        view.setOnClickListener { onClick() }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity)
        params.setMargins(padding * 2, 0, padding * 2, padding * 4)
        addView(view, params)
        return view
    }

    fun addStep(step: () -> HighlightParameter) {
        steps.add(step)
    }

    fun setMaskColor(color: Int) {
        backgroundColor = color
        invalidate()
    }

    fun setInterceptBackPressed(intercept: Boolean) {
        interceptBackPressed = intercept
    }

    fun show() {
        (activity.window.decorView as ViewGroup).addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Focus is taken after attaching, since a view that is not attached cannot hold it.
        requestFocus()
        // the steps' views are measured once the overlay is laid out
        post { showStep(0) }
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }

    /**
     * An index past the end changes nothing.
     */
    private fun showStep(index: Int) {
        if (index >= steps.size) return
        current = index
        // Only one tip exists at a time; the previous step's tip is removed first.
        tipsView?.let { removeView(it) }
        // The factory runs here, each time its step comes up.
        val step = steps[index]()
        parameter = step
        // Runs before the tip is placed; placeTips reads the step's rectF.
        step.adjustHighlightToRoot(this)
        // Inflated with this as parent but not attached, so its root gets FrameLayout params;
        // addView attaches it below.
        val tips = LayoutInflater.from(context).inflate(step.tipsLayoutId(), this, false)
        // A layout without that text id keeps its own text.
        tips.findViewById<TextView>(step.tipsTextId())?.text = step.tipsText()
        // Hidden until the post below runs after layout, when tips.width and tips.height are
        // known; placing it earlier would use zero sizes.
        tips.visibility = View.INVISIBLE
        addView(tips)
        tipsView = tips
        tips.post {
            placeTips(tips, step)
            tips.visibility = View.VISIBLE
            step.tipsAnimation()?.let { tips.startAnimation(it) }
        }
        // Skip shows on every step but the last, start only on the last.
        val last = index == steps.size - 1
        skipButton.visibility = if (last) View.GONE else View.VISIBLE
        startButton.visibility = if (last) View.VISIBLE else View.GONE
        invalidate()
    }

    /**
     * Example: bounds (100,200,300,260) with padding 10 and 5 give an area of (90,195,310,265).
     * BottomToTop with a 40 px tall tip and margin.bottom 8 gives top 195-40-8 = 147.
     * CenterHorizontal with a 120 px wide tip gives left 200-60 = 140.
     */
    private fun placeTips(tips: View, step: HighlightParameter) {
        val area = RectF(step.rectF())
        area.inset(-step.horizontalPadding(), -step.verticalPadding())
        val margin = step.marginOffset()
        var left = area.left
        var top = area.bottom
        for (constraint in step.constraints()) {
            when (constraint) {
                Constraints.TopToBottomOfHighlight -> top = area.bottom + margin.top
                Constraints.BottomToTopOfHighlight -> top = area.top - tips.height - margin.bottom
                Constraints.EndToEndOfHighlight -> left = area.right - tips.width - margin.end
                Constraints.StartToStartOfHighlight -> left = area.left + margin.start
                Constraints.CenterHorizontalOfHighlight -> left = area.centerX() - tips.width / 2f + margin.start - margin.end
            }
        }
        // Only x is clamped, into [0, width - tips.width], or to 0 when the tip is wider than the
        // overlay; y may run off screen.
        tips.x = left.coerceIn(0f, maxOf(0f, (width - tips.width).toFloat()))
        tips.y = top
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every touch is consumed, so nothing under the guide reacts. On the last step taps do
        // nothing, and only the buttons, which handle their own clicks first, end it.
        if (event.action == MotionEvent.ACTION_UP && current < steps.size - 1) {
            showStep(current + 1)
        }
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Back is swallowed only when interception is on; otherwise it passes on as usual.
        if (interceptBackPressed && event.keyCode == KeyEvent.KEYCODE_BACK) return true
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The mask and hole are drawn in an offscreen layer. CLEAR there clears only the layer's
        // dim, and restoreToCount blends the result over the window, leaving the views beneath
        // visible through the hole.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        canvas.drawColor(backgroundColor)
        parameter?.highlightShape()?.draw(canvas, clearPaint)
        canvas.restoreToCount(layer)
        // Children are drawn after the mask, so the tip and buttons are never dimmed or cut.
        super.dispatchDraw(canvas)
    }
}
