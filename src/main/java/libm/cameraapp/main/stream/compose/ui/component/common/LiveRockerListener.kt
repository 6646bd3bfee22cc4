/*
 * Turns rocker joystick callbacks into PTZ intents with no gating flag. Each left, right, up or
 * down direction sends RockerDirectionClick, every release sends RockerStopClick, and the start of
 * a touch sends nothing.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libp.camera.ui.ViewRocker

internal class LiveRockerListener(
    private val onIntent: (Stream2Intent) -> Unit
) : ViewRocker.OnRockerListener {
    override fun onDirectionChanged(
        direction: ViewRocker.Direction,
        angle: Double
    ) {
        // Other directions become null and are dropped; the angle is never used.
        val ptzDirection = when (direction) {
            ViewRocker.Direction.DIRECTION_LEFT -> Stream2Intent.PtzRockerDirection.LEFT
            ViewRocker.Direction.DIRECTION_RIGHT -> Stream2Intent.PtzRockerDirection.RIGHT
            ViewRocker.Direction.DIRECTION_UP -> Stream2Intent.PtzRockerDirection.UP
            ViewRocker.Direction.DIRECTION_DOWN -> Stream2Intent.PtzRockerDirection.DOWN
            else -> null
        }
        if (ptzDirection != null) {
            onIntent(Stream2Intent.RockerDirectionClick(ptzDirection))
        }
    }

    override fun onStart() = Unit

    override fun onFinish() {
        onIntent(Stream2Intent.RockerStopClick)
    }
}
