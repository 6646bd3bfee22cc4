/*
 * Every two seconds, reads a bytes-per-second figure from the supplied getter and stores it in the
 * UI state's timer.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import libm.cameraapp.main.stream.state.StreamUiState

private suspend fun StreamViewModel.startBitratePolling(getBytesPerSec: () -> Long) {
        while (currentCoroutineContext().isActive) {
            // The first reading comes after the initial two-second delay, not at start.
            delay(2000)
            val bytesPerSec = getBytesPerSec()
            updateUiState {
                withBitrate(bytesPerSec = bytesPerSec, state = it)
            }
        }
}

private fun withBitrate(bytesPerSec: Long, state: StreamUiState): StreamUiState {
    return state.copy(timer = state.timer.copy(bytesPerSec = bytesPerSec))
}
