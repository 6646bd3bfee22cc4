/*
 * Keeps no state of its own and passes every argument straight through, so all behaviour comes
 * from StreamComposeScreen.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 双目实时流页面，以 CameraLayout.BINOCULAR 复用通用实时流页面。
 */
@Composable
fun BinocularComposeScreen(
    modifier: Modifier = Modifier,
    state: StreamUiState = StreamUiState(),
    extra: Any? = null,
    onIntent: (Stream2Intent) -> Unit = {},
    onIndexChanged: (Int) -> Unit = {},
    onClick: () -> Unit = {},
    onTabChanged: (Int) -> Unit = {},
) {
    // The callback names differ from the target's: onIndexChanged feeds onJumpToSettingsTab,
    // onClick feeds onOpenGalleryRequested, onTabChanged feeds onRequestBrightnessSync, and extra
    // becomes paletteState.
    StreamComposeScreen(
        modifier = modifier,
        uiState = state,
        paletteState = extra,
        cameraLayout = CameraLayout.BINOCULAR,
        onStreamIntent = onIntent,
        onJumpToSettingsTab = onIndexChanged,
        onOpenGalleryRequested = onClick,
        onRequestBrightnessSync = onTabChanged,
    )
}
