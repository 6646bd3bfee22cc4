package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.component.playback.AovPlaybackEventSelector
import libm.cameraapp.main.stream.compose.ui.component.playback.CloudExpiredBanner
import libm.cameraapp.main.stream.compose.ui.component.playback.CloudPlaybackEditBar
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackDateDialog
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackDatePicker
import libm.cameraapp.main.stream.compose.ui.component.playback.playbackListPanel
import libm.cameraapp.main.stream.compose.ui.dialog.PlaybackEventDialog

@Composable
private fun ActionPanelPlayback(
    state: StreamUiState,
    tab: PlaybackTab,
    canUseChokidarLinkage: Boolean,
    onSeekToTime: (Long, Long) -> Unit,
    onIntent: (Stream2Intent) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CloudExpiredBanner(
                visible = state.isCloudExpiredVisible,
                text = state.cloudExpiredText,
                onIntent = onIntent
            )
            PlaybackDateDialog(
                visible = state.isPlaybackDateDialogVisible,
                tab = tab,
                cloudDateItems = state.cloudDateItems,
                sdDateItems = state.sdDateItems,
                playbackDate = state.playbackDate,
                onIntent = onIntent
            )
            // Labels are resolved here in the composable because stringResource needs composition;
            // the same list feeds both the event dialog and the AOV selector.
            val eventLabels = when (tab) {
                PlaybackTab.CLOUD -> state.cloudEvents.map { stringResource(it.labelRes) }
                PlaybackTab.SD -> state.sdEvents.map { stringResource(it.labelRes) }
                PlaybackTab.NONE -> emptyList()
            }
            // indexOf returns -1 when the current event is not in the list, the same value used
            // for NONE, so consumers must treat -1 as "no selection".
            val selectedEventIndex = when (tab) {
                PlaybackTab.CLOUD -> state.cloudEvents.indexOf(state.cloudPlaybackEvent)
                PlaybackTab.SD -> state.sdEvents.indexOf(state.sdPlaybackEvent)
                PlaybackTab.NONE -> -1
            }
            PlaybackEventDialog(
                visible = state.isPlaybackEventDialogVisible,
                events = eventLabels,
                selectedIndex = selectedEventIndex,
                onIntent = onIntent
            )
            playbackTimelineRuler(
                modifier = Modifier,
                state = state,
                tab = tab,
                onSeekToTime = onSeekToTime,
                onIntent = onIntent
            )
            // The AOV event selector replaces the date picker only when linkage is allowed, the
            // AOV event row is visible and a real tab is active; otherwise the date picker is
            // shown, and exactly one of the two is ever emitted.
            if (canUseChokidarLinkage && state.isAovEventVisible && tab != PlaybackTab.NONE) {
                AovPlaybackEventSelector(
                    modifier = Modifier,
                    enabled = true,
                    playbackDate = state.playbackDate,
                    items = eventLabels,
                    selectedIndex = selectedEventIndex,
                    onIntent = onIntent
                )
            } else {
                // With tab NONE the picker is always disabled. An SD tab on an AOV device enables
                // it even when neither the date nor the event row is visible.
                val pickerEnabled = tab != PlaybackTab.NONE &&
                    (state.isPlaybackDateVisible ||
                        state.isPlaybackEventVisible ||
                        (tab == PlaybackTab.SD && state.isAovDevice))
                // On an SD tab for an AOV device the event and format controls show even if
                // isPlaybackEventVisible is false.
                val showEventAndFormat = state.isPlaybackEventVisible || (tab == PlaybackTab.SD && state.isAovDevice)
                val eventText = when (tab) {
                    PlaybackTab.CLOUD -> stringResource(state.cloudPlaybackEvent.labelRes)
                    PlaybackTab.SD -> stringResource(state.sdPlaybackEvent.labelRes)
                    PlaybackTab.NONE -> ""
                }
                PlaybackDatePicker(
                    modifier = Modifier,
                    enabled = pickerEnabled,
                    playbackDate = state.playbackDate,
                    showEventAndFormat = showEventAndFormat,
                    eventText = eventText,
                    onSeekToTime = onSeekToTime,
                    onIntent = onIntent
                )
            }
            when (tab) {
                PlaybackTab.CLOUD -> {
                    // The edit bar is composed only when there are cloud clips; with an empty list
                    // it is skipped even in edit mode.
                    if (state.cloudPlaybackItems.isNotEmpty()) {
                        val isEditMode = state.isCloudEditMode
                        // A cloud clip counts as selectable only while its download state, keyed
                        // by startTime as Long, is not DOWNLOADED; clips with no entry in
                        // cloudDownloadStates are selectable too.
                        val selectableItems = state.cloudPlaybackItems.filter { item ->
                            state.cloudDownloadStates[item.startTime.toLong()] != SdDownloadState.DOWNLOADED
                        }
                        // Without the isNotEmpty guard, all() on an empty list returns true, so
                        // "select all" would show as checked when every clip is already downloaded
                        // or none can be picked.
                        val isAllSelectableSelected = selectableItems.isNotEmpty() &&
                            selectableItems.all { item -> item.startTime.toLong() in state.cloudSelectedStartTimes }
                        CloudPlaybackEditBar(
                            visible = isEditMode,
                            selectAll = isAllSelectableSelected,
                            isDeviceHostCloud = state.isDeviceHost,
                            isCloudEditBusy = state.isCloudEditBusy,
                            onSeekToTime = onSeekToTime,
                            onIntent = onIntent
                        )
                    }
                    // Each callback is remembered against onIntent so the list panel receives the
                    // same instance across recompositions and does not recompose just because a
                    // new lambda was created.
                    val onCloudSwipeOpenRemembered = remember(onIntent) {
                        { startTime: Long -> onCloudSwipeOpen(onIntent, startTime) }
                    }
                    val onCloudSwipeCloseRemembered = remember(onIntent) {
                        { onCloudSwipeClose(onIntent) }
                    }
                    val onCloudSwipeDownloadClickRemembered = remember(onIntent) {
                        { startTime: Long -> onCloudSwipeDownloadClick(onIntent, startTime) }
                    }
                    val onCloudSwipeDeleteClick = remember(onIntent) {
                        { startTime: Long -> onCloudSwipeDelete(onIntent, startTime) }
                    }
                    // State is a key here, so this lambda is rebuilt whenever the UI state
                    // changes; the click handler reads the current state when it decides between
                    // play and toggle.
                    val onPlaybackItemOrToggleClickRemembered = remember(onIntent, state) {
                        { index: Int -> onPlaybackItemOrToggleClick(onIntent, state, index) }
                    }
                    val onPlaybackRefreshRemembered = remember(onIntent) {
                        { onRefreshPlayback(onIntent) }
                    }
                    val onPlaybackLoadMoreRemembered = remember(onIntent) {
                        { onLoadMorePlayback(onIntent) }
                    }
                    playbackListPanel(
                        tab = PlaybackTab.CLOUD,
                        items = state.cloudPlaybackItems,
                        selectedIndex = state.selectedPlaybackIndex,
                        hasMore = state.isCloudHasMore,
                        timelineLoadState = state.cloudTimelineLoadState,
                        isRefreshing = state.isPlaybackRefreshing && state.playbackTab == PlaybackTab.CLOUD,
                        emptyTextRes = R.string.no_cloud_data,
                        emptyIconRes = 0,
                        isAovDevice = state.isAovDevice,
                        showCloudSnapshotUi = state.cloudPlaybackEvent == PlaybackEventType.MOTION,
                        isCloudEditMode = state.isCloudEditMode,
                        cloudSelectedStartTimes = state.cloudSelectedStartTimes,
                        cloudDownloadStates = state.cloudDownloadStates,
                        cloudSwipeOpenStartTime = state.cloudSwipeOpenStartTime,
                        onCloudSwipeOpen = onCloudSwipeOpenRemembered,
                        onCloudSwipeClose = onCloudSwipeCloseRemembered,
                        onCloudSwipeDownloadClick = onCloudSwipeDownloadClickRemembered,
                        onCloudSwipeDeleteClick = onCloudSwipeDeleteClick,
                        isDeviceHostCloud = state.isDeviceHost,
                        isCloudEditBusy = state.isCloudEditBusy,
                        onSeekToTime = onSeekToTime,
                        onPlaybackItemClick = onPlaybackItemOrToggleClickRemembered,
                        onPlaybackRefresh = onPlaybackRefreshRemembered,
                        onPlaybackLoadMore = onPlaybackLoadMoreRemembered,
                        modifier = Modifier.weight(1f)
                    )
                }
                PlaybackTab.SD -> {
                    // AOV devices get no SD list panel; for them SD playback goes through the date
                    // picker and event controls above.
                    if (!state.isAovDevice) {
                        val onPlaybackItemClickRemembered = remember(onIntent) {
                            { index: Int -> onPlaybackItemClick(onIntent, index) }
                        }
                        val onSdDownloadClickRemembered = remember(onIntent) {
                            { index: Int -> onSdDownloadClick(onIntent, index) }
                        }
                        val onPlaybackRefreshLocalRemembered = remember(onIntent) {
                            { onRefreshPlaybackAgain(onIntent) }
                        }
                        val onPlaybackLoadMoreLocalRemembered = remember(onIntent) {
                            { onLoadMorePlaybackAgain(onIntent) }
                        }
                        playbackListPanel(
                            tab = PlaybackTab.SD,
                            items = state.sdPlaybackItems,
                            selectedIndex = state.selectedPlaybackIndex,
                            hasMore = state.isSdHasMore,
                            timelineLoadState = state.sdTimelineLoadState,
                            isRefreshing = state.isPlaybackRefreshing && state.playbackTab == PlaybackTab.SD,
                            emptyTextRes = R.string.no_cloud_data,
                            isAovDevice = false,
                            sdDownloadStates = state.sdDownloadStates,
                            onSeekToTime = onSeekToTime,
                            onPlaybackItemClick = onPlaybackItemClickRemembered,
                            onSdDownloadClick = onSdDownloadClickRemembered,
                            onPlaybackRefresh = onPlaybackRefreshLocalRemembered,
                            onPlaybackLoadMore = onPlaybackLoadMoreLocalRemembered,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                // NONE renders no list.
                PlaybackTab.NONE -> Unit
            }
        }
    }
}

/**
 * Wraps the tap data into a LinkageSingleTap intent. x and y are passed as integers while nx and
 * ny are passed as floats, each under its own name, so callers must supply both forms.
 */
private fun onLinkageSingleTap(
    onIntent: (Stream2Intent) -> Unit,
    requestId: Int,
    window: Int,
    x: Int,
    y: Int,
    nx: Float,
    ny: Float
) {
    onIntent(
        Stream2Intent.LinkageSingleTap(
            requestId = requestId,
            window = window,
            x = x,
            y = y,
            nx = nx,
            ny = ny
        )
    )
}

/**
 * Forwards a swipe-open for the cloud item whose startTime identifies it; startTime is the same
 * key used for selection and download state.
 */
private fun onCloudSwipeOpen(onIntent: (Stream2Intent) -> Unit, startTime: Long) {
    onIntent(Stream2Intent.CloudSwipeOpen(startTime))
}
