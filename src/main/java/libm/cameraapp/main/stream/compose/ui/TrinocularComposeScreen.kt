/*
 * Shows the trinocular live view by passing its arguments to StreamComposeScreen with the
 * TRINOCULAR layout; pagingItems is passed on as paletteState.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 三目实时流页面，以 CameraLayout.TRINOCULAR 复用通用实时流页面。
 */
@Composable
fun TrinocularComposeScreen(
    modifier: Modifier = Modifier,
    state: StreamUiState = StreamUiState(),
    pagingItems: Any? = null,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    StreamComposeScreen(
        modifier = modifier,
        uiState = state,
        paletteState = pagingItems,
        cameraLayout = CameraLayout.TRINOCULAR,
        onStreamIntent = onIntent,
    )
}
