/*
 * Wraps a cloud record as a no-argument callback that hands its start time, converted to Long, to
 * an optional listener.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import libp.camera.player.data.CloudData

private class CloudStartTimeNotifier(
    private val onStartTime: ((Long) -> Unit)?,
    private val cloud: CloudData
) : () -> Unit {
    override fun invoke() {
        reportStartTime()
    }

    private fun reportStartTime() {
        onStartTime?.invoke(cloud.startTime.toLong())
    }
}
