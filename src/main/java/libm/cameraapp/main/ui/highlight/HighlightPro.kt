/*
 * A fluent front over HighlightProImpl: every setter forwards to the overlay and returns this, so
 * a guide is configured in one chain and ended with show().
 */
package libm.cameraapp.main.ui.highlight

import android.app.Activity
import libm.cameraapp.main.ui.highlight.parameter.HighlightParameter

/**
 * Builds and shows a guide of several steps over an activity (see HighlightProImpl).
 */
class HighlightPro private constructor(private val impl: HighlightProImpl) {

    /**
     * create builds the overlay at once with both buttons; skipGravity and startGravity are each
     * combined with Gravity.BOTTOM.
     */
    companion object {
        /**
         * skipGravity and startGravity place the skip and start buttons along the bottom edge
         * (Gravity.LEFT, RIGHT, CENTER...).
         */
        @JvmStatic
        fun create(activity: Activity, skipGravity: Int, startGravity: Int, skipTitle: String, startTitle: String): HighlightPro =
            HighlightPro(HighlightProImpl(activity, skipGravity, startGravity, skipTitle, startTitle))
    }

    /** A step, built when it is shown. */
    fun addHighlight(step: () -> HighlightParameter): HighlightPro {
        // Stores the factory without calling it; HighlightProImpl invokes it when that step comes
        // up.
        impl.addStep(step)
        return this
    }

    fun setBackgroundColor(color: Int): HighlightPro {
        impl.setMaskColor(color)
        return this
    }

    fun setInterceptBackPressed(intercept: Boolean): HighlightPro {
        impl.setInterceptBackPressed(intercept)
        return this
    }

    /** Called with the overlay when the start button of the last step is pressed. */
    fun setOnFinishListener(listener: (HighlightProImpl) -> Unit): HighlightPro {
        // Setting this replaces the default dismiss, so the listener must dismiss the overlay
        // itself if the guide should close.
        impl.onFinishListener = listener
        return this
    }

    fun setOnSkipListener(listener: (HighlightProImpl) -> Unit): HighlightPro {
        impl.onSkipListener = listener
        return this
    }

    fun show() {
        impl.show()
    }

    fun dismiss() {
        impl.dismiss()
    }
}
