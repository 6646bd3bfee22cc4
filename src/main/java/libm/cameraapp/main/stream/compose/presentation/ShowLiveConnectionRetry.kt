/*
 * After the remaining retry delay, shows the live error only if a tid was given, the same device
 * and generation are still current, the player is live and nothing is loading.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.delay
import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libm.cameraapp.main.stream.data.PlayerMode

internal suspend fun showLiveConnectionRetry(
    remainingMillis: Long,
    model: Stream2ViewModel,
    tid: String?,
    generation: Long,
    error: Int?,
) {
    delay(remainingMillis)
    // Runs before the checks, so it happens even when no error is shown.
    model.clearRetryTimer()
    if (tid != null && model.isCurrentGeneration(generation, tid)) {
        val state: StreamUiState = model.uiState.value
        val loadingState = model.loadingState()
        if (state.playerMode == PlayerMode.LIVE && !loadingState.phase.isLoading) {
            model.clearPendingError()
            model.showLiveError(error)
        }
    }
}
