/*
 * Animates a gesture rebound, moving the linked view by each frame's step and setting the scale in
 * proportion to progress.
 */
package libm.cameraapp.main.stream.act

import android.animation.ValueAnimator

/**
 * 手势回弹动画更新拷回到联动和缩放
 */
private class GestureAnimatorUpdateListener(
    private val act: SplicingAct,
    private val gesture: LiveGestureState,
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Value at the last frame, reset on a value of 0 so that a restart steps from zero.
     */
    private var previousValue: Float = 0.0f

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (act.binding == null) return
        val value = animation.animatedValue as Float
        if (value == 0.0f) previousValue = 0.0f

        val lastX: Float
        val lastY: Float
        // The axis whose delta equals moveDistance follows the value directly and the other is
        // scaled: with moveDistance = deltaX = 100, deltaY = 50 and a value going from 20 to 30,
        // lastX = 10 and lastY = 5.
        if (gesture.moveDistance == gesture.deltaX) {
            lastX = value - previousValue
            lastY = value / gesture.moveDistance * gesture.deltaY - previousValue / gesture.moveDistance * gesture.deltaY
        } else {
            lastY = value - previousValue
            lastX = value / gesture.moveDistance * gesture.deltaX - previousValue / gesture.moveDistance * gesture.deltaX
        }
        if (gesture.scaleDelta != 0.0f) {
            requireNotNull(act.gestureViewBinder).setScale(gesture.currentScale - value / gesture.moveDistance * gesture.scaleDelta)
        }
        requireNotNull(act.binding).livePlayLinkage.moveBy(lastX, lastY)
        previousValue = value
    }
}
