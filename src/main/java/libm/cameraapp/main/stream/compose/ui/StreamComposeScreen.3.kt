package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.presentation.model.DefinitionIconType
import libm.cameraapp.main.stream.compose.ui.component.common.BackToLiveButton
import libm.cameraapp.main.stream.compose.ui.component.common.LandscapeLiveControls
import libm.cameraapp.main.stream.compose.ui.component.common.LinkageView
import libm.cameraapp.main.stream.compose.ui.component.common.NoVideoOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.PlaybackControls
import libm.cameraapp.main.stream.compose.ui.component.common.RecordingStatusOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.SnapshotPreviewOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.WarnTipsOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.loadingOverlay
import libm.cameraapp.main.stream.data.PlayerMode

private fun onBackClick(onEvent: (Stream2Intent) -> Unit) {
    onEvent(Stream2Intent.BackClick)
}

private fun onSliderValueChanged(
    value: Int,
    onValueChange: (Int) -> Unit,
    state: MutableState<Float>
) {
    // The slider holds a Float; it is truncated toward zero and reported only when the whole
    // number differs from value, so a drag from 3.0 to 3.9 sends nothing and reaching 4.0 sends 4.
    val newValue = state.value.toInt()
    if (newValue != value) {
        onValueChange(newValue)
    }
}

private fun invokeIntCallback(onValue: (Int) -> Unit, value: Int) {
    onValue(value)
}

private fun invokeUnitCallback(onClick: () -> Unit) {
    onClick()
}

@Composable
private fun LandscapeLayout(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    selectedTrinocularLens: Int?,
    onLensEvent: (Stream2Intent) -> Unit,
    scrollState: ScrollState,
    lensIndex: Int,
    lensSwitchWidth: Int,
    lensSwitchHeight: Int,
    rightInset: Int,
    bottomInset: Int,
    onPlaybackIndexChanged: (Int) -> Unit,
    onPlaybackAction: () -> Unit,
    onSeekStop: (Int) -> Unit,
    onStreamEvent: (Stream2Intent) -> Unit,
    onLinkageDrag: (Float, Float, Float, Float) -> Unit,
    onLinkageFling: (Float, Float) -> Unit,
    onLinkageDoubleTap: () -> Unit,
    onLinkageSingleTap: (Float, Float) -> Unit,
    definitionIconType: DefinitionIconType
) {
    val isPlaybackLoading = state.playbackLoading.isLoading
    // A non-null countdown means auto calibration is running; it hides snap, record, speak, zoom
    // and rocker controls in the non-trinocular landscape live controls.
    val isFullscreenCalibrationControlsHidden = state.ptzAutoCalibrationRemainingSeconds != null

    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        NoVideoOverlay(
            isVisible = state.isNoVideoVisible,
            modifier = Modifier
                .fillMaxSize()
        )
        if (state.isLinkageVisible) {
            // Linkage is shown as soon as isLinkageVisible is set, but takes input only when
            // splicing and person tracking are both on.
            val linkageEnabled = state.isSplicing && state.isUserDataPersonTrack
            LinkageView(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .systemBarsPadding()
                    .padding(start = 11.dp),
                isExpanded = state.isLinkageVisible,
                isEnabled = linkageEnabled,
                bitmap = state.linkageBitmap,
                scaleX = state.linkageScaleX,
                scaleY = state.linkageScaleY,
                playerScale = state.playerScale,
                containerWidth = rightInset,
                containerHeight = bottomInset,
                scrollX = state.linkageScrollX,
                scrollY = state.linkageScrollY,
                onDrag = onLinkageDrag,
                onFling = onLinkageFling,
                onDoubleTap = onLinkageDoubleTap,
                onSingleTap = onLinkageSingleTap
            )
        }
        SnapshotPreviewOverlay(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .systemBarsPadding()
                .padding(start = 11.dp),
            isVisible = state.isSnapshotPreviewVisible,
            bitmap = state.snapshotPreviewBitmap,
            isLive = state.playerMode == PlayerMode.LIVE,
        )
        // The general loading overlay stays off while playback loading or live playback is active,
        // so two loading indicators never stack.
        val isLoadingActive =
            state.isLoading && !isPlaybackLoading && !state.livePlayback.isActive
        loadingOverlay(
            isVisible = isLoadingActive,
            title = state.loadingTitle,
            progress = state.loadingProgress,
            loadingState = state.loadingState
        )
        val ptzAutoCalibrationRemainingSeconds = state.ptzAutoCalibrationRemainingSeconds
        WarnTipsOverlay(
            isVisible = state.isWarnVisible,
            warnText = state.warnMessage,
            isOfflineHelpVisible = state.isOfflineHelpVisible,
            onIntent = onStreamEvent
        )
        // Drawn after the warning overlay, so the calibration countdown sits above it in the Box.
        ptzAutoCalibrationPanel(
            modifier = Modifier.fillMaxSize(),
            remainingSeconds = ptzAutoCalibrationRemainingSeconds,
        )
        // Hidden during playback loading and while a warning is shown, so it never covers either.
        BackToLiveButton(
            modifier = Modifier
                .systemBarsPadding()
                .padding(start = 44.dp, top = 16.dp),
            isVisible = state.isBackToLiveVisible && !isPlaybackLoading && !state.isWarnVisible,
            onIntent = onStreamEvent
        )
        // The back arrow is left out only for a trinocular device in live mode; the trinocular
        // layout is then the one handling back.
        if (!(state.isTrinocular && state.playerMode == PlayerMode.LIVE)) {
            Image(
                painter = painterResource(R.drawable.vector_arrow_left_white),
                contentDescription = stringResource(R.string.ui_back),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .systemBarsPadding()
                    .padding(start = 10.dp, top = 18.dp)
                    .size(24.dp)
                    .clickable { onBackClick(onStreamEvent) }
            )
        }
        // The when covers every PlayerMode with no else branch, so a new mode must be added here
        // before this compiles.
        when (state.playerMode) {
            PlayerMode.SD_PLAYBACK,
            PlayerMode.CLOUD_PLAYBACK -> {
                PlaybackControls(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding(),
                    isVisible = state.isPlayControlVisible && !isPlaybackLoading && !state.isWarnVisible,
                    isFullscreen = true,
                    isPlaying = state.isPlaying,
                    currentPosition = state.currentPosition,
                    duration = state.duration,
                    progress = state.progress,
                    isMuted = state.isMuted,
                    isCurrentPosVisible = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                    isDurationVisible = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                    isRecording = state.isRecording,
                    recordingTime = state.recordingTime,
                    recordingShowPoint = false,
                    showRecordingIndicator = state.playerMode != PlayerMode.SD_PLAYBACK || (!state.isAovDevice && !state.isTrinocular),
                    onProgressChange = { invokeIntCallback(onPlaybackIndexChanged, it) },
                    onPlayPause = { invokeUnitCallback(onPlaybackAction) },
                    onSeekStop = { invokeWithInt(onSeekStop, it) },
                    onExit = onStreamEvent
                )
            }

            PlayerMode.LIVE -> {
                // A trinocular device with no lens selected falls back to the standard landscape
                // live controls.
                if (state.isTrinocular && selectedTrinocularLens != null) {
                    TrinocularLandscapeRedesign(
                        modifier = Modifier
                            .fillMaxSize()
                            .systemBarsPadding(),
                        state = state,
                        selectedTrinocularLens = selectedTrinocularLens,
                        definitionIconType = definitionIconType,
                        isPlaybackLoading = isPlaybackLoading,
                        scrollState = scrollState,
                        lensIndex = lensIndex,
                        onLensEvent = onLensEvent,
                        onStreamEvent = onStreamEvent
                    )
                } else {
                    LandscapeLiveControls(
                        modifier = Modifier
                            .systemBarsPadding(),
                        isVisible = !isPlaybackLoading &&
                            !state.isWarnVisible &&
                            state.isFullscreenControlsVisible &&
                            !state.isPtzCalibrationActive,
                        isApOnline = false,
                        fullscreenLivesText = state.fullscreenLivesText,
                        fullscreenKbText = state.fullscreenKbText,
                        isFullscreenVisible = state.isFullscreenVisible,
                        isFullscreenMuteVisible = state.isFullscreenMuteVisible,
                        isFullscreenMuted = state.isFullscreenMuted,
                        isFullscreenSignalVisible = state.isFullscreenSignalVisible,
                        fullscreenSignalRes = state.fullscreenSignalRes,
                        isFullscreenTalkVisible = false,
                        isDefinitionVisible = state.isDefinitionVisible,
                        definitionIconRes = definitionIconType.getIconRes(),
                        isFullscreenSnapVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isFullscreenSnapVisible,
                        isFullscreenRecordVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isFullscreenRecordVisible,
                        isRecording = state.isRecording,
                        recordingTime = state.recordingTime,
                        isFullscreenSpeakVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isFullscreenSpeakVisible,
                        isSpeaking = state.isSpeaking,
                        isFullscreenZoomVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isFullscreenZoomVisible,
                        isFullscreenZoomEntryVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isFullscreenZoomEntryVisible,
                        isFullscreenZoomButtonsVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isFullscreenZoomButtonsVisible,
                        isZoomRulerExpanded = state.isZoomRulerExpanded,
                        isRockerVisible = !isFullscreenCalibrationControlsHidden &&
                            state.isShake && state.isPtzControlAuthorized,
                        isFullscreenRockerExpanded = state.isFullscreenRockerExpanded,
                        panZoomLockVersion = state.zoomVersion,
                        zoomRulerCurPos = state.zoomRulerCurPos,
                        zoomRulerIndicatorVisible = state.isZoomRulerIndicatorVisible,
                        zoomRulerDisplayValues = state.zoomRulerDisplayValues,
                        zoomRulerIsFake = state.isZoomRulerFake,
                        onIntent = onStreamEvent
                    )
                }
            }

            // Idle draws no mode controls; the overlays above and below still render.
            PlayerMode.IDLE -> {}
        }
        RecordingStatusOverlay(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 40.dp),
            isVisible = state.isRecording && !when (state.playerMode) {
                // Recording status shows only while the regular controls are hidden, so the
                // recording time is never drawn twice; in IDLE it follows isRecording alone.
                PlayerMode.SD_PLAYBACK,
                PlayerMode.CLOUD_PLAYBACK -> state.isPlayControlVisible && !isPlaybackLoading
                // Same visibility test as LandscapeLiveControls, minus the warn check, so a
                // recording in live with a warning showing still gets this overlay.
                PlayerMode.LIVE -> state.isFullscreenControlsVisible && !isPlaybackLoading && !state.isPtzCalibrationActive
                PlayerMode.IDLE -> false
            },
            time = state.recordingTime
        )
        // Drawn last so the calibration action bar stays on top of the recording status, which
        // shares the bottom-center spot.
        ptzCalibrationActionBar(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 18.dp),
            isActive = state.isPtzCalibrationActive,
            isConfirmChecked = state.isPtzCalibrationConfirmChecked,
            isFinishEnabled = state.isPtzCalibrationFinishEnabled,
            onEvent = onStreamEvent
        )
    }
}

private fun onDetailedToggleClick(onEvent: (Stream2Intent) -> Unit) {
    onEvent(Stream2Intent.DetailedToggleClick)
}

private fun <T> readStateValue(state: MutableState<T>): T {
    return state.value
}

private fun <T> writeStateValue(state: MutableState<T>, value: T) {
    state.value = value
}

/**
 * Only forwards to writeStateValue; both set the state and trigger recomposition of its readers.
 */
private fun <T> updateStateValue(state: MutableState<T>, value: T) {
    writeStateValue(state, value)
}
