/*
 * Collects Boolean emissions and, on each one, runs the stored callback when the first state is
 * true and the load state is not LOADING.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import kotlinx.coroutines.flow.FlowCollector
import libm.cameraapp.main.stream.compose.ui.PlaybackTimelineLoadState

private class PlaybackAutoLoadCollector(
    private val booleanState: androidx.compose.runtime.State<Boolean>,
    private val loadState: androidx.compose.runtime.State<PlaybackTimelineLoadState>,
    private val functionState: androidx.compose.runtime.State<(() -> Unit)?>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        handleLoadSettled(value)
    }

    /**
     * All three states are read at the moment of emission.
     */
    private suspend fun handleLoadSettled(value: Boolean) {
        if (booleanState.value) {
            // An emission that arrives while LOADING is dropped, not queued, so nothing runs after
            // that load unless another value is emitted; a null callback also does nothing.
            if (loadState.value != PlaybackTimelineLoadState.LOADING) {
                functionState.value?.invoke()
            }
        }
    }
}
