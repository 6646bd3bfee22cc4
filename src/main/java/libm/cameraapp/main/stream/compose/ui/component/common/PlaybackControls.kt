/*
 * Draws the on-video controls for a stream player: a bottom bar for recorded playback, a cluster
 * of live-view controls, and an animated zoom ruler overlay. User actions mostly leave as
 * Stream2Intent values through an onIntent callback. The exceptions are the playback seek
 * callbacks and the live laser click, which have their own lambdas. Live controls also report each
 * guide target's window bounds through onGuideBoundsChanged, so a caller can place guide overlays
 * over them. The composables share no state with each other. Pressed flags, drag progress and
 * animations are kept locally with remember, so the visible state depends only on the parameters
 * passed in on each recomposition.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.min
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget
import libp.camera.ui.ViewRocker

/**
 * These ignore functions and noOpAction serve as parameter defaults that drop their arguments, so
 * a caller can leave out any callback it does not handle.
 */
private fun ignoreLiveGuideBounds(target: StreamGuideTarget, bounds: Rect): Unit = Unit

private fun ignoreLiveMiniBounds(target: StreamGuideTarget, bounds: Rect): Unit = Unit

private fun ignoreLiveControlsIntent(it: Stream2Intent): Unit = Unit

private fun ignoreLiveRockerIntent(it: Stream2Intent): Unit = Unit

private fun ignoreLiveZoomRulerIntent(it: Stream2Intent): Unit = Unit

private fun ignoreLiveZoomIntent(it: Stream2Intent): Unit = Unit

private fun ignoreZoomEntryBounds(target: StreamGuideTarget, bounds: Rect): Unit = Unit

private fun ignorePlaybackIntent(it: Stream2Intent): Unit = Unit

private fun noOpAction(): Unit = Unit

/**
 * Shows one 35dp translucent bar with play/pause at the left, a time and progress section taking
 * the spare width, then the optional snapshot and record buttons, mute, and the optional
 * fullscreen entry. Seek events go straight to the three seek lambdas. Button taps become
 * Stream2Intent values.
 */
@Composable
internal fun PlaybackControls(
    modifier: Modifier = Modifier,
    isPlaying: Boolean,
    isFullscreen: Boolean,
    isPaused: Boolean,
    currentPosition: String,
    duration: String,
    progress: Int,
    isMuted: Boolean,
    showSnapshot: Boolean = true,
    showRecord: Boolean = true,
    isRecording: Boolean = false,
    liveRecordingDuration: String = "00:00:00",
    canEnterFullscreen: Boolean = true,
    showProgress: Boolean = true,
    onSeekChange: (Int) -> Unit,
    onSeekStart: () -> Unit,
    onSeekStop: (Int) -> Unit,
    onIntent: (Stream2Intent) -> Unit = ::ignorePlaybackIntent,
) {
    // When nothing is playing the whole bar is omitted, including its background, rather than
    // shown disabled.
    if (!isPlaying) return

    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(35.dp)
            .background(Color.Black.copy(alpha = 0.4f))
            .padding(horizontal = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Main control row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(35.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Play/Pause button
            PlayPauseButton(
                isPaused = isPaused,
                contentDescription = stringResource(R.string.ui_play_pause),
                onClick = { onIntent(Stream2Intent.PlayPauseClick) }
            )

            // This row has weight 1f, so it keeps taking the leftover width even when showProgress
            // is false and it has no content. That keeps the right-hand buttons pushed to the end
            // of the bar.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Time and progress section
                if (showProgress) {
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = currentPosition,
                        color = Color.White,
                        fontSize = 12.sp,
                        modifier = Modifier.widthIn(min = 40.dp),
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    // The bar gets weight 1f inside the weighted row, so it absorbs whatever width
                    // remains after the two time labels, each at least 40dp, and the 2dp spacers.
                    PlaybackProgressBar(
                        progress = progress,
                        modifier = Modifier.weight(1f),
                        progressColor = colorResource(id = R.color.colorPrimaryDark),
                        backgroundColor = Color.White.copy(alpha = 0.6f),
                        onSeekChange = onSeekChange,
                        onSeekBarTouchDown = onSeekStart,
                        onSeekBarTouchUp = onSeekStop
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = duration,
                        color = Color.White,
                        fontSize = 12.sp,
                        modifier = Modifier.widthIn(min = 40.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Snapshot and record are hidden by their flags, while the mute button below is shown
            // in every case.
            if (showSnapshot) {
                IconButton(
                    modifier = Modifier.padding(start = 2.dp),
                    iconRes = R.mipmap.mip_snap_white,
                    contentDescription = stringResource(R.string.ui_snapshot),
                    onClick = { onIntent(Stream2Intent.SnapshotClick) }
                )
            }

            if (showRecord) {
                // Only in fullscreen with the progress section shown does the record button sit in
                // a 72x32dp box. That box leaves room for the recording time overlay, which is
                // pulled 20dp above its top edge. Otherwise the record button is a bare IconButton
                // and no recording time is shown.
                if (showProgress && isFullscreen) {
                    Box(
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .width(72.dp)
                            .height(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        RecordingStatusOverlay(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(y = (-20).dp),
                            visible = isRecording,
                            time = liveRecordingDuration
                        )
                        // The record icon resource follows isRecording, and a tap only sends
                        // RecordClick. Starting or stopping the recording is left to whoever
                        // handles the intent.
                        IconButton(
                            iconRes = if (isRecording) R.mipmap.mip_stream_record_on else R.mipmap.mip_record_off_white,
                            contentDescription = stringResource(R.string.ui_record),
                            onClick = { onIntent(Stream2Intent.RecordClick) }
                        )
                    }
                } else {
                    IconButton(
                        modifier = Modifier.padding(start = 2.dp),
                        iconRes = if (isRecording) R.mipmap.mip_stream_record_on else R.mipmap.mip_record_off_white,
                        contentDescription = stringResource(R.string.ui_record),
                        onClick = { onIntent(Stream2Intent.RecordClick) }
                    )
                }
            }

            IconButton(
                modifier = Modifier.padding(start = 2.dp),
                iconRes = if (isMuted) R.mipmap.mip_stream_full_mute_off else R.mipmap.mip_stream_full_mute_on,
                contentDescription = stringResource(R.string.ui_mute),
                onClick = { onIntent(Stream2Intent.ToggleMuteClick) }
            )

            // The bar only ever offers entering fullscreen. The button is hidden once isFullscreen
            // is true or when canEnterFullscreen is false.
            if (canEnterFullscreen && !isFullscreen) {
                IconButton(
                    modifier = Modifier.padding(start = 2.dp),
                    iconRes = R.mipmap.mip_ijk_2_full,
                    contentDescription = stringResource(R.string.ui_fullscreen),
                    onClick = { onIntent(Stream2Intent.EnterFullscreenClick) }
                )
            }
        }
    }
}

/**
 * Places the optional PTZ rocker at the bottom-left and a right-aligned column of two icon rows at
 * the bottom-right of a full-width box. Each icon that has a guide target reports its window
 * bounds whenever its layout position changes. zoomControlType chooses the zoom UI: any positive
 * value shows the ruler entry icon, 0 shows the two hold-to-zoom buttons, and a negative value
 * shows neither.
 */
@Composable
internal fun LiveControls(
    modifier: Modifier = Modifier,
    isPlaying: Boolean,
    isFullscreen: Boolean,
    showLaserToggle: Boolean = false,
    isLaserEnabled: Boolean = false,
    isLaserControlEnabled: Boolean = true,
    showTrackToggle: Boolean = false,
    isTrackEnabled: Boolean = false,
    showPtzControls: Boolean = false,
    showRocker: Boolean = false,
    isPtzMode: Boolean = false,
    isDefinitionControlEnabled: Boolean = true,
    currentDefinitionResId: Int = R.mipmap.mip_stream_live_hd_full,
    isMuted: Boolean = false,
    isFullscreenControlEnabled: Boolean = true,
    zoomControlType: Int = -1, // > 0: zoom ruler entry, 0: hold-to-zoom buttons
    isZoomRulerOpen: Boolean = false,
    currentZoomFunctionType: Int = -1,
    isZoomFunctionRealtime: Boolean = false,
    rockerSize: Dp = 140.dp,
    onGuideBoundsChanged: (StreamGuideTarget, Rect) -> Unit = ::ignoreLiveGuideBounds,
    onLaserClick: () -> Unit = ::noOpAction,
    onIntent: (Stream2Intent) -> Unit = ::ignoreLiveControlsIntent
) {
    // As with the playback bar, nothing is drawn while not playing, so no guide bounds are
    // reported either.
    if (!isPlaying) return

    Box(modifier = modifier.fillMaxWidth()) {
        if (showRocker) {
            LiveRockerPad(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .size(rockerSize)
                    .onGloballyPositioned {
                        // boundsInWindow gives window coordinates, so a guide drawn from these
                        // bounds must be positioned in the same window space.
                        onGuideBoundsChanged(StreamGuideTarget.LIVE_ROCKER, it.boundsInWindow())
                    },
                onIntent = onIntent
            )
        }

        Column(
            modifier = Modifier.align(Alignment.BottomEnd),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.End
        ) {
            // Laser, track and zoom controls
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.padding(bottom = 4.dp)
            ) {
                if (showLaserToggle) {
                    // The laser icon is always the same drawable. Its off state is a grey tint
                    // applied through colorFilter. isLaserControlEnabled only decides whether taps
                    // are accepted, and a tap calls onLaserClick instead of sending an intent.
                    LiveMiniIcon(
                        iconRes = R.drawable.ic_stream_laser_light_on,
                        contentDescription = stringResource(R.string.ui_laser_light),
                        sizeDp = 30.dp,
                        colorFilter = if (isLaserEnabled) null else ColorFilter.tint(Color(0xFF949494)),
                        enabled = isLaserControlEnabled,
                        guideTarget = StreamGuideTarget.LIVE_LASER,
                        onGuideBoundsChanged = onGuideBoundsChanged,
                        onClick = onLaserClick
                    )
                }
                if (showTrackToggle) {
                    LiveMiniIcon(
                        iconRes = if (isTrackEnabled) R.mipmap.mip_userdata_track_small_press else R.mipmap.mip_userdata_track_small,
                        contentDescription = stringResource(R.string.ui_track),
                        sizeDp = 28.dp,
                        guideTarget = StreamGuideTarget.LIVE_TRACK,
                        onGuideBoundsChanged = onGuideBoundsChanged,
                        onClick = { onIntent(Stream2Intent.TrackClick) }
                    )
                }
                if (showPtzControls) {
                    // The ruler entry only sends ZoomRulerToggleClick. The ruler itself is drawn
                    // by LiveZoomRulerOverlay, which the caller must show based on
                    // isZoomRulerOpen.
                    if (zoomControlType > 0) {
                        // Zoom ruler entry
                        ZoomEntryIcon(
                            isOpen = isZoomRulerOpen,
                            onGuideBoundsChanged = onGuideBoundsChanged,
                            onClick = { onIntent(Stream2Intent.ZoomRulerToggleClick) }
                        )
                    } else if (zoomControlType == 0) {
                        // Hold-to-zoom buttons
                        ZoomHoldIcon(
                            iconRes = R.mipmap.mip_zoom_plus,
                            pressedIconRes = R.mipmap.mip_zoom_plus_press,
                            contentDescription = stringResource(R.string.ui_zoom_in),
                            sizeDp = 28.dp,
                            guideTarget = StreamGuideTarget.LIVE_ZOOM_IN,
                            onGuideBoundsChanged = onGuideBoundsChanged,
                            onPress = { onIntent(Stream2Intent.ZoomControlPress(1)) },
                            onRelease = { onIntent(Stream2Intent.ZoomControlRelease) }
                        )
                        ZoomHoldIcon(
                            iconRes = R.mipmap.mip_zoom_minus,
                            pressedIconRes = R.mipmap.mip_zoom_minus_press,
                            contentDescription = stringResource(R.string.ui_zoom_out),
                            sizeDp = 28.dp,
                            guideTarget = StreamGuideTarget.LIVE_ZOOM_OUT,
                            onGuideBoundsChanged = onGuideBoundsChanged,
                            onPress = { onIntent(Stream2Intent.ZoomControlPress(-1)) },
                            onRelease = { onIntent(Stream2Intent.ZoomControlRelease) }
                        )
                    }
                }
            }

            // Definition, mute and fullscreen
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The definition icon draws whatever resource the caller passes in
                // currentDefinitionResId. A tap asks for a definition change through
                // FullscreenDefinitionClick.
                if (isDefinitionControlEnabled) {
                    LiveMiniIcon(
                        iconRes = currentDefinitionResId,
                        contentDescription = stringResource(R.string.ui_fullscreen_definition),
                        sizeDp = 28.dp,
                        guideTarget = StreamGuideTarget.LIVE_DEFINITION,
                        onGuideBoundsChanged = onGuideBoundsChanged,
                        onClick = { onIntent(Stream2Intent.FullscreenDefinitionClick) }
                    )
                }
                // Mute is the one icon in this row with no enabling flag, so it is shown whenever
                // the controls are.
                LiveMiniIcon(
                    iconRes = if (isMuted) R.mipmap.mip_stream_live_full_mute_off else R.mipmap.mip_stream_live_full_mute_on,
                    contentDescription = stringResource(R.string.ui_mute),
                    sizeDp = 28.dp,
                    guideTarget = StreamGuideTarget.LIVE_MUTE,
                    onGuideBoundsChanged = onGuideBoundsChanged,
                    onClick = { onIntent(Stream2Intent.ToggleMuteClick) }
                )
                // The live fullscreen icon also uses EnterFullscreenClick, the same intent the
                // playback bar sends.
                if (isFullscreenControlEnabled) {
                    LiveMiniIcon(
                        iconRes = R.drawable.vector_stream_gray_full,
                        contentDescription = stringResource(R.string.ui_fullscreen),
                        sizeDp = 28.dp,
                        guideTarget = StreamGuideTarget.LIVE_FULLSCREEN,
                        onGuideBoundsChanged = onGuideBoundsChanged,
                        onClick = { onIntent(Stream2Intent.EnterFullscreenClick) }
                    )
                }
            }
        }
    }
}

/**
 * Sizes and positions a 40dp-wide vertical zoom ruler at the top-end of the space it is given. It
 * animates the ruler in and out by scaling it from its bottom edge and fading it.
 */
@Composable
internal fun LiveZoomRulerOverlay(
    modifier: Modifier = Modifier,
    visible: Boolean,
    topPadding: Dp,
    zoomVersion: Int,
    zoomRulerCurPos: Int,
    zoomRulerIndicatorVisible: Boolean,
    zoomRulerRotation: Float? = null,
    isLandscape: Boolean = false,
    zoomRulerScaleValues: List<Int>? = null,
    isZoomRulerFake: Boolean = false,
    onIntent: (Stream2Intent) -> Unit = ::ignoreLiveZoomIntent
) {
    BoxWithConstraints(modifier = modifier) {
        // The space below topPadding, floored at 0dp so a large padding cannot give a negative
        // size.
        val rulerMaxHeight = (maxHeight - topPadding).coerceAtLeast(0.dp)
        val targetHeight = if (maxWidth > 0.dp && rulerMaxHeight > 0.dp) {
            // The ruler height is capped at 18/16 of the available width and at the space below
            // the padding. For example, with maxWidth 360dp, maxHeight 800dp and topPadding 100dp,
            // rulerMaxHeight is 700dp and targetHeight is min(405, 700) = 405dp.
            min(maxWidth.value * 18f / 16f, rulerMaxHeight.value).dp
        } else {
            rulerMaxHeight
        }
        // Only a positive zoomRulerRotation is used as a divisor; null or zero falls back to
        // targetHeight, which avoids division by zero.
        val targetWidth = if (zoomRulerRotation != null && zoomRulerRotation > 0f) {
            // With a positive rotation the width term is maxWidth divided by it, capped at
            // rulerMaxHeight. For example, 360dp / 2 = 180dp.
            min((maxWidth / zoomRulerRotation).value, rulerMaxHeight.value).dp
        } else {
            targetHeight
        }
        // In portrait the ruler is centred in the space below the padding and then shifted by half
        // the difference between targetWidth and targetHeight. In landscape only the padding and
        // that shift apply. For example, in portrait with no rotation: 100 + (700 - 405) / 2 + 0 =
        // 247.5dp. With rotation 2: 100 + 260 + (180 - 405) / 2 = 247.5dp.
        val bottomOffset =
            topPadding + (if (isLandscape) 0.dp else (rulerMaxHeight - targetWidth) / 2f) + (targetWidth - targetHeight) / 2f
        // The drawn height keeps 16dp of margin but never drops below 160dp, even when less room
        // is available. For example, 405dp gives 389dp.
        val height = (targetHeight - 16.dp).coerceAtLeast(160.dp)
        // zoomVersion ≤ 0 hides the ruler even when visible is true.
        val visible = visible && zoomVersion > 0
        // The scale animation runs for 220ms and the fade for 160ms. When hiding, the ruler is
        // fully transparent before it has finished shrinking.
        val rulerScale by androidx.compose.animation.core.animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(durationMillis = 220),
            label = "live_zoom_ruler_scale"
        )
        val rulerAlpha by androidx.compose.animation.core.animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = tween(durationMillis = 160),
            label = "live_zoom_ruler_alpha"
        )

        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(y = bottomOffset)
                .padding(start = 0.dp, top = 8.dp, end = 6.dp, bottom = 8.dp)
                .width(40.dp)
                .height(height),
            contentAlignment = Alignment.BottomCenter
        ) {
            // The ruler stays in composition while the scale animates back to 0, so the hide
            // animation plays. It is removed only once the scale reaches 0 and visible is false.
            if (visible || rulerScale > 0f) {
                LiveZoomRuler(
                    modifier = Modifier
                        .width(40.dp)
                        .height(height)
                        .graphicsLayer {
                            val s = rulerScale
                            val a = rulerAlpha
                            // Scaling from the bottom-centre origin makes the ruler grow upward
                            // from its bottom edge.
                            transformOrigin = TransformOrigin(0.5f, 1f)
                            scaleY = s
                            alpha = a
                        },
                    max = zoomVersion,
                    min = zoomRulerCurPos,
                    isContinuous = zoomRulerIndicatorVisible,
                    displayValue = zoomRulerScaleValues,
                    isRealtimeControl = isZoomRulerFake,
                    onIntent = onIntent
                )
            }
        }
    }
}

/**
 * Stacks a zoom-in hold button, the StreamZoomRuler filling the remaining height, and a zoom-out
 * hold button inside a dark pill-shaped background. Presses send the same ZoomControlPress and
 * ZoomControlRelease intents as the hold buttons in LiveControls. A committed ruler position is
 * sent as ZoomRulerCommit.
 */
@Composable
private fun LiveZoomRuler(
    modifier: Modifier = Modifier,
    max: Int,
    min: Int,
    isContinuous: Boolean,
    displayValue: List<Int>? = null,
    isRealtimeControl: Boolean = false,
    onIntent: (Stream2Intent) -> Unit = ::ignoreLiveZoomRulerIntent
) {
    // The hold buttons' gesture loops are keyed only on iconRes and are not restarted when
    // onIntent changes. Routing calls through this updated state makes a running loop still reach
    // the latest onIntent.
    val currentOnIntent by rememberUpdatedState(onIntent)
    // This is true only when max is exactly 10 and realtime control is on. It is passed to the
    // ruler as isFake.
    val isDiscreteRealtimeDrag = max == 10 && isRealtimeControl
    Box(
        modifier = modifier.background(Color(0x88000000), RoundedCornerShape(180.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 2.dp, bottom = 2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ZoomHoldIcon(
                iconRes = R.mipmap.mip_zoom_plus,
                pressedIconRes = R.mipmap.mip_zoom_plus_press,
                contentDescription = stringResource(R.string.ui_zoom_in),
                sizeDp = 32.dp,
                onPress = { currentOnIntent(Stream2Intent.ZoomControlPress(1)) },
                onRelease = { currentOnIntent(Stream2Intent.ZoomControlRelease) }
            )
            // max and min feed the ruler's number and curPos, and the ruler takes all the height
            // left between the two 32dp buttons.
            StreamZoomRuler(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                number = max,
                curPos = min,
                isIndicatorVisible = isContinuous,
                displayValues = displayValue,
                isFake = isDiscreteRealtimeDrag,
                onPositionCommitted = {
                    currentOnIntent(Stream2Intent.ZoomRulerCommit(it))
                }
            )
            ZoomHoldIcon(
                iconRes = R.mipmap.mip_zoom_minus,
                pressedIconRes = R.mipmap.mip_zoom_minus_press,
                contentDescription = stringResource(R.string.ui_zoom_out),
                sizeDp = 32.dp,
                onPress = { currentOnIntent(Stream2Intent.ZoomControlPress(-1)) },
                onRelease = { currentOnIntent(Stream2Intent.ZoomControlRelease) }
            )
        }
    }
}

/**
 * Hosts the classic ViewRocker inside Compose, sized and placed by the modifier the caller passes
 * in.
 */
@Composable
internal fun LiveRockerPad(
    modifier: Modifier = Modifier,
    onIntent: (Stream2Intent) -> Unit = ::ignoreLiveRockerIntent
) {
    // The factory runs once when the view is created, and there is no update block. The listener
    // therefore keeps the onIntent captured then, and the backgrounds set here are not reapplied
    // on recomposition.
    AndroidView(
        modifier = modifier,
        factory = { context ->
            ViewRocker(context, null).apply {
                setAreaBackground(R.mipmap.mip_bg_rocker_full)
                setRockerBackground(R.mipmap.mip_rocker_center_full)
                // Rocker directions and the release are forwarded as PTZ intents.
                setOnRockerListener(LiveRockerListener(onIntent))
            }
        }
    )
}

/**
 * Shows the zoom ruler entry icon and turns it 45 degrees over 250ms while the ruler is open,
 * turning it back when closed. It always reports its bounds as LIVE_ZOOM_ENTRY.
 */
@Composable
private fun ZoomEntryIcon(
    isOpen: Boolean,
    onGuideBoundsChanged: (StreamGuideTarget, Rect) -> Unit = ::ignoreZoomEntryBounds,
    onClick: () -> Unit
) {
    // The rotation only animates the drawing. isOpen comes from the caller, so the icon reflects
    // the caller's ruler state rather than counting its own taps.
    val rotation by animateFloatAsState(
        targetValue = if (isOpen) 45f else 0f,
        animationSpec = tween(durationMillis = 250),
        label = "zoom_entry_rotation"
    )
    Image(
        painter = painterResource(id = R.mipmap.mip_zoom_anim_full),
        contentDescription = stringResource(R.string.ui_zoom_101),
        modifier = Modifier
            .size(28.dp)
            .onGloballyPositioned {
                onGuideBoundsChanged(StreamGuideTarget.LIVE_ZOOM_ENTRY, it.boundsInWindow())
            }
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick
            )
            .graphicsLayer(rotationZ = rotation)
    )
}

/**
 * Shows an image that switches to pressedIconRes while a finger is held on it. It calls onPress
 * when the press starts and onRelease when it ends, and reports its bounds only when a guideTarget
 * is given.
 */
@Composable
private fun ZoomHoldIcon(
    @androidx.annotation.DrawableRes iconRes: Int,
    @androidx.annotation.DrawableRes pressedIconRes: Int? = null,
    contentDescription: String,
    sizeDp: Dp,
    guideTarget: StreamGuideTarget? = null,
    onGuideBoundsChanged: (StreamGuideTarget, Rect) -> Unit = ::ignoreLiveGuideBounds,
    onPress: () -> Unit,
    onRelease: () -> Unit
) {
    // isPressed only chooses the drawable. If pressedIconRes is null the normal icon stays in
    // place while pressed.
    var isPressed by remember { mutableStateOf(false) }
    Image(
        painter = painterResource(id = if (isPressed && pressedIconRes != null) pressedIconRes else iconRes),
        contentDescription = contentDescription,
        modifier = Modifier
            .size(sizeDp)
            .onGloballyPositioned { coordinates ->
                if (guideTarget != null) {
                    onGuideBoundsChanged(guideTarget, coordinates.boundsInWindow())
                }
            }
            .pointerInput(iconRes) {
                // onPress and onRelease are always called as a pair. The release runs in a finally
                // block, so a cancelled press or a removed icon still sends ZoomControlRelease.
                detectTapGestures(onPress = {
                    isPressed = true
                    onPress()
                    try {
                        // tryAwaitRelease suspends until the finger lifts or the gesture is
                        // cancelled. Either way, the finally block clears the pressed look.
                        tryAwaitRelease()
                    } finally {
                        isPressed = false
                        onRelease()
                    }
                })
            }
    )
}

/**
 * Shows a fixed-size image that reacts to taps without a ripple. It reports its window bounds only
 * when guideTarget is non-null. When enabled is false, taps are ignored but the icon still draws
 * and still reports its bounds.
 */
@Composable
private fun LiveMiniIcon(
    @DrawableRes iconRes: Int,
    contentDescription: String,
    sizeDp: Dp,
    colorFilter: ColorFilter? = null,
    enabled: Boolean = true,
    guideTarget: StreamGuideTarget? = null,
    onGuideBoundsChanged: (StreamGuideTarget, Rect) -> Unit = ::ignoreLiveMiniBounds,
    onClick: () -> Unit
) {
    // colorFilter is applied to the image as given, so a caller can tint the icon to show a state
    // without swapping the drawable.
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = contentDescription,
        modifier = Modifier
            .size(sizeDp)
            .onGloballyPositioned { coordinates ->
                if (guideTarget != null) {
                    onGuideBoundsChanged(guideTarget, coordinates.boundsInWindow())
                }
            }
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                enabled = enabled
            ) { onClick() },
        colorFilter = colorFilter
    )
}

/**
 * Shows a ripple-free button in which the caller's modifier, usually start padding, sits on the
 * outer box, around a fixed clickable box and a smaller centred icon.
 */
@Composable
private fun IconButton(
    modifier: Modifier = Modifier,
    @DrawableRes iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // 32dp touch target
        Box(
            modifier = Modifier
                .size(32.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // 24dp icon
            Image(
                painter = painterResource(id = iconRes),
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

/**
 * Uses the same layout as IconButton, except the drawable is chosen from isPaused:
 * vector_ijk_pause when true and vector_ijk_play otherwise.
 */
@Composable
private fun PlayPauseButton(
    modifier: Modifier = Modifier,
    isPaused: Boolean,
    contentDescription: String,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // 32dp touch target
        Box(
            modifier = Modifier
                .size(32.dp)
                .clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() }
                ) { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // 24dp icon
            Image(
                painter = painterResource(id = if (isPaused) R.drawable.vector_ijk_pause else R.drawable.vector_ijk_play),
                contentDescription = contentDescription,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

/**
 * Draws a thin seek track with a filled part and a round thumb for a 0..100 progress value.
 * Outside a seek, the drawing follows the incoming progress through a 250ms linear animation.
 * During a tap or drag it follows localProgress instead, and reports seeks through the three
 * callbacks in down, change, up order.
 */
@Composable
private fun PlaybackProgressBar(
    progress: Int,
    modifier: Modifier = Modifier,
    progressColor: Color,
    backgroundColor: Color,
    onSeekChange: (Int) -> Unit,
    onSeekBarTouchDown: () -> Unit,
    onSeekBarTouchUp: (Int) -> Unit
) {
    // Out-of-range progress is clamped, so -5 draws as 0 and 130 draws as 100.
    val clamped = progress.coerceIn(0, 100)
    // localProgress is remembered without a key, so it only takes the first progress directly.
    // After that, it is kept in step by the effect below.
    var localProgress by remember { mutableFloatStateOf(clamped.toFloat()) }
    var isDragging by remember { mutableStateOf(false) }

    val animated by animateFloatAsState(
        targetValue = clamped.toFloat(),
        animationSpec = tween(durationMillis = 250, easing = LinearEasing),
        label = "playback-progress"
    )

    // Keying on both values means local progress follows each new incoming value only while no
    // seek is active. When a drag ends, the effect runs again and snaps to the latest incoming
    // progress. While dragging, incoming updates do not move the thumb.
    LaunchedEffect(clamped, isDragging) {
        if (!isDragging) {
            localProgress = clamped.toFloat()
        }
    }

    Box(
        modifier = modifier
            .height(28.dp)
            .clipToBounds()
            .pointerInput(Unit) {
                // Maps a tap x position to a 0..100 progress value
                fun seekTo(x: Float) {
                    // Dividing by a width of at least 1px avoids division by zero. For example, a
                    // tap at x = 50 on a 200px-wide bar gives 25, and a tap past either end clamps
                    // to 0 or 100.
                    val percent =
                        (x / size.width.toFloat().coerceAtLeast(1f) * 100f).coerceIn(0f, 100f).toInt()
                    localProgress = percent.toFloat()
                    onSeekChange(percent)
                }
                // A tap sends a whole seek at once: touch down, one change to the tapped percent,
                // then touch up with that same value. isDragging is set and cleared within the
                // same callback.
                detectTapGestures(
                    onTap = {
                        isDragging = true
                        onSeekBarTouchDown()
                        seekTo(it.x)
                        onSeekBarTouchUp(localProgress.toInt())
                        isDragging = false
                    }
                )
            }
            .pointerInput(Unit) {
                // A drag first jumps to the touch point. Each move then converts the current
                // percent to pixels, adds the movement and converts back. For example, on a 200px
                // bar at 25, a +20px drag gives (50 + 20) / 200 = 0.35, so 35. A cancelled drag
                // only clears isDragging and does not call onSeekBarTouchUp.
                detectHorizontalDragGestures(
                    onDragStart = {
                        isDragging = true
                        onSeekBarTouchDown()
                        val width = size.width.toFloat().coerceAtLeast(1f)
                        localProgress = ((it.x / width) * 100f).coerceIn(0f, 100f)
                        onSeekChange(localProgress.toInt())
                    },
                    onDragEnd = {
                        onSeekBarTouchUp(localProgress.toInt())
                        isDragging = false
                    },
                    onDragCancel = { isDragging = false },
                    onHorizontalDrag = { _, dragAmount ->
                        val width = size.width.toFloat().coerceAtLeast(1f)
                        val currentProgress = localProgress
                        val newProgress =
                            ((currentProgress / 100f) * width + dragAmount) / width
                        val clampedProgress = newProgress.coerceIn(0f, 1f) * 100f
                        localProgress = clampedProgress
                        onSeekChange(clampedProgress.toInt())
                    }
                )
            }
    ) {
        // The track is inset by the thumb radius so the thumb stays inside the clipped box. For
        // example, on a 200px bar with a 14px radius the thumb centre runs from 14px to 186px, and
        // progress 50 puts it at 14 + 172 × 0.5 = 100px.
        Canvas(modifier = Modifier.fillMaxWidth().height(28.dp)) {
            val strokeWidth = 1.5.dp.toPx()
            val thumbRadius = 7.dp.toPx()
            // On bars narrower than the thumb, the inset is limited to half the width and trackEnd
            // is floored at trackStart, so the thumb centre never lands outside the bar's width.
            val trackInset = min(thumbRadius, size.width / 2f)
            val trackStart = trackInset
            val trackEnd = (size.width - trackInset).coerceAtLeast(trackInset)
            val progressPx =
                (trackStart + (trackEnd - trackStart) * (
                        if (isDragging) localProgress else animated
                        ) / 100f).coerceIn(trackStart, trackEnd)

            // The background line spans the full width, while the filled line runs from the left
            // edge to the thumb centre. The filled part therefore starts at 0 even though the
            // thumb's range is inset.
            drawLine(
                color = backgroundColor,
                start = Offset(0f, size.height / 2f),
                end = Offset(size.width, size.height / 2f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
            drawLine(
                color = progressColor,
                start = Offset(0f, size.height / 2f),
                end = Offset(progressPx, size.height / 2f),
                strokeWidth = strokeWidth,
                cap = StrokeCap.Round
            )
            drawCircle(
                color = progressColor,
                radius = thumbRadius,
                center = Offset(progressPx, size.height / 2f)
            )
        }
    }
}
