/*
 * Wraps a collector so only true values are forwarded to it, and false ones are dropped.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import kotlinx.coroutines.flow.FlowCollector

private class PlaybackFilterCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) downstream.emit(value)
    }
}
