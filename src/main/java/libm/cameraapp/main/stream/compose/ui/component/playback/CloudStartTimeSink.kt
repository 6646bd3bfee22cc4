/*
 * Gives a no-argument callback that, when a listener is present, sends it the cloud record's start
 * time as Long.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import libp.camera.player.data.CloudData

private class CloudStartTimeSink(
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
