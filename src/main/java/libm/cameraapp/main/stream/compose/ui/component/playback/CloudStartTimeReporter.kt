/*
 * Turns a cloud record into a no-argument callback that reads its start time on each call and
 * passes it on as Long.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import libp.camera.player.data.CloudData

private class CloudStartTimeReporter(
    private val onStartTime: ((Long) -> Unit)?,
    private val cloud: CloudData
) : () -> Unit {
    override fun invoke() {
        reportStartTime()
    }

    private fun reportStartTime() {
        // A null listener makes the call a no-op.
        onStartTime?.invoke(cloud.startTime.toLong())
    }
}
