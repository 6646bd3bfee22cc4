/*
 * Adapts rocker joystick callbacks to Stream2Intent. Each of the four cardinal directions sends a
 * direction click, other directions are ignored, and finishing a gesture sends a stop.
 */
package libm.cameraapp.main.stream.compose.ui.component.ptz

import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libp.camera.ui.ViewRocker

internal class PresetRockerListener(
    private val onIntent: (Stream2Intent) -> Unit,
) : ViewRocker.OnRockerListener {
    /**
     * Starting a gesture sends nothing.
     */
    override fun onStart() = Unit

    override fun onDirectionChanged(direction: ViewRocker.Direction, angle: Double) {
        // Any direction other than the four listed maps to null and returns early, so no intent is
        // sent. The angle is never used.
        val mapped = when (direction) {
            ViewRocker.Direction.DIRECTION_LEFT -> Stream2Intent.PtzRockerDirection.LEFT
            ViewRocker.Direction.DIRECTION_RIGHT -> Stream2Intent.PtzRockerDirection.RIGHT
            ViewRocker.Direction.DIRECTION_UP -> Stream2Intent.PtzRockerDirection.UP
            ViewRocker.Direction.DIRECTION_DOWN -> Stream2Intent.PtzRockerDirection.DOWN
            else -> null
        } ?: return
        onIntent(Stream2Intent.RockerDirectionClick(mapped))
    }

    override fun onFinish() {
        // The stop is sent on every finish, even if no direction intent was sent during the
        // gesture.
        onIntent(Stream2Intent.RockerStopClick)
    }
}
