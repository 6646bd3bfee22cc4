/*
 * Handles touch gestures on the linked camera image. A single tap places a marker at the tap
 * point, pulses it, vibrates, and animates the linked view by an offset worked out from the tap.
 * The marker pulse is a chain: scale up, then scale down, then fade, with each step started from
 * the previous step's end listener and skipped once the binding is gone. The move animator is
 * stored on the activity, built on the first tap and reused after that. It reads this listener's
 * deltaX, deltaY and maxDelta on every frame, so each tap only has to refresh those fields.
 */
package libm.cameraapp.main.stream.act

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.MotionEvent
import androidx.core.view.isVisible
import com.blankj.utilcode.util.VibrateUtils
import libm.cameraapp.main.R
import libp.camera.tool.UtilToast
import libp.camera.ui.ViewLinkageImage
import kotlin.math.abs

internal class FingerTrackListener(private val act: SplicingAct) :
    ViewLinkageImage.TouchEventListener {

    /**
     * Half the marker's size, cached from the first tap on which the view has a non-zero size;
     * while it is still zero it is measured again on the next tap.
     */
    private var halfWidth: Float = 0f
    private var halfHeight: Float = 0f

    /**
     * Offset from the last tap, read by the shared move animator on every frame; maxDelta is
     * whichever of the two has the larger magnitude, with its sign kept.
     */
    private var deltaX: Float = 0f
    private var deltaY: Float = 0f
    private var maxDelta: Float = 0f
    /**
     * Last step of the marker pulse: fades the marker out over 250 ms after zoomInSet ends.
     */
    private val alphaAnimator: ObjectAnimator by lazy {
        val animator = ObjectAnimator.ofFloat(act.b.ivFingerTrackClick, "alpha", 1f, 0f)
        animator.duration = 250
        animator.addListener(AlphaFingerAnimListener(act))
        animator
    }
    private val zoomInSet: AnimatorSet by lazy {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(act.b.ivFingerTrackClick, "scaleX", 1f, 0.76f)
                .setDuration(250),
            ObjectAnimator.ofFloat(act.b.ivFingerTrackClick, "scaleY", 1f, 0.76f)
                .setDuration(250)
        )
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (act.bOrNull == null) return
                alphaAnimator.start()
            }
        })
        set
    }
    /**
     * First step of the pulse, started on each accepted tap; grows the marker to 1.3 and, when it
     * ends, starts zoomInSet unless the binding is gone.
     */
    private val zoomOutSet: AnimatorSet by lazy {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(act.b.ivFingerTrackClick, "scaleX", 1f, 1.3f)
                .setDuration(250),
            ObjectAnimator.ofFloat(act.b.ivFingerTrackClick, "scaleY", 1f, 1.3f)
                .setDuration(250)
        )
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (act.bOrNull == null) return
                zoomInSet.start()
            }
        })
        set
    }

    /**
     * In touch mode 0 with person tracking on, shows a warning and returns true; otherwise returns
     * false.
     */
    override fun onTouchBegin(): Boolean {
        if (act.sTouchMode == 0 && act.sLinkagePersonTrack) {
            UtilToast.showWarnToast(act.getString(R.string.userdata_preson_track))
            return true
        }
        return false
    }

    /**
     * 滚动
     */
    override fun onScroll(distanceX: Float, distanceY: Float) {
        act.sGestureBinder?.scroll(
            distanceX,
            distanceY,
            true
        )
    }

    override fun onFling(velocityX: Float, velocityY: Float) {
    }

    override fun onSingleTapConfirmed(e: MotionEvent) {
        // Taps are ignored outside touch mode 0, when the player is not playing, when finger
        // tracking is off, during person tracking, or while the marker from an earlier tap is
        // still visible.
        if (act.sTouchMode != 0 ||
            act.b.nPlayer.isPlaying() != true ||
            !act.sCanFingerTrack ||
            act.sLinkagePersonTrack ||
            act.b.ivFingerTrackClick.isVisible
        ) {
            return
        }
        val x = e.x
        val y = e.y
        // The tap is in the linkage layout's coordinates; adding the layout's y places the marker
        // in the parent's coordinates.
        val rectifyY = y + act.b.livePlayLinkageLayout.y
        if (halfWidth == 0f) {
            halfWidth = act.b.ivFingerTrackClick.width * 1f / 2
        }
        if (halfHeight == 0f) {
            halfHeight = act.b.ivFingerTrackClick.height * 1f / 2
        }
        act.b.ivFingerTrackClick.alpha = 1f
        act.b.ivFingerTrackClick.x = x - halfWidth
        act.b.ivFingerTrackClick.y = rectifyY - halfHeight
        act.b.ivFingerTrackClick.isVisible = true
        zoomOutSet.start()
        VibrateUtils.vibrate(180)
        // Any running move, zoom or return animation is cancelled so it does not overlap the new
        // move.
        if (act.sFingerMoveAnimator?.isStarted == true || act.sFingerMoveAnimator?.isRunning == true) {
            act.sFingerMoveAnimator?.cancel()
        }
        if (act.sFingerZoomAnimator?.isStarted == true || act.sFingerZoomAnimator?.isRunning == true) {
            act.sFingerZoomAnimator?.cancel()
        }
        if (act.sFingerReturnAnimator?.isStarted == true || act.sFingerReturnAnimator?.isRunning == true) {
            act.sFingerReturnAnimator?.cancel()
        }
        // 点击位置相对画面中心的偏移
        val scale =
            (act.b.livePlayLinkage.width * 1f / 2 - x * act.b.livePlayLinkageLayout.width / act.b.jwBigPlay.width)
        val translationY =
            (act.b.livePlayLinkage.height * 1f / 2 - y * act.b.livePlayLinkageLayout.width / act.b.jwBigPlay.width)
        // Example: linkage width 1000, layout width 500, big play width 1000 and x 200 give 500 -
        // 100 = 400, so deltaX = moveX - 400.
        deltaX = act.b.livePlayLinkage.moveX - scale
        deltaY = act.b.livePlayLinkage.moveY - translationY
        // Example: deltaX -300 and deltaY 100 give maxDelta -300.
        maxDelta = if (abs(deltaY) > abs(deltaX)) deltaY else deltaX

        // Built once and kept on the activity; later taps only reset its range, and the listener
        // reads the new deltas from this object's fields.
        if (act.sFingerMoveAnimator == null) {
            act.sFingerMoveAnimator = ValueAnimator.ofFloat(0f, maxDelta)
            act.sFingerMoveAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private var lastAnimatedValue = 0f
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    if (act.bOrNull == null) return
                    val animatedValue = animation.animatedValue as Float
                    // A value of 0 marks the start of a run, so the last value from the previous
                    // run is dropped.
                    if (animatedValue == 0f) {
                        lastAnimatedValue = 0f
                    }
                    val dx: Float
                    val dy: Float
                    // The larger axis follows the animated value directly and the other axis is
                    // scaled by the same fraction, so the path stays straight: with deltaX -300
                    // and deltaY 100, moving from 0 to -150 gives dx -150 and dy 50.
                    if (maxDelta == deltaX) {
                        dx = animatedValue - lastAnimatedValue
                        dy = (animatedValue / maxDelta * deltaY) - (lastAnimatedValue / maxDelta * deltaY)
                    } else {
                        dy = animatedValue - lastAnimatedValue
                        dx = (animatedValue / maxDelta * deltaX) - (lastAnimatedValue / maxDelta * deltaX)
                    }
                    // moveBy receives the step since the last frame, not the running total.
                    act.b.livePlayLinkage.moveBy(dx, dy)
                    // 记录当前的估值作为下一次的开始值
                    lastAnimatedValue = animatedValue
                }
            })
        } else {
            act.sFingerMoveAnimator!!.setFloatValues(0f, maxDelta)
        }
        // One millisecond per unit of the larger offset, so a maxDelta of -300 runs for 300 ms.
        act.sFingerMoveAnimator!!.duration = abs(maxDelta).toLong()
        act.sFingerMoveAnimator!!.start()
    }
}
