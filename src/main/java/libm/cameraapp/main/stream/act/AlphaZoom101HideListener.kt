/*
 * Sets zoom101Layout to GONE when the attached fade animation ends.
 */
package libm.cameraapp.main.stream.act

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Zoom101 淡出动画结束监听（隐藏对应布局）。 */
internal class AlphaZoom101HideListener(private val act: StreamAct) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Skips the work once the binding is cleared, so the !! below cannot throw.
        if (act.mBinding == null) return
        act.mBinding!!.zoom101Layout.visibility = View.GONE
    }
}
