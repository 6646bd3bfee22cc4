/*
 * Landscape live-controls snapshot; @Immutable marks it stable for Compose, and it reuses the
 * portrait zoom state type.
 */
package libm.cameraapp.main.stream.compose.ui.state

import androidx.compose.runtime.Immutable

@Immutable
data class TrinocularLandscapeLiveControlsUiState(
    val title: String,
    val zoom: TrinocularPortraitZoomUiState,
    val isRockerVisible: Boolean,
    val isZoomAvailable: Boolean,
    val isZoomVisible: Boolean,
    val isMuteVisible: Boolean,
    val isMuted: Boolean,
    val isSpeakVisible: Boolean,
    val isSpeaking: Boolean,
)
