/*
 * Turns layout coordinates into a report of the item's window bounds, tagged with the
 * PLAYBACK_ITEM guide target and sent to the given callback.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

private class PlaybackItemBoundsListener(
    private val onBounds: (StreamGuideTarget, Rect) -> Unit
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        reportItemBounds(coordinates)
    }

    private fun reportItemBounds(coordinates: LayoutCoordinates) {
        // Runs on every call, so each layout pass that reaches this listener reports the bounds
        // again.
        onBounds(StreamGuideTarget.PLAYBACK_ITEM, coordinates.boundsInWindow())
    }
}
