/*
 * Supplies the fade that a step's tip runs once placed: opacity 0 to 1 over 300 ms.
 */
package libm.cameraapp.main.ui.highlight.util

import android.view.animation.AlphaAnimation
import android.view.animation.Animation

object AnimUtil {

    /** A step's tip fades in. */
    fun createTipsAnimation(): Animation = AlphaAnimation(0f, 1f).apply { duration = 300 }
}
