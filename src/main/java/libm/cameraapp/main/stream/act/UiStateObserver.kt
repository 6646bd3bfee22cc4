/*
 * Renders each UI state, cancelling an unfinished render when a newer state arrives.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.flow.collectLatest

internal suspend fun observeUiState(act: SplicingAct) {
    act.streamViewModel.uiState.collectLatest { uiState ->
        renderStreamUiState(act, uiState)
    }
}
