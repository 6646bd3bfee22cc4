/*
 * When the zoom-in animation ends, starts the follow-up animator, unless the binding has been
 * cleared.
 */
package libm.cameraapp.main.stream.act

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** Zoom101 放大动画结束监听（启动后续动画）。 */
internal class ZoomInEndListener(private val act: StreamAct) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (act.mBinding == null) return
        act.zoomInFollowUpAnimator().start()
    }
}
