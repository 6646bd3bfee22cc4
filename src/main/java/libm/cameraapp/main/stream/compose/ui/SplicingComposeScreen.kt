/*
 * Shows the splicing live view by passing its arguments to StreamComposeScreen with the SPLICING
 * layout; pagingItems is passed on as paletteState.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 拼接实时流页面，以 CameraLayout.SPLICING 复用通用实时流页面。
 */
@Composable
fun SplicingComposeScreen(
    modifier: Modifier = Modifier,
    state: StreamUiState = StreamUiState(),
    pagingItems: Any? = null,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    StreamComposeScreen(
        modifier = modifier,
        uiState = state,
        paletteState = pagingItems,
        cameraLayout = CameraLayout.SPLICING,
        onStreamIntent = onIntent,
    )
}
