/*
 * Opens the playback date dialog for the current tab. That tab's dates are loaded only when its
 * list is empty. If the list is still empty afterwards, a "no data" toast is shown instead of the
 * dialog.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.flow.update
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libp.camera.data.data.UserDevice

internal suspend fun handlePlaybackDateClick(
    model: Stream2ViewModel,
    state: StreamUiState,
    device: UserDevice,
) {
    when (state.playbackTab) {
        PlaybackTab.CLOUD -> {
            if (model.uiState.value.cloudDateItems.isEmpty()) {
                model.loadCloudDates(device)
            }
        }
        PlaybackTab.SD -> {
            if (model.uiState.value.sdDateItems.isEmpty()) {
                model.loadSdDates()
            }
        }
        PlaybackTab.NONE -> {}
    }
    // The state is read again here because `state` was captured before the load and would not
    // contain the newly loaded dates.
    val value = model.uiState.value
    val items = when (value.playbackTab) {
        PlaybackTab.CLOUD -> value.cloudDateItems.isNotEmpty()
        PlaybackTab.SD -> value.sdDateItems.isNotEmpty()
        PlaybackTab.NONE -> false
    }
    if (items) {
        // update applies the copy to the latest state, so other fields changed meanwhile are kept.
        model.uiState.update {
            it.copy(isPlaybackDateDialogVisible = true)
        }
    } else {
        model.showToast(model.appContext.getString(R.string.no_data))
    }
}
