/*
 * Shows the stream screen in monocular layout by passing everything to StreamComposeScreen with
 * CameraLayout.MONOCULAR fixed.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun MonocularComposeScreen(
    modifier: Modifier = Modifier,
    state: StreamUiState = StreamUiState(),
    playbackScope: Any? = null,
    onIntent: (Stream2Intent) -> Unit = {},
    onIndexChange: (Int) -> Unit = {},
    onEmpty: () -> Unit = {},
    onEmptyIndexChange: (Int) -> Unit = {}
) {
    // Each callback is forwarded unchanged under the target's own parameter name, and
    // playbackScope becomes paletteState.
    StreamComposeScreen(
        modifier = modifier,
        uiState = state,
        paletteState = playbackScope,
        cameraLayout = CameraLayout.MONOCULAR,
        onStreamIntent = onIntent,
        onJumpToSettingsTab = onIndexChange,
        onOpenGalleryRequested = onEmpty,
        onRequestBrightnessSync = onEmptyIndexChange
    )
}
