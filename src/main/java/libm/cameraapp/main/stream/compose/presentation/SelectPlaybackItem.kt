/*
 * Routes the chosen playback entry to SD card or cloud playback according to the selected tab, and
 * ignores it when no tab is selected.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libp.camera.data.data.UserDevice

internal fun selectPlaybackItem(
    state: StreamUiState,
    model: Stream2ViewModel,
    userDevice: UserDevice,
    index: Int,
) {
    when (state.playbackTab) {
        // The index is forwarded unchecked; no range check happens here.
        PlaybackTab.SD -> model.playSdPlaybackItem(
            userDevice = userDevice,
            index = index,
            sourceVdpPort = -1L,
        )
        PlaybackTab.CLOUD -> model.playCloudPlaybackItem(
            userDevice = userDevice,
            index = index,
        )
        PlaybackTab.NONE -> Unit
    }
}
