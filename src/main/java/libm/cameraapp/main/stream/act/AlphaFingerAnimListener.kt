/*
 * Hides the finger-track hint view once its animation ends; a missing binding makes the call do
 * nothing.
 */
package libm.cameraapp.main.stream.act

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

private class AlphaFingerAnimListener(private val act: SplicingAct) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        act.binding?.fingerTrackClick?.visibility = View.GONE
    }
}
