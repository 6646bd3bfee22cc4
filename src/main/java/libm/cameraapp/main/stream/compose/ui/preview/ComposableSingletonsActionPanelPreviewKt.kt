/*
 * Provides five composable lambdas, one per action panel, each passing state from its matching
 * preview-state function and an empty onIntent that drops every intent.
 */
package libm.cameraapp.main.stream.compose.ui.preview

import androidx.compose.runtime.Composable
import libm.cameraapp.main.stream.compose.ui.ActionPanelCloudPlayback
import libm.cameraapp.main.stream.compose.ui.ActionPanelPresetPanel
import libm.cameraapp.main.stream.compose.ui.ActionPanelPtz
import libm.cameraapp.main.stream.compose.ui.ActionPanelSdCard
import libm.cameraapp.main.stream.compose.ui.ActionPanelShortcuts

// Preview content for each action panel, fed with a sample state and a no-op intent handler.
internal object ComposableSingletonsActionPanelPreviewKt {
    /**
     * The state function is called inside the lambda, so it runs again on each composition.
     */
    var `lambda-135`: @Composable () -> Unit = {
        ActionPanelShortcuts(
            state = shortcutsPreviewState(),
            onIntent = {},
        )
    }

    /**
     * Only this panel and the cloud playback panel take isLandscape, and both fix it to false
     * here.
     */
    var `lambda-87`: @Composable () -> Unit = {
        ActionPanelSdCard(
            state = sdCardPreviewState(),
            isLandscape = false,
            onIntent = {},
        )
    }

    var `lambda-64`: @Composable () -> Unit = {
        ActionPanelPresetPanel(
            state = presetPanelPreviewState(),
            onIntent = {},
        )
    }

    var `lambda-75`: @Composable () -> Unit = {
        ActionPanelCloudPlayback(
            state = cloudPlaybackPreviewState(),
            isLandscape = false,
            onIntent = {},
        )
    }

    /**
     * Each field is var, so callers read whichever lambda is currently assigned.
     */
    var `lambda-53`: @Composable () -> Unit = {
        ActionPanelPtz(
            state = ptzPreviewState(),
            onIntent = {},
        )
    }
}
