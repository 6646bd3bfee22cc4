/*
 * Keeps a zoom factor and pan offset as Compose state, so composables that read them recompose
 * when they change. applyGesture multiplies in a zoom delta, clamps the result, then clamps the
 * accumulated pan to drag bounds computed for that new scale. setTransform writes both values
 * directly.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import libm.cameraapp.main.stream.compose.ui.computeDragBounds

/**
 * Holds the mutable zoom and pan state of a transformable view.
 */
internal class TransformController {
    /**
     * Starts at 1; applyGesture keeps it within [1, maxScaleFactor].
     */
    private var currentScale by mutableStateOf(1f)
    private var currentPan by mutableStateOf(Offset.Zero)

    fun getScale(): Float = currentScale
    fun getPan(): Offset = currentPan

    /**
     * Applies the given gesture deltas, clamping the scale to [1, maxScaleFactor] and the pan to the drag bounds.
     */
    fun applyGesture(
        zoomDelta: Float,
        panDelta: Offset,
        viewportWidth: Int,
        viewportHeight: Int,
        aspectRatio: Float,
        maxScaleFactor: Float,
        cropToFill: Boolean
    ) {
        // Example: scale 2.5 with zoomDelta 2 and maxScaleFactor 4 gives 5, clamped to 4; a
        // pinch-out below 1 snaps back to 1.
        val newScale = (currentScale * zoomDelta).coerceIn(1f, maxScaleFactor)

        // Bounds use the new scale rather than the old one, so the pan is limited to the range
        // that is valid after this zoom step.
        val bounds = computeDragBounds(
            viewportWidth = viewportWidth,
            viewportHeight = viewportHeight,
            playerAspectRatio = aspectRatio,
            scale = newScale,
            cropToFillViewport = cropToFill
        )

        currentScale = newScale
        // Each axis is clamped symmetrically around zero, so zooming out can pull an existing pan
        // back inside the smaller bounds.
        currentPan = Offset(
            x = (currentPan.x + panDelta.x).coerceIn(-bounds.maxOffsetX, bounds.maxOffsetX),
            y = (currentPan.y + panDelta.y).coerceIn(-bounds.maxOffsetY, bounds.maxOffsetY)
        )
    }

    /**
     * Stores both values exactly as given, with no clamping, so the caller must supply a scale and
     * pan that are already in range.
     */
    fun setTransform(scale: Float, pan: Offset) {
        this.currentScale = scale
        this.currentPan = pan
    }
}
