/*
 * Wraps a Boolean flow so collectors see only its true values; each collect call collects upstream
 * anew and skips false values.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PlaybackFilterFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { value ->
            if (value) collector.emit(value)
        }
    }
}
