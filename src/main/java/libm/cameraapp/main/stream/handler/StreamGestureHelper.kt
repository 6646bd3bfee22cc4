/*
 * Builds gesture binders for a stream view, and builds the scale and scroll listeners that turn
 * pinches, drags and taps into zoom, linkage-view and player-scale updates. The caller first makes
 * a binder with createBinder and hands it one of the listeners. The listeners read the binder back
 * through gestureProvider, so they do nothing while it returns null. The splicing listeners lock
 * gestures while player 0 has user tracking blocked. The stream listeners never intercept, but
 * they gate linkage updates on binocular mode with player 0, and their single tap can start finger
 * tracking or a zoom request.
 */
package libm.cameraapp.main.stream.handler

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import libp.camera.tool.desture.GestureViewBinder
import libp.camera.tool.desture.ScaleGestureListener
import libp.camera.tool.desture.ScrollGestureListener
import libp.camera.ui.ViewLinkageImage

/**
 * Each listener reads state through the lambdas it is given at the moment each event arrives, so
 * it sees current values rather than values captured when it was created.
 */
@StabilityInferred(parameters = 1)
internal object StreamGestureHelper {
    fun createBinder(
        context: Context,
        parent: ViewGroup,
        target: View,
        initialScale: Float,
        scrollEventListener: ScrollGestureListener.ScrollEventListener? = null,
        scaleEventListener: ScaleGestureListener.ScaleEventListener? = null,
        maxScale: Float? = null,
        fullGroup: Boolean = true
    ) = GestureViewBinder.create(context, parent, target).apply {
        // Any optional argument left null skips its setter, so the binder keeps its own default
        // for that setting.
        setScale(initialScale)
        scrollEventListener?.let(::setScrollEventListener)
        scaleEventListener?.let(::setScaleEventListener)
        maxScale?.let(::setMaxScale)
        setFullGroup(fullGroup)
    }

    fun createSplicingScaleListener(
        gestureProvider: () -> GestureViewBinder?,
        currentPlayer: () -> Int,
        isPortrait: () -> Boolean,
        isUserTrackBlocked: () -> Boolean,
        playerScaleRatio: () -> Float,
        setIjkScale: (Float) -> Unit,
        setJwScale: (Float) -> Unit,
        linkageVisible: () -> Boolean,
        setLinkageVisible: (Boolean) -> Unit,
        linkageView: ViewLinkageImage,
        onCancelRunningAnimations: () -> Unit,
    ) = object : ScaleGestureListener.ScaleEventListener {
        override fun onScaleStart() {
            // The lock check is repeated here so that a blocked pinch also stops running
            // animations, not only the scale change itself.
            if (currentPlayer() == 0 && isUserTrackBlocked()) {
                onCancelRunningAnimations.invoke()
            }
        }

        override fun isScaleLocked(): Boolean {
            return currentPlayer() == 0 && isUserTrackBlocked()
        }

        // In portrait, the player only ever gets 1.0 or the clamped ratio. With a ratio of 3, a
        // scale of 2 sends nothing to the player, and a scale of 4 sends 3.
        override fun onScaleChanged(scale: Float) {
            val binder = gestureProvider.invoke() ?: return
            onCancelRunningAnimations.invoke()
            if (isPortrait.invoke().not()) {
                // The linkage view is toggled only when 1.5 is crossed. For example, 1.4 to 1.6
                // shows it, and 1.6 to 1.7 makes no call.
                if (scale >= 1.5 && linkageVisible().not()) {
                    setLinkageVisible.invoke(true)
                } else if (scale < 1.5 && linkageVisible()) {
                    setLinkageVisible.invoke(false)
                }
            }
            linkageView.setScale(scale)
            if (isPortrait.invoke()) {
                if (scale == 1.0f) {
                    // When currentPlayer is 2 the Ijk setter is used; any other value goes to the
                    // Jw setter.
                    if (currentPlayer.invoke() == 2) {
                        setIjkScale.invoke(scale)
                    } else {
                        setJwScale.invoke(scale)
                    }
                } else if (scale >= playerScaleRatio.invoke()) {
                    if (currentPlayer.invoke() == 2) {
                        setIjkScale.invoke(playerScaleRatio.invoke())
                    } else {
                        setJwScale.invoke(playerScaleRatio.invoke())
                    }
                }
            }
            // Skips a redundant setScale when the binder already holds this value.
            if (binder.scale == scale) return
            binder.setScale(scale)
        }
    }

    fun createSplicingScrollListener(
        gestureProvider: () -> GestureViewBinder?,
        currentPlayer: () -> Int,
        isPortrait: () -> Boolean,
        isUserTrackBlocked: () -> Boolean,
        playerScaleRatio: () -> Float,
        setIjkScale: (Float) -> Unit,
        setJwScale: (Float) -> Unit,
        linkageView: ViewLinkageImage,
        onUserTrackToast: () -> Unit,
        onLinkageX: (Float) -> Unit,
        onLinkageY: (Float) -> Unit,
    ) = object : ScrollGestureListener.ScrollEventListener {
        // Scroll and fling are both blocked under the same condition that locks scaling, so the
        // view cannot be panned while it is locked.
        override fun shouldInterceptScroll(): Boolean {
            return currentPlayer() == 0 && isUserTrackBlocked()
        }

        override fun shouldInterceptFling(): Boolean {
            return currentPlayer() == 0 && isUserTrackBlocked()
        }

        override fun onTranslationXChanged(x: Float) {
            onLinkageX.invoke(x)
        }

        override fun onTranslationYChanged(y: Float) {
            onLinkageY.invoke(y)
        }

        // The toast comes on the down event, so any touch during the lock gives feedback even
        // though the scroll that follows is intercepted.
        override fun onDown(e: MotionEvent) {
            if (currentPlayer() == 0 && isUserTrackBlocked()) {
                onUserTrackToast.invoke()
            }
        }

        override fun onSingleTapConfirmed(e: MotionEvent) {

        }

        override fun onDoubleTap() {
            if (currentPlayer() == 0 && isUserTrackBlocked()) {
                onUserTrackToast.invoke()
                return
            }
            // With no binder, the start is treated as 1.0, so the animation still runs but its
            // updates find no binder to scale.
            val binder = gestureProvider.invoke()
            val startValue = binder?.scale ?: 1.0f
            // The view toggles between 1.0 and 2.0 at a threshold of 2.0. A start of 1.2 animates
            // 1.0 to 2.0, jumping down to 1.0 first. A start of 2.5 animates 2.5 to 1.0.
            val endValue = if (startValue >= 2.0f) 1.0f else 2.0f
            ValueAnimator.ofFloat(if (endValue == 1.0f) startValue else 1.0f, endValue).apply {
                addUpdateListener { animator ->
                    gestureProvider.invoke()?.setScale(animator.animatedValue as Float)
                }
                duration = 150
            }.start()
            // The player is set to the end value straight away, not in step with the 150 ms
            // animation.
            if (isPortrait.invoke()) {
                if (currentPlayer.invoke() == 2) {
                    setIjkScale.invoke(endValue)
                } else {
                    setJwScale.invoke(endValue)
                }
            }
        }
    }

    fun createStreamScaleListener(
        gestureProvider: () -> GestureViewBinder?,
        isBinocular: () -> Boolean,
        currentPlayer: () -> Int,
        isPortrait: () -> Boolean,
        playerScaleRatio: () -> Float,
        linkageView: View,
        scaleLinkageViewport: Boolean,
        linkageVisible: () -> Boolean,
        setLinkageVisible: (Boolean) -> Unit,
        setIjkScale: (Float) -> Unit,
        setJwScale: (Float) -> Unit,
    ) = object : ScaleGestureListener.ScaleEventListener {
        override fun onScaleStart() {

        }

        // Never locked, so pinch always reaches onScaleChanged.
        override fun isScaleLocked(): Boolean {
            return false
        }

        override fun onScaleChanged(scale: Float) {
            val binder = gestureProvider.invoke() ?: return
            // Linkage visibility and scaling happen only for binocular mode with player 0. Unlike
            // the splicing listener, visibility is toggled in portrait rather than in landscape.
            if (isBinocular() && currentPlayer.invoke() == 0) {
                if (isPortrait.invoke()) {
                    if (scale >= 1.5 && linkageVisible().not()) {
                        setLinkageVisible.invoke(true)
                    } else if (scale < 1.5 && linkageVisible()) {
                        setLinkageVisible.invoke(false)
                    }
                }
                // With viewport scaling off, even a ViewLinkageImage is scaled through its view
                // scaleX and scaleY.
                if (scaleLinkageViewport) {
                    if (linkageView is ViewLinkageImage) {
                        linkageView.setScale(scale)
                    } else {
                        linkageView.scaleX = scale
                        linkageView.scaleY = scale
                    }
                } else {
                    linkageView.scaleX = scale
                    linkageView.scaleY = scale
                }
            }
            if (isPortrait.invoke()) {
                if (scale == 1.0f) {
                    if (currentPlayer.invoke() == 2) {
                        setIjkScale.invoke(scale)
                    } else {
                        setJwScale.invoke(scale)
                    }
                } else if (scale >= playerScaleRatio.invoke()) {
                    if (currentPlayer.invoke() == 2) {
                        setIjkScale.invoke(playerScaleRatio.invoke())
                    } else {
                        setJwScale.invoke(playerScaleRatio.invoke())
                    }
                }
            }
            if (binder.scale == scale) return
            binder.setScale(scale)
        }
    }

    fun createStreamScrollListener(
        gestureProvider: () -> GestureViewBinder?,
        isBinocular: () -> Boolean,
        currentPlayer: () -> Int,
        isPortrait: () -> Boolean,
        playerScaleRatio: () -> Float,
        isFingerTrackEnabled: () -> Boolean,
        isPersonTrackEnabled: () -> Boolean,
        isShakeEnabled: () -> Boolean,
        isDigitalZoomEnabled: () -> Boolean,
        isLivePlaying: () -> Boolean,
        fingerTrackClick: View,
        rootView: View,
        onFingerTrack: (Int, Int) -> Unit,
        onZoom101: (Float, Float) -> Unit,
        onLinkageX: (Float) -> Unit,
        onLinkageY: (Float) -> Unit,
        setIjkScale: (Float) -> Unit,
        setJwScale: (Float) -> Unit,
    ) = object : ScrollGestureListener.ScrollEventListener {
        private var pivotX = 0f
        private var pivotY = 0f

        override fun shouldInterceptScroll(): Boolean {
            return false
        }

        override fun shouldInterceptFling(): Boolean {
            return false
        }

        override fun onTranslationXChanged(x: Float) {
            // Translation is forwarded only in the same binocular, player 0 case in which the
            // linkage view is scaled.
            if (isBinocular() && currentPlayer.invoke() == 0) {
                onLinkageX.invoke(x)
            }
        }

        override fun onTranslationYChanged(y: Float) {
            if (isBinocular() && currentPlayer.invoke() == 0) {
                onLinkageY.invoke(y)
            }
        }

        override fun onDown(e: MotionEvent) {}

        override fun onSingleTapConfirmed(e: MotionEvent) {
            // Every condition must hold. The binder is fetched again after the null check because
            // the provider may return a different value on each call.
            if (isFingerTrackEnabled() && isBinocular() && isPersonTrackEnabled() && isShakeEnabled() && currentPlayer.invoke() == 0 && isLivePlaying.invoke() && isPortrait.invoke() && gestureProvider.invoke() != null) {
                val binder = gestureProvider.invoke() ?: return
                val backRatio = rootView.height / 2f
                val scale = binder.scale
                // The view scales about its centre, so translate is the top edge's shift. With a
                // height of 1000 and a scale of 2, translate is -500. A tap at y=300 then gives
                // realY=(300+500)/2=400, which is in the upper half (0..500).
                val translate = (rootView.height - rootView.height * scale) / 2f
                val collectY = e.y
                val realY = (collectY - translate) / scale
                if (realY in 0f..backRatio) {
                    val velocityX = e.x
                    val velocityY = realY
                    val baseX = rootView.width
                    // While the marker is shown, taps are ignored. It becomes GONE only when the
                    // fade finishes, so a new track cannot start mid-animation.
                    if (!fingerTrackClick.isShown) {
                        // Tap position mapped onto a 2560x1440 frame covering the upper half of the view
                        val pointX = (velocityX / baseX * 2560).toInt()
                        // Continuing the example, with a width of 1080 and x=540, pointX is 1280
                        // and pointY is 400/500*1440=1152.
                        val pointY = (velocityY / backRatio * 1440).toInt()
                        // The pivot is cached on the first tap at which the marker has a nonzero
                        // size. A size of 0 leaves it at 0, so it is computed again on the next
                        // tap.
                        if (pivotX == 0f) {
                            pivotX = 1.0f * fingerTrackClick.width / 2
                        }
                        if (pivotY == 0f) {
                            pivotY = 1.0f * fingerTrackClick.height / 2
                        }
                        fingerTrackClick.alpha = 1.0f
                        // The marker is placed at the raw touch point on screen, while pointX and
                        // pointY use the unscaled coordinates.
                        fingerTrackClick.x = e.x - pivotX
                        fingerTrackClick.y = e.y - pivotY
                        fingerTrackClick.visibility = View.VISIBLE
                        animatorFingerZoomOut.start()
                        onFingerTrack.invoke(pointX, pointY)
                    }
                } else if (realY > backRatio && realY <= rootView.height) {
                    if (!isDigitalZoomEnabled()) {
                        onZoom101.invoke(e.x, e.y)
                    }
                }
            }
        }

        override fun onDoubleTap() {
            var endValue = playerScaleRatio.invoke()
            val binder = gestureProvider.invoke()
            val startValue = binder?.scale ?: 1.0f
            // The target is playerScaleRatio unless the view is already at or above it, in which
            // case it is 1.0. Zooming in always starts from 1.0.
            if (startValue >= playerScaleRatio.invoke()) {
                endValue = 1.0f
            }
            ValueAnimator.ofFloat(if (endValue == 1.0f) startValue else 1.0f, endValue).apply {
                addUpdateListener { animator ->
                    gestureProvider.invoke()?.setScale(animator.animatedValue as Float)
                }
                duration = 150
            }.start()
            if (isPortrait.invoke()) {
                if (currentPlayer.invoke() == 2) {
                    setIjkScale.invoke(endValue)
                } else {
                    setJwScale.invoke(endValue)
                }
            }
        }

        // This is the first step of the marker chain: it grows to 1.3 over 250 ms, then starts the
        // zoom-in. The animators are lazy, so they are built on the first finger-track tap.
        private val animatorFingerZoomOut: AnimatorSet by lazy {
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(fingerTrackClick, "scaleX", 1.0f, 1.3f).setDuration(250),
                    ObjectAnimator.ofFloat(fingerTrackClick, "scaleY", 1.0f, 1.3f).setDuration(250)
                )
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animatorFingerZoomIn.start()
                    }
                })
            }
        }

        private val animatorFingerZoomIn: AnimatorSet by lazy {
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(fingerTrackClick, "scaleX", 1.0f, 0.76f).setDuration(250),
                    ObjectAnimator.ofFloat(fingerTrackClick, "scaleY", 1.0f, 0.76f).setDuration(250)
                )
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        alphaFingerAnim.start()
                    }
                })
            }
        }

        // The last step fades the marker out over 250 ms. It then sets the marker to GONE, which
        // re-enables the isShown guard for the next tap. Alpha is reset to 1 on each tap before
        // the chain starts.
        private val alphaFingerAnim: ObjectAnimator by lazy {
            ObjectAnimator.ofFloat(fingerTrackClick, "alpha", 1.0f, 0f).apply {
                duration = 250
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        fingerTrackClick.visibility = View.GONE
                    }
                })
            }
        }

    }
}
