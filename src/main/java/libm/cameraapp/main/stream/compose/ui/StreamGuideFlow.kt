/*
 * Guide flows, stored as a set in StreamGuideUiState.flows.
 */
package libm.cameraapp.main.stream.compose.ui

enum class StreamGuideFlow {
    NONE,
    LIVE,
    ACTION_PANEL,
    CLOUD_PLAYBACK,
    SD_PLAYBACK,
}
