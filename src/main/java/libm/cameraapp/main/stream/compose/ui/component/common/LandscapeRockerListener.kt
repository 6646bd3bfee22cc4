/*
 * Turns rocker joystick callbacks into PTZ intents for the landscape view, checking a shared
 * boolean State on every callback. While it is false, direction changes and release are both
 * ignored; while it is true, each recognised direction sends RockerDirectionClick and release
 * sends RockerStopClick.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.runtime.State
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libp.camera.ui.ViewRocker

internal class LandscapeRockerListener(
    private val flag: State<Boolean>,
    private val onIntent: (Stream2Intent) -> Unit
) : ViewRocker.OnRockerListener {
    override fun onDirectionChanged(
        direction: ViewRocker.Direction,
        angle: Double
    ) {
        if (!flag.value) return
        // Any other direction maps to null and sends nothing; the angle is never used.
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
        if (!flag.value) return
        onIntent(Stream2Intent.RockerStopClick)
    }
}
