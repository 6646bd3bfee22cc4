/*
 * Hosts a video player view inside a clipped box and turns touch input into zoom, pan, tap and
 * fling callbacks. A remembered TransformController holds the current scale and pan. It is updated
 * from two places: from UI state through LaunchedEffect, and from pinch and drag gestures through
 * applyGesture. The inner graphicsLayer reads those values to draw the player transformed. A
 * separate raw pointer loop runs beside the transform detector and turns single-finger gestures
 * into either a tap, which can show feedback, or a fling with velocity. Both handlers need the
 * viewport size that onSizeChanged records.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.viewinterop.AndroidView
import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libp.camera.player.NPlayer

@Composable
internal fun PlayerContainer(
    modifier: Modifier = Modifier,
    layerModifier: Modifier = Modifier.fillMaxSize(),
    alignment: Alignment = Alignment.Center,
    state: StreamUiState,
    player: Any?,
    gestureEnabled: Boolean = false,
    isTapFeedbackEnabled: Boolean = false,
    onSizeChanged: (Int, Int) -> Unit = { _, _ -> },
    onTransformGesture: (scale: Float, panX: Float, panY: Float, width: Int, height: Int) -> Unit,
    onFling: (velocityX: Float, velocityY: Float, width: Int, height: Int) -> Unit,
    onSingleTap: (x: Float, y: Float, width: Int, height: Int) -> Unit = { _, _, _, _ -> },
) {
    // Stays zero until the first layout pass, and both gesture handlers ignore input while it is
    // zero.
    val viewportSize = remember { mutableStateOf(IntSize.Zero) }
    // These wrappers let the pointerInput(Unit) coroutine, which never restarts, call the latest
    // lambdas and flag passed in by recomposition.
    val latestIsTapFeedbackEnabled = rememberUpdatedState(isTapFeedbackEnabled)
    val latestOnSingleTap = rememberUpdatedState(onSingleTap)
    val latestOnFling = rememberUpdatedState(onFling)
    val latestOnTransformGesture = rememberUpdatedState(onTransformGesture)
    val latestOnSizeChanged = rememberUpdatedState(onSizeChanged)
    val controller = remember { TransformController() }
    val tapFeedbackPoint = remember { mutableStateOf<Offset?>(null) }
    val tapFeedbackTrigger = remember { mutableStateOf(0) }
    // Pushes externally driven scale and offset into the controller. The comparison skips
    // setTransform when the controller already holds the wanted values.
    LaunchedEffect(state.playerScale, state.linkagePlayerOffsetX, state.linkagePlayerOffsetY) {
        val desiredPan = Offset(state.linkagePlayerOffsetX, state.linkagePlayerOffsetY)
        if (controller.getScale() != state.playerScale || controller.getPan() != desiredPan) {
            controller.setTransform(state.playerScale, desiredPan)
        }
    }

    Box(
        modifier = modifier // 非常重要的遮罩，不然变换区域会飞出该盒子
            .clipToBounds()
            .onSizeChanged { size ->
                viewportSize.value = size
                latestOnSizeChanged.value(size.width, size.height)
            }.pointerInput(state.isSplicing, state.playerAspectRatio, gestureEnabled) {
                // Because panZoomLock is false, rotation and pan are reported together. The
                // rotation argument is ignored.
                detectTransformGestures(
                    panZoomLock = false,
                ) { centroid, pan, zoom, _ ->
                    val width = viewportSize.value.width
                    val height = viewportSize.value.height
                    if (width > 0 && height > 0) {
                        controller.applyGesture(
                            zoomDelta = zoom,
                            panDelta = pan,
                            viewportWidth = width,
                            viewportHeight = height,
                            aspectRatio = state.playerAspectRatio,
                            maxScaleFactor = if (state.isSplicing) 3f else 4f,
                            cropToFill = gestureEnabled,
                        )
                        // Receives this event's incremental zoom and pan, not the controller's
                        // accumulated totals.
                        latestOnTransformGesture.value(zoom, pan.x, pan.y, width, height)
                    }
                }
            }
            .pointerInput(Unit) {
                awaitEachGesture {
                    val tracker = VelocityTracker()
                    // Setting requireUnconsumed to false lets this loop see the down even when
                    // another handler has consumed it.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    var activePointerId = down.id
                    val downPosition = down.position
                    var maxMovement = 0f
                    var hadMultiFinger = false
                    tracker.addPosition(down.uptimeMillis, down.position)

                    while (true) {
                        val event = awaitPointerEvent()
                        // Any moment with two or more fingers pressed marks the whole gesture, so
                        // it can never end as a tap or fling.
                        val pressedCount = event.changes.count { it.pressed }
                        if (pressedCount > 1) {
                            hadMultiFinger = true
                        }
                        event.changes.forEach { change ->
                            tracker.addPosition(change.uptimeMillis, change.position)
                            // Movement is measured from the first down position for every pointer.
                            // A second finger far away therefore also counts as movement.
                            val distance = (change.position - downPosition).getDistance()
                            if (distance > maxMovement) {
                                maxMovement = distance
                            }
                        }

                        val tracked = event.changes.firstOrNull { it.id == activePointerId }
                        // The tracked finger is gone from this event. The loop follows any other
                        // finger still pressed, and if none is pressed it ends the gesture with no
                        // callback.
                        if (tracked == null) {
                            val switchedPointer = event.changes.firstOrNull { it.pressed }
                            if (switchedPointer != null) {
                                // Track next finger after active finger handover.
                                activePointerId = switchedPointer.id
                                continue
                            }
                            return@awaitEachGesture
                        }
                        // Keeps collecting positions until the tracked finger lifts.
                        if (!tracked.changedToUpIgnoreConsumed()) {
                            continue
                        }

                        val width = viewportSize.value.width
                        val height = viewportSize.value.height
                        if (width <= 0 || height <= 0) {
                            return@awaitEachGesture
                        }
                        if (hadMultiFinger) {
                            return@awaitEachGesture
                        }
                        // Total travel within touch slop counts as a tap, and anything beyond
                        // counts as a fling.
                        if (maxMovement <= viewConfiguration.touchSlop) {
                            // Maps the tap back into content coordinates, assuming scaling about
                            // the center. Example: height 1000, scale 2, pan.y 100 gives
                            // displayedHeight 2000 and displayedTop -400. A tap at y 200 becomes
                            // (200+400)/2 = 300, which lies in the upper half, so feedback shows.
                            val safeScale = controller.getScale().coerceAtLeast(1f)
                            val displayedHeight = height * safeScale
                            val displayedTop = (height - displayedHeight) / 2f + controller.getPan().y
                            val displayedY = (downPosition.y - displayedTop) / safeScale
                            // Feedback appears only for taps on the top half of the unscaled
                            // content. Taps above the content give negative values and are
                            // skipped.
                            if (latestIsTapFeedbackEnabled.value && displayedY >= 0f && displayedY <= height / 2f) {
                                tapFeedbackPoint.value = downPosition
                                // Incrementing gives each tap a new id, so repeat taps at the same
                                // point still retrigger the icon.
                                tapFeedbackTrigger.value += 1
                            }
                            // Called for every tap with screen coordinates, whether or not
                            // feedback was shown.
                            latestOnSingleTap.value(downPosition.x, downPosition.y, width, height)
                        } else {
                            // The velocity comes from samples of all pointers, not only the
                            // tracked one.
                            val velocity = tracker.calculateVelocity()
                            latestOnFling.value(velocity.x, velocity.y, width, height)
                        }
                        return@awaitEachGesture
                    }
                }
            }
        , contentAlignment = alignment
    ) {
        Box(
            modifier = Modifier
                .graphicsLayer {
                    // The transform is applied in the layer, so zoom and pan change drawing
                    // without remeasuring the player.
                    applyTransform(controller, this)
                }
                .then(layerModifier),
            contentAlignment = Alignment.TopStart,
        ) {
            when (player) {
                is NPlayer -> {
                    // The factory runs only once per AndroidView, so keying on the player instance
                    // rebuilds the view when a different player is passed.
                    key(player) {
                        AndroidView(
                            factory = { _ ->
                                player
                            },
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
        // Sits outside the transformed layer, so the icon is drawn at the raw touch position and
        // is not scaled.
        VideoTapFeedbackIcon(
            offset = tapFeedbackPoint.value,
            tapId = tapFeedbackTrigger.value,
        )
    }
}

/**
 * Applies the same scale to both axes and uses the pan directly as translation, around the layer's
 * default center origin.
 */
private fun applyTransform(
    controller: TransformController,
    scope: GraphicsLayerScope,
) {
    scope.apply {
        scaleX = controller.getScale()
        scaleY = controller.getScale()
        translationX = controller.getPan().x
        translationY = controller.getPan().y
    }
}
