/*
 * Holds the reducer's state: the UI playback state, whether a render is still awaited, and which
 * player ids are currently buffering.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.compose.ui.LivePlaybackUiState

internal data class LivePlaybackMachineState(
    val playback: LivePlaybackUiState = LivePlaybackUiState(),
    val awaitingRender: Boolean = false,
    val bufferingPlayers: Set<Int> = emptySet()
)
