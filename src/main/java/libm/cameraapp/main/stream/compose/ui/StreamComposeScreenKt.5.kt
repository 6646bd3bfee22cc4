package libm.cameraapp.main.stream.compose.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.ImageLoader
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackRuler

@Composable
private fun PlaybackTimelineRuler(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    selectedTab: PlaybackTab,
    onBuildTimestamp: (Int, Int) -> Long,
    onSpeedChange: (Int) -> Unit
) {
    // The DEVICE tab never shows the ruler, whatever the cloud or SD visibility flags hold.
    val isVisible = when (selectedTab) {
        PlaybackTab.CLOUD -> state.isCloudRulerVisible
        PlaybackTab.SD -> state.isSdRulerVisible
        PlaybackTab.DEVICE -> false
    }
    val cloudItems = state.cloudPlaybackItems
    val sdItems = state.sdPlaybackItems
    PlaybackRuler(
        tab = selectedTab,
        visible = isVisible,
        dateText = state.playbackStartTime,
        selectedIndex = state.selectedPlaybackIndex,
        cloudItems = cloudItems,
        sdItems = sdItems,
        showMotionSegments = selectedTab == PlaybackTab.CLOUD && state.cloudPlaybackEvent == PlaybackEventType.MOTION,
        showAudioSegments = selectedTab == PlaybackTab.SD && state.isAovDevice,
        hasMoreTimeline = when (selectedTab) {
            PlaybackTab.CLOUD -> state.isCloudHasMore
            PlaybackTab.SD -> state.isSdHasMore
            PlaybackTab.DEVICE -> false
        },
        timelineLoadState = when (selectedTab) {
            PlaybackTab.CLOUD -> state.cloudTimelineLoadState
            PlaybackTab.SD -> state.sdTimelineLoadState
            PlaybackTab.DEVICE -> PlaybackTimelineLoadState.IDLE
        },
        onBuildTimestamp = onBuildTimestamp,
        onSpeedChange = onSpeedChange,
        modifier = modifier
    )
}

// Content shown inside the action panel's AnimatedVisibility.
@Composable
private fun actionPanelContent(
    state: StreamUiState,
    loader: ImageLoader,
    onAction: (AppLiveViewEvent.ActionPanelClick) -> Unit,
    scope: AnimatedVisibilityScope
) {
    // The scope parameter is accepted but not passed on to the preset panel.
    ActionPanelPresetPanel(state, loader, onAction)
}
