package libm.cameraapp.main.stream.compose.ui

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.presentation.model.DefinitionIconType
import libm.cameraapp.main.stream.compose.ui.component.common.fakeLoadingProgressOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.liveBufferingOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.toolbarHeight
import libm.cameraapp.main.stream.data.PlayerMode

@Composable
private fun PtzAutoCalibrationPanel(
    modifier: Modifier = Modifier,
    remainingSeconds: Int?
) {
    // With no countdown value the panel renders nothing at all.
    val seconds = remainingSeconds ?: return
    Box(
        modifier = modifier
            .background(Color.White.copy(alpha = 0.28f))
            .clickable(onClick = {}),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.ptz_calibration_tips_1) + "\n\n" + seconds + " s",
            modifier = Modifier
                .padding(start = 30.dp, end = 30.dp, bottom = 48.dp),
            color = Color.Black,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
private fun BoxWithConstraintsScope.streamContentLayout(
    layout: CameraLayout,
    state: StreamUiState,
    remainingSeconds: Int?,
    density: Density,
    isLandscape: Boolean,
    player: Any?,
    onSetVideoDefinition: (Stream2Intent) -> Unit,
    videoWidth: Int,
    videoHeight: Int,
    onToggleLandscape: (Stream2Intent) -> Unit,
    trinocularBottomPanelListState: ScrollState,
    rightPanelScrollListState: ScrollState,
    definitionIconType: DefinitionIconType,
    overlayWidth: Int,
    overlayHeight: Int,
    onToggleMicrophone: (Stream2Intent) -> Unit,
    onToggleLayout: () -> Unit,
    onSetCloudVideoDefinition: (Stream2Intent) -> Unit,
    onPanelTransformChanged: (Float, Float, Int, Int) -> Unit,
    onPanelSizeChanged: (Int, Int) -> Unit,
    onPanelScrollChanged: (Int, Int) -> Unit,
    isLandscapeForConstraints: MutableState<Int>
) {
    // Measured height in px of the portrait linkage panel; 0 until it has been measured.
    val linkageScrollStateIfChanged = remember { mutableStateOf(0f) }
    // Whether the video region collapses its top inset to zero. Binocular, trinocular and splicing
    // layouts are always split; monocular is split only for the long/short single-lens case, and
    // an unresolved layout falls back to the state flags.
    val isSplitLayout = when (layout) {
        CameraLayout.MONOCULAR -> state.isSingleLongShort
        CameraLayout.BINOCULAR,
        CameraLayout.TRINOCULAR,
        CameraLayout.SPLICING -> true
        CameraLayout.UNKNOWN -> state.isBinocular || state.isSingleLongShort || state.isTrinocular || state.isSplicing
    }
    val isPortraitTrinocular = state.isPortrait && state.isTrinocular
    // The trinocular renderer is used only when the layout is trinocular, playback is not idle and
    // remainingSeconds is present; otherwise the single centered player is used, even for
    // trinocular state.
    val shouldShowTrinocular =
        state.isTrinocular && state.playerMode != PlayerMode.IDLE && remainingSeconds != null
    // The bottom panel content is built only in a quiet live portrait trinocular view. Any
    // loading, warning, manual PTZ calibration or running auto-calibration countdown hides it.
    val showTrinocularContent = isPortraitTrinocular &&
        state.playerMode == PlayerMode.LIVE &&
        remainingSeconds != null &&
        !state.playbackLoading.isVisible &&
        !state.isWarnVisible &&
        !state.isPtzCalibrationActive &&
        state.ptzAutoCalibrationRemainingSeconds == null

    // Converted from px to dp so it can be combined with the dp-based toolbar and panel heights.
    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }

    // Portrait trinocular uses its own inset derived from the status bar. Split layouts start at
    // the top edge, and all other layouts clear both the status bar and the toolbar.
    val videoTopInset = when {
        isPortraitTrinocular -> trinocularTopInset(statusBarHeight)
        isSplitLayout -> 0.dp
        else -> statusBarHeight + toolbarHeight()
    }

    val navigationBarHeight = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }

    val normalPanelHeight = 66.dp + navigationBarHeight
    val trinocularPanelHeight = panelWidth + navigationBarHeight

    // The extra bottom video strip is shown only under the same quiet-live conditions as the
    // trinocular content, plus an open action panel. The manual PTZ calibration flag is not
    // checked here.
    val trinocularBottomVideoHeight = if (
        isPortraitTrinocular &&
        state.playerMode == PlayerMode.LIVE &&
        state.isActionPanelOpen &&
        !state.playbackLoading.isVisible &&
        !state.isWarnVisible &&
        state.ptzAutoCalibrationRemainingSeconds == null
    ) {
        trinocularBottomHeight()
    } else {
        0.dp
    }
    // Both height animations share the same 300ms easing, so the video region shrinks in step with
    // the panels that grow under it.
    val animatedTrinocularBottomVideoHeight by animateDpAsState(
        targetValue = trinocularBottomVideoHeight,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "PortraitBottomHeight"
    )
    // An open action panel wins over a hidden bottom bar. The panel collapses to 0dp only when it
    // is closed and the bar is hidden; otherwise it uses the 66dp normal height plus the
    // navigation bar.
    val animatedActionPanelHeight by animateDpAsState(
        targetValue = if (state.isActionPanelOpen) {
            trinocularPanelHeight
        } else if (!state.isBottomBarVisible) {
            0.dp
        } else {
            normalPanelHeight
        },
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "PortraitActionPanelHeight"
    )

    // Both subtracted heights are animated, so during a transition this can briefly go negative on
    // short screens. The next line clamps it. For example, 600dp minus 280dp minus 340dp gives
    // -20dp, which becomes 0dp.
    val availableVideoRegionHeight = maxHeight - animatedTrinocularBottomVideoHeight - animatedActionPanelHeight
    val videoRegionHeight = availableVideoRegionHeight.coerceAtLeast(0.dp)
    val linkageContentTopInset = when {
        state.isPortrait && state.isBinocular -> {
            with(density) {
                // A positive measured panel height takes precedence. Until the panel reports one
                // (value 0), the inset is estimated as status bar plus toolbar.
                if (readStateFloat(linkageScrollStateIfChanged) > 0f) {
                    readStateFloat(linkageScrollStateIfChanged).toDp()
                } else {
                    statusBarHeight + toolbarHeight()
                }
            }
        }
        else -> 0.dp
    }

    // In portrait the video is pinned to the top with an explicit height, so it stops above the
    // animated bottom panels. In landscape trinocular it is inset horizontally by the sidebar
    // width on both sides.
    val videoRegionModifier = when {
        state.isPortrait -> Modifier
            .padding(start = if (layout == CameraLayout.TRINOCULAR) 14.dp else 0.dp)
            .align(Alignment.TopCenter)
            .fillMaxWidth()
            .height(videoRegionHeight)
        isLandscape && state.isTrinocular -> Modifier
            .fillMaxSize()
            .padding(horizontal = sidebarWidth)
        else -> Modifier.fillMaxSize()
    }

    if (!shouldShowTrinocular) {
        // Horizontal and vertical insets apply only in portrait; landscape passes 0dp.
        centeredPlayerContainer(
            modifier = videoRegionModifier,
            state = state,
            player = player,
            topInsetDp = if (state.isPortrait) videoTopInset else 0.dp,
            linkageContentTopInsetDp = linkageContentTopInset,
            isLandscape = !state.isPortrait,
            enableVideoFingerTrack = state.isPortrait && state.canUseVideoFingerTrack && state.playerMode == PlayerMode.LIVE && state.livePlayback.isPlaying,
            onInstantaneousESizeChanged = { outputWidth, outputHeight ->
                onVideoViewportChanged(
                    onSetVideoDefinition,
                    videoWidth,
                    videoHeight,
                    outputWidth,
                    outputHeight
                )
            },
            onTransformChanged = { scale, offsetX, offsetY, outputWidth, outputHeight ->
                onVideoTransformGesture(
                    onSetVideoDefinition,
                    videoWidth,
                    videoHeight,
                    scale,
                    offsetX,
                    offsetY,
                    outputWidth,
                    outputHeight
                )
            },
            onFling = { velocityX, velocityY, outputWidth, outputHeight ->
                onVideoFling(
                    onSetVideoDefinition,
                    videoWidth,
                    videoHeight,
                    velocityX,
                    velocityY,
                    outputWidth,
                    outputHeight
                )
            },
            onSingleTap = { normalizedX, normalizedY, outputWidth, outputHeight ->
                onVideoSingleTap(
                    onSetVideoDefinition,
                    normalizedX,
                    normalizedY,
                    outputWidth,
                    outputHeight
                )
            }
        )
        // Portrait trinocular with a countdown draws its own loading state, so the generic
        // progress overlay is suppressed only in that combination.
        if (!(isPortraitTrinocular && remainingSeconds != null)) {
            fakeLoadingProgressOverlay(
                modifier = videoRegionModifier,
                state = state.playbackLoading
            )
        }
        liveBufferingOverlay(
            modifier = videoRegionModifier,
            state = state.livePlayback.bufferingState
        )
    } else {
        val activeTrinocularTransform = if (state.playerMode == PlayerMode.LIVE) {
            // remainingSeconds doubles as the index of the active lens here. An index outside
            // trinocularLensTransforms, or a null value, falls back to a default
            // TrinocularLensTransform instead of throwing.
            remainingSeconds?.let(state.trinocularLensTransforms::getOrNull)
                ?: TrinocularLensTransform()
        } else {
            TrinocularLensTransform()
        }
        trinocularContent(
            player = player,
            linkageViewport = state.linkageBitmap,
            isPortrait = state.isPortrait,
            topInsetDp = if (state.isPortrait) videoTopInset else 0.dp,
            playerAspectRatio = state.playerAspectRatio,
            activeTransform = remainingSeconds,
            transform = activeTrinocularTransform,
            onTransformChanged = { scale, offsetX, offsetY, outputWidth, outputHeight ->
                onTrinocularTransformGesture(
                    onSetVideoDefinition,
                    scale,
                    offsetX,
                    offsetY,
                    outputWidth,
                    outputHeight
                )
            },
            onMonocularSingleTap = { sendVideoSingleTap(onSetVideoDefinition) },
            trinocularBottomPanelListState = trinocularBottomPanelListState,
            rightPanelScrollListState = rightPanelScrollListState,
            onActionPanelSizeChanged = { size -> setIntStateIfChanged(isLandscapeForConstraints, size) },
            onSingleTap = if (isLandscape && !state.isPortrait) onToggleLandscape else null,
            disableActionPanelTouch = isLandscape && !state.isPortrait,
            isLiveMode = state.playerMode == PlayerMode.LIVE,
            bottomPanelContent = if (showTrinocularContent) {
                {
                    buildTrinocularContent(
                        state,
                        videoTopInset,
                        remainingSeconds,
                        activeTrinocularTransform,
                        onToggleLandscape,
                        onSetVideoDefinition,
                        trinocularBottomPanelListState
                    )
                }
            } else {
                null
            },
            modifier = videoRegionModifier
        )
        // In portrait trinocular, the trinocular branch never shows the generic loading overlay.
        if (!isPortraitTrinocular) {
            fakeLoadingProgressOverlay(
                modifier = videoRegionModifier,
                state = state.playbackLoading
            )
        }
        liveBufferingOverlay(
            modifier = videoRegionModifier,
            state = state.livePlayback.bufferingState
        )
    }

    // The portrait and landscape chrome is drawn after the video, so it sits above the video and
    // its overlays in the Box.
    if (state.isPortrait) {
        portraitLayout(
            Modifier.fillMaxSize(),
            state,
            remainingSeconds,
            trinocularBottomPanelListState,
            animatedTrinocularBottomVideoHeight,
            onToggleLandscape,
            definitionIconType,
            videoWidth,
            videoHeight,
            overlayWidth,
            overlayHeight,
            onToggleMicrophone,
            onToggleLayout,
            onSetCloudVideoDefinition,
            { height -> syncFloatStateIfChanged(state, linkageScrollStateIfChanged, height) },
            onSetVideoDefinition,
            onPanelTransformChanged,
            onPanelSizeChanged,
            { dispatchLinkageTouchBlocked(onSetVideoDefinition) },
            onPanelScrollChanged
        )
    } else {
        landscapeLayout(
            Modifier.fillMaxSize(),
            state,
            remainingSeconds,
            onToggleLandscape,
            rightPanelScrollListState,
            getIntState(isLandscapeForConstraints),
            videoWidth,
            videoHeight,
            overlayWidth,
            overlayHeight,
            onToggleMicrophone,
            onToggleLayout,
            onSetCloudVideoDefinition,
            onSetVideoDefinition,
            onPanelTransformChanged,
            onPanelSizeChanged,
            { onLinkageTouchBlocked(onSetVideoDefinition) },
            onPanelScrollChanged,
            definitionIconType
        )
    }
}

private fun onCloudSwipeClose(onSetVideoDefinition: (Stream2Intent) -> Unit) {
    onSetVideoDefinition(Stream2Intent.CloudSwipeClose)
}

private fun onCloudSwipeDownloadClick(onSetVideoDefinition: (Stream2Intent) -> Unit, number: Long) {
    onSetVideoDefinition(Stream2Intent.CloudSwipeDownloadClick(number))
}

private fun readStateFloat(state: MutableState<Float>): Float {
    return state.value
}

private fun writeStateFloat(state: MutableState<Float>, value: Float) {
    state.value = value
}
