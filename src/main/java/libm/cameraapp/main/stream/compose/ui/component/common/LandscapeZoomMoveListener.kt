/*
 * Mirrors zoom ruler drags into Compose state: start, move and stop each store the ruler position
 * in zoomPosition and show the indicator. Only stop also sends a ZoomRulerCommit intent, so moves
 * update the display without committing the position.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libp.camera.ui.ruler.ViewZoomRuler

internal class LandscapeZoomMoveListener(
    private val zoomPosition: MutableIntState,
    private val indicatorVisible: MutableState<Boolean>,
    private val callback: State<(Stream2Intent) -> Unit>
) : ViewZoomRuler.ZoomMoveListener {
    override fun onZoomStart(mPos: Int) {
        zoomPosition.intValue = mPos
        indicatorVisible.value = true
    }

    override fun onZoomStop(mPos: Int) {
        zoomPosition.intValue = mPos
        indicatorVisible.value = true
        // The callback is read through State at call time, so the newest lambda is used.
        callback.value.invoke(Stream2Intent.ZoomRulerCommit(mPos))
    }

    override fun onZoomMove(mPos: Int) {
        zoomPosition.intValue = mPos
        indicatorVisible.value = true
    }

    override fun isTouchDisabled(): Boolean = false
}
