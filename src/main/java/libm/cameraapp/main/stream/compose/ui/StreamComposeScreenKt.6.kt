package libm.cameraapp.main.stream.compose.ui

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.geometry.Rect
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.presentation.mapper.toTrinocularPortraitChromeUiState
import libm.cameraapp.main.stream.compose.presentation.model.DefinitionIconType
import libm.cameraapp.main.stream.compose.ui.component.common.BackToLiveButton
import libm.cameraapp.main.stream.compose.ui.component.common.LinkageView
import libm.cameraapp.main.stream.compose.ui.component.common.NoVideoOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.PlaybackControls
import libm.cameraapp.main.stream.compose.ui.component.common.LiveControls
import libm.cameraapp.main.stream.compose.ui.component.common.LiveZoomRulerOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.RecordingStatusOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.SnapshotPreviewOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.StreamToolbar
import libm.cameraapp.main.stream.compose.ui.component.common.WarnTipsOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.WarrantyHint
import libm.cameraapp.main.stream.compose.ui.component.common.loadingOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.streamToolbarHeight
import libm.cameraapp.main.stream.compose.ui.component.guide.StreamGuideOverlay
import libm.cameraapp.main.stream.data.PlayerMode

@Composable
private fun PortraitLayout(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    trinocularIndex: Int?,
    panelScrollState: ScrollState,
    trinocularOffset: Float,
    onPlaybackTabSelected: (PlaybackTab) -> Unit,
    definitionIconType: DefinitionIconType,
    zoomRulerScaleLength: Int,
    linkageZoomMode: Int,
    videoWidth: Int,
    videoHeight: Int,
    onPlaybackSeekChange: (Int) -> Unit,
    onPlaybackSeekStart: () -> Unit,
    onPlaybackSeekStop: (Int) -> Unit,
    onLinkageBoundsChanged: (LayoutCoordinates) -> Unit,
    onIntent: (Stream2Intent) -> Unit,
    onLinkageDragMove: (Float, Float, Float, Float) -> Unit,
    onLinkageDragStart: (Float, Float) -> Unit,
    onLinkageDragEnd: () -> Unit,
    onLinkageFling: (velocityX: Float, velocityY: Float) -> Unit
) {
    val protectStatusBar = shouldProtectStatusBar(state)
    val density = LocalDensity.current
    val statusBarHeight =
        with(density) { WindowInsets.statusBars.getTop(this).toDp() }
    // A trinocular device uses its own toolbar height. Otherwise, when the status bar is protected
    // the content gets no top inset, and when it is not, the inset is the status bar plus the
    // toolbar. For example, a 24.dp status bar gives 24.dp + streamToolbarHeight.
    val toolbarHeight =
        if (state.isTrinocular) {
            trinocularToolbarHeight(statusBarHeight)
        } else {
            if (protectStatusBar) {
                0.dp
            } else {
                statusBarHeight + streamToolbarHeight
            }
        }
    // Playback loading with a source, or a warning, counts as the "unavailable" state. Most
    // controls, badges and guide targets are hidden while it is set.
    val playbackUnavailableVisible =
        (state.playbackLoading.hasSource() || state.isWarnVisible)
    // While a PTZ auto-calibration countdown is shown, the live controls and hints stay hidden.
    val ptzCalibrationActionVisible = state.ptzAutoCalibrationRemainingSeconds != null
    // The spinner is suppressed when playback loading has its own source, and also when the live
    // stream is already streaming, even if isLoading is still set.
    val loadingVisible =
        state.isLoading && !state.playbackLoading.hasSource() && !state.livePlayback.isStreaming()
    val navigationBarHeight =
        with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }
    // 66.dp is the bar's content height. The navigation bar inset is added on top so the bar
    // clears the system navigation area.
    val bottomBarHeight = if (state.isBottomBarVisible) {
        66.dp + navigationBarHeight
    } else {
        0.dp
    }
    val actionPanelHeight = actionPanelExpandedHeight + navigationBarHeight
    // Seeded from isActionPanelOpen so a panel that is already open shows at once. This flag
    // outlives the open state on purpose: it turns true as soon as the panel opens but only turns
    // false in the height animation's finishedListener, so the panel stays in the tree while it
    // collapses.
    var actionPanelVisible by remember {
        mutableStateOf(state.isActionPanelOpen)
    }
    // Only the opening edge is handled here. Setting the flag to false here too would remove the
    // panel before the closing animation could run.
    LaunchedEffect(state.isActionPanelOpen) {
        if (state.isActionPanelOpen) {
            actionPanelVisible = true
        }
    }
    // Animates between the expanded panel height and the bottom bar height, over 300 ms. When the
    // bottom bar is hidden the target is 0.dp, so the panel collapses fully. With a 20.dp
    // navigation bar, closing goes from actionPanelExpandedHeight + 20.dp to 86.dp, since 66.dp +
    // 20.dp = 86.dp.
    val animatedActionPanelHeight by animateDpAsState(
        targetValue = if (state.isActionPanelOpen) actionPanelHeight else bottomBarHeight,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "ActionPanelHeight",
        finishedListener = {
            if (!state.isActionPanelOpen) {
                // This reads state as captured by the latest recomposition. If the panel reopens
                // mid-animation, isActionPanelOpen is true again and the flag stays set.
                actionPanelVisible = false
            }
        }
    )
    // Every target reports its last laid-out rect here, keyed by target. A later report for the
    // same target replaces the earlier one. Entries are never removed, so stale rects are filtered
    // by visibility below instead.
    val guideBounds = remember {
        mutableStateMapOf<StreamGuideTarget, Rect>()
    }
    // The lambda is remembered so that every child receives the same instance on each
    // recomposition.
    val onGuideTargetPositioned = remember {
        { target: StreamGuideTarget, rect: Rect -> guideBounds[target] = rect }
    }
    // Only targets that are visible in the current state are passed to the guide. Rects left over
    // from hidden controls stay in the map but are dropped here.
    val visibleGuideBounds = guideBounds.filterKeys { target ->
        isVisibleIn(target, state, playbackUnavailableVisible)
    }
    val visibleGuideTargets = visibleGuideBounds.keys.toSet()
    // Runs again whenever capability readiness or the set of visible targets changes.
    // withFrameNanos waits one frame so that the positioning callbacks from this layout pass have
    // landed before the guide is told which targets are ready.
    LaunchedEffect(state.isCapabilitySetReady, visibleGuideTargets) {
        withFrameNanos { }
        onIntent(Stream2Intent.GuideTargetsReady(visibleGuideTargets))
    }
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            Box(Modifier.fillMaxWidth().weight(1f)) {
                NoVideoOverlay(
                    visible = state.isNoVideoVisible, modifier = Modifier.fillMaxSize()
                )
                loadingOverlay(
                    visible = loadingVisible,
                    progress = state.loadingProgress,
                    title = state.loadingTitle,
                    state = state.loadingState
                )
                WarnTipsOverlay(
                    visible = state.isWarnVisible,
                    message = state.warnMessage,
                    isOffline = state.isOfflineHelpVisible,
                    onIntent = onIntent
                )
                // The zoom ruler shows only in non-trinocular live mode, with a ruler version
                // above 0, while the ruler is expanded and the action panel is closed. Given the
                // first condition, the trinocular-dependent arguments below always receive null
                // and false.
                LiveZoomRulerOverlay(
                    visible = !state.isTrinocular &&
                            state.playerMode == PlayerMode.LIVE &&
                            !playbackUnavailableVisible &&
                            !state.isActionPanelOpen &&
                            state.isZoomRulerVisible &&
                            state.zoomVersion > 0 &&
                            state.isZoomRulerExpanded,
                    modifier = Modifier.fillMaxSize(),
                    topPadding = toolbarHeight,
                    zoomVersion = state.zoomVersion,
                    zoomRulerCurPos = state.zoomRulerCurPos,
                    zoomRulerIndicatorVisible = state.isZoomRulerIndicatorVisible,
                    zoomRulerRotation = if (state.isTrinocular) state.playerAspectRatio else null,
                    isLandscape = state.isTrinocular && state.isPlayerFromTop,
                    zoomRulerScaleValues = state.zoomRulerDisplayValues,
                    isZoomRulerFake = state.isZoomRulerFake,
                    onIntent = onIntent
                )
                when (state.playerMode) {
                    PlayerMode.LIVE -> {
                        if (!state.isTrinocular) {
                            // Trinocular live mode draws its controls in TrinocularPortraitChrome
                            // further down, so these controls are left out for it.
                            LiveControls(
                                visible = !playbackUnavailableVisible &&
                                        !state.isPtzCalibrationActive,
                                isLandscape = false,
                                isLaserLightVisible = !ptzCalibrationActionVisible &&
                                        state.isLaserLightSupported,
                                isLaserLightOn = state.isTrinocularLaserLightOn,
                                isLaserLightEnabled = !state.isTrinocularLaserLightPending,
                                isTrackVisible = !ptzCalibrationActionVisible &&
                                        state.isTrackVisible &&
                                        !state.isActionPanelOpen,
                                isTrackOn = state.isUserDataPersonTrack,
                                isZoomVisible = !ptzCalibrationActionVisible &&
                                        state.isZoomRulerVisible && !state.isActionPanelOpen,
                                isShakeVisible = !ptzCalibrationActionVisible &&
                                        state.isShakeVisible && !state.isActionPanelOpen,
                                isDefinitionVisible = !ptzCalibrationActionVisible &&
                                        state.isLivePlayable(),
                                is4G = state.is4G,
                                definitionIconRes = definitionIconRes(definitionIconType),
                                isMuted = state.isMuted,
                                zoomVersion = state.zoomVersion,
                                isZoomRulerExpanded = state.isZoomRulerExpanded,
                                zoomRulerCurPos = state.zoomRulerCurPos,
                                zoomRulerIndicatorVisible = state.isZoomRulerIndicatorVisible,
                                rulerHeight = 140.dp,
                                onGuideTargetPositioned = onGuideTargetPositioned,
                                onLaserLightClick = { onIntent(Stream2Intent.LaserLightClick) },
                                onIntent = onIntent,
                                modifier = Modifier.align(Alignment.BottomCenter)
                                    .padding(
                                        end = 12.dp,
                                        bottom = 12.dp
                                    )
                            )
                        }
                    }

                    PlayerMode.SD_PLAYBACK,
                    PlayerMode.CLOUD_PLAYBACK -> {
                        PlaybackControls(
                            visible = state.isPlayControlVisible &&
                                    !state.playbackLoading.hasSource() &&
                                    !state.isWarnVisible,
                            isLandscape = false,
                            isPlaying = state.isPlaying,
                            currentPosition = state.currentPosition,
                            duration = state.duration,
                            progress = state.progress,
                            isMuted = state.isMuted,
                            isSignatureEnabled = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                            isDefinitionEnabled = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                            isRecording = state.isRecording,
                            isRecordEnabled = state.playerMode != PlayerMode.SD_PLAYBACK ||
                                    !state.isAovDevice && !state.isTrinocular,
                            onSeekChange = { onPlaybackSeekChange(it) },
                            onSeekStart = { onPlaybackSeekStart() },
                            onSeekStop = { onPlaybackSeekStop(it) },
                            onIntent = onIntent,
                            modifier = Modifier.align(Alignment.BottomCenter)
                        )
                    }

                    PlayerMode.IDLE -> {
                        // Nothing Playing

                    }
                }
                // The trinocular chrome needs a resolved index. It is skipped while idle or while
                // the index is still null.
                if (state.isTrinocular && state.playerMode != PlayerMode.IDLE && trinocularIndex != null) {
                    TrinocularPortraitChrome(
                        state = state.toTrinocularPortraitChromeUiState(),
                        trinocularIndex = trinocularIndex,
                        scrollState = panelScrollState,
                        offset = trinocularOffset,
                        playbackLoading = state.playbackLoading,
                        definitionIconType = definitionIconType,
                        playbackUnavailableVisible = playbackUnavailableVisible,
                        onIntent = onIntent,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // The recording badge is pushed below the status bar and the toolbar, plus a 4.dp
                // gap, at the top-right corner.
                RecordingStatusOverlay(
                    visible = state.isRecording,
                    time = state.recordingTime,
                    modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding()
                        .padding(
                            top = streamToolbarHeight +
                                    4.dp,
                            end = 14.dp,
                        )
                )
                ptzCalibrationActionBar(
                    visible = state.isPtzCalibrationActive,
                    isConfirmChecked = state.isPtzCalibrationConfirmChecked,
                    isFinishEnabled = state.isPtzCalibrationFinishEnabled,
                    onIntent = onIntent,
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 18.dp)
                )
                // Trinocular layouts supply their own toolbar through the chrome, so this top
                // column, which holds the toolbar, the badges and the thumbnails, appears only for
                // other devices.
                if (!state.isTrinocular) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .statusBarsPadding()
                            .align(Alignment.TopCenter)
                    ) {
                        // The bounds of the toolbar box are reported on every global layout pass,
                        // so linkage gestures can be mapped against the region it covers.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned { coordinates -> onLinkageBoundsChanged(coordinates) }
                        ) {
                            StreamToolbar(
                                title = state.title,
                                isLeftRectRadius = protectStatusBar,
                                isLaserLightVisible = !state.isTrinocular &&
                                        !playbackUnavailableVisible &&
                                        state.isLivePlayable(),
                                isGuardVisible = state.isTrinocular &&
                                        !playbackUnavailableVisible &&
                                        state.isGuardVisible,
                                guardPos = state.guardPos,
                                isGuardOn = state.isTrinocular &&
                                        state.isGuardOn &&
                                        !playbackUnavailableVisible,
                                isLaserLightOn = state.isTrinocularWhiteLightOn,
                                isLaserLightEnabled = !state.isTrinocularWhiteLightPending,
                                isSlAlarmVisible = !ptzCalibrationActionVisible &&
                                        !playbackUnavailableVisible &&
                                        state.isSlAlarmVisible,
                                isSlAlarmRinging = state.isSlAlarmRinging,
                                isMenuVisible = !playbackUnavailableVisible && state.isMenuVisible,
                                onGuideTargetPositioned = onGuideTargetPositioned,
                                onIntent = onIntent,
                                modifier = Modifier.fillMaxWidth()
                            )
                        }
                        if (!playbackUnavailableVisible) {
                            Row(
                                modifier = Modifier.fillMaxWidth()
                                    .padding(
                                        start = 14.dp,
                                        top = 4.dp
                                    )
                            ) {
                                if (state.playerMode == PlayerMode.LIVE) {
                                    Text(
                                        text = state.liveBadgeText,
                                        modifier = Modifier
                                            .background(AppColors.badgeBackground, RoundedCornerShape(16.dp))
                                            .padding(horizontal = 10.dp, vertical = 4.dp),
                                        color = Color.White,
                                        fontSize = 12.sp
                                    )
                                    // The secondary badge needs to be un-hidden and to have
                                    // non-empty text. An empty string never takes up space or adds
                                    // a spacer.
                                    if (!state.isSecondaryBadgeHidden && state.liveSecondaryBadgeText.length > 0) {
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            text = state.liveSecondaryBadgeText,
                                            modifier = Modifier
                                                .background(AppColors.badgeBackground, RoundedCornerShape(16.dp))
                                                .padding(horizontal = 10.dp, vertical = 4.dp),
                                            color = Color.White,
                                            fontSize = 12.sp
                                        )
                                    }
                                } else {
                                    BackToLiveButton(
                                        visible = state.isBackToLiveVisible &&
                                                !state.playbackLoading.hasSource() &&
                                                !state.isWarnVisible,
                                        onIntent = onIntent
                                    )
                                }
                            }
                            // The linkage view and the snapshot preview share the same 100 x 112.5
                            // dp slot. The slot is composed only when at least one of them is
                            // shown, and each one gates itself on its own flag.
                            if (state.isZoom || state.isSnapshotPreviewVisible) {
                                Box(
                                    modifier = Modifier
                                        .padding(
                                            start = 14.dp,
                                            top = 9.dp
                                        )
                                        .width(100.dp)
                                        .height(112.5.dp)
                                ) {
                                    LinkageView(
                                        visible = state.isZoom,
                                        isLandscape = false,
                                        bitmap = state.linkageBitmap,
                                        scaleX = state.linkageScaleX,
                                        scaleY = state.linkageScaleY,
                                        playerScale = state.playerScale,
                                        viewportWidth = videoWidth,
                                        viewportHeight = videoHeight,
                                        scrollX = state.linkageScrollX,
                                        scrollY = state.linkageScrollY,
                                        onLinkageViewLongPress = onLinkageDragMove,
                                        onDragStart = onLinkageDragStart,
                                        onDragEnd = onLinkageDragEnd,
                                        onDragEndFling = onLinkageFling,
                                        modifier = Modifier.fillMaxSize()
                                    )
                                    SnapshotPreviewOverlay(
                                        visible = state.isSnapshotPreviewVisible,
                                        bitmap = state.snapshotPreviewBitmap,
                                        isLevel4Protection = state.playerMode == PlayerMode.LIVE,
                                        modifier = Modifier.fillMaxSize()
                                    )
                                }
                            }

                            WarrantyHint(
                                visible = !ptzCalibrationActionVisible &&
                                        state.isWarrantyHintVisible &&
                                        state.playerMode == PlayerMode.LIVE,
                                shouldShowRequestPermissionDialog = false,
                                onIntent = onIntent,
                                modifier = Modifier.align(Alignment.End)
                                    .padding(
                                        top = 9.dp,
                                        end = 14.dp
                                    )
                            )
                        }
                    }
                }
            }
            // The container stays composed while actionPanelVisible is still true, so the closing
            // animation can finish even after both the bottom bar and the open state are false.
            if (state.isBottomBarVisible || actionPanelVisible) {
                ActionPanelContainer(
                    modifier = Modifier.height(animatedActionPanelHeight),
                    state = state,
                    visible = actionPanelVisible,
                    isPortraitLayout = true,
                    onGuideTargetPositioned = onGuideTargetPositioned,
                    onIntent = onIntent
                )
            }
        }
        // This is drawn last inside the outer Box, so it sits above all the content, including the
        // action panel. It receives only the bounds of visible targets.
        StreamGuideOverlay(
            state = state.streamGuide,
            targetBounds = visibleGuideBounds,
            onIntent = onIntent,
            modifier = Modifier.fillMaxSize()
        )
    }

}
