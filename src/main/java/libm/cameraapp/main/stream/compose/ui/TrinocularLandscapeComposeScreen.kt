/*
 * Lays out the landscape full-screen view for a three-lens stream. A left rail shows a panorama
 * preview tied to a caller-owned ScrollState, and a right toolbar holds device toggles. An overlay
 * carries the back button, title, zoom rocker, mute and speak controls.
 * TrinocularLandscapeRedesign stacks the three in one Box and decides from four flags whether the
 * overlay appears. Buttons never change stream state here; they report through onIntent or
 * onLensSelected, while the rail's gestures scroll the shared ScrollState directly. The lens index
 * is clamped to 0..2 wherever it is used, and panelWidth keeps the bottom controls clear of both
 * side panels.
 */
package libm.cameraapp.main.stream.compose.ui

import android.graphics.Bitmap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.presentation.mapper.toTrinocularLandscapeLiveControlsUiState
import libm.cameraapp.main.stream.compose.presentation.model.DefinitionIconType
import libm.cameraapp.main.stream.compose.ui.component.common.LinkageView
import libm.cameraapp.main.stream.compose.ui.state.TrinocularLandscapeLiveControlsUiState

/**
 * Draws the overlay above the video: a back button and title at the top left, and a bottom row
 * with the zoom rocker and optional mute and speak buttons. Every tap is forwarded as a
 * Stream2Intent.
 */
@Composable
fun TrinocularLandscapeLiveControls(
    state: TrinocularLandscapeLiveControlsUiState,
    showControls: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The early return means nothing of the overlay, the back button included, is composed while
    // hidden.
    if (!showControls) return
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 6.dp, top = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LandscapeSmallIcon(
                iconRes = R.drawable.vector_arrow_left_white,
                contentDescription = stringResource(R.string.ui_back),
                onClick = { onIntent(Stream2Intent.BackClick) },
            )
            Text(
                text = state.title,
                modifier = Modifier.padding(start = 8.dp),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
        }
        // Start and end padding equal panelWidth, so this row sits between the left lens rail and
        // the right toolbar instead of under them.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = panelWidth, end = panelWidth, bottom = 8.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            // The weighted box takes all width the audio buttons leave free, so the rocker stays
            // centred in the remaining space when those buttons are hidden.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                TrinocularZoomRocker(
                    zoom = state.zoom,
                    isRockerVisible = state.isRockerVisible,
                    isZoomVisible = state.isZoomVisible,
                    isZoomAvailable = state.isZoomAvailable,
                    color = Color(0x66000000),
                    onIntent = onIntent,
                )
            }
            Spacer(Modifier.width(18.dp))
            // The whole audio group, with its trailing spacing, is omitted when neither button is
            // visible.
            if (state.isMuteVisible || state.isSpeakVisible) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (state.isMuteVisible) {
                        // indication = null means a tap shows no ripple; the drawable swap driven
                        // by isMuted is the only visible response.
                        Image(
                            painter = painterResource(if (state.isMuted) R.mipmap.mip_stream_live_full_mute_off else R.mipmap.mip_stream_live_full_mute_on),
                            contentDescription = stringResource(R.string.ui_mute),
                            modifier = Modifier
                                .padding(bottom = 14.dp)
                                .size(40.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = { onIntent(Stream2Intent.ToggleMuteClick) },
                                ),
                        )
                        Spacer(Modifier.width(22.dp))
                    }
                    // Like the mute image, this one shows no ripple, and its drawable follows
                    // isSpeaking.
                    if (state.isSpeakVisible) {
                        Image(
                            painter = painterResource(if (state.isSpeaking) R.mipmap.mip_stream_full_speak_on else R.mipmap.mip_stream_full_speak_off),
                            contentDescription = stringResource(R.string.ui_fullscreen_speak),
                            modifier = Modifier
                                .padding(bottom = 14.dp)
                                .size(40.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = { onIntent(Stream2Intent.FullscreenSpeakClick) },
                                ),
                        )
                        Spacer(Modifier.width(22.dp))
                    }
                }
            }
        }
    }
}

/**
 * Shared by the left rail, the right toolbar and the bottom row's side padding, so changing it
 * moves all three together.
 */
val panelWidth = 53.dp

/**
 * Composes the whole landscape screen in one Box: lens rail on the left, toolbar on the right, and
 * the overlay last so it draws over both. The ScrollState and selected lens belong to the caller
 * and are only passed through.
 */
@Composable
fun TrinocularLandscapeRedesign(
    state: StreamUiState,
    lensIndex: Int,
    definitionIconType: DefinitionIconType,
    hideLiveControls: Boolean,
    landscapeScrollState: ScrollState,
    visibleCount: Int,
    onLensSelected: (Int) -> Unit,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any one of these conditions hides the overlay: the caller hides it, a warning is showing,
    // fullscreen controls are off, or PTZ calibration is running.
    val showControls = !hideLiveControls && !state.isWarnVisible && state.isFullscreenControlsVisible && !state.isPtzCalibrationActive
    // Clamped to the three lenses, so 5 becomes 2 and -1 becomes 0.
    val activeLensIndex = lensIndex.coerceIn(0, 2)
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        TrinocularLandscapeLensRail(
            bitmap = state.linkageBitmap,
            scrollState = landscapeScrollState,
            visibleCount = visibleCount,
            modifier = Modifier
                .align(Alignment.TopStart)
                .width(panelWidth)
                .fillMaxHeight(),
            onLensSelected = onLensSelected,
        )
        TrinocularLandscapeRightToolbar(
            state = state,
            lensIndex = activeLensIndex,
            definitionIconType = definitionIconType,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .width(panelWidth)
                .fillMaxHeight(),
            onIntent = onIntent,
        )
        // Composed last and at full size, so it lies on top of both panels.
        TrinocularLandscapeLiveControls(
            state = state.toTrinocularLandscapeLiveControlsUiState(),
            showControls = showControls,
            modifier = Modifier.fillMaxSize(),
            onIntent = onIntent,
        )
    }
}

/**
 * Dark vertical strip that places the linkage card 80dp below the top; it adds layout only.
 */
@Composable
private fun TrinocularLandscapeLensRail(
    bitmap: Bitmap?,
    scrollState: ScrollState,
    visibleCount: Int,
    onLensSelected: (Int) -> Unit,
    modifier: Modifier,
) {
    Column(
        modifier = modifier
            .background(Color(0xC9000000))
            .padding(start = 8.dp, top = 80.dp, end = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TrinocularLandscapeLinkageCard(bitmap, scrollState, visibleCount, onLensSelected)
    }
}

/**
 * Shows the panorama with a movable selection window and turns gestures into scrolling of the
 * shared ScrollState. Each scroll unit is treated as one lens step beyond the visible count.
 * Dragging scrolls directly, releasing animates a short jump, and tapping scrolls to the tapped
 * spot and reports which of three lenses it falls on.
 */
@Composable
private fun TrinocularLandscapeLinkageCard(
    bitmap: Bitmap?,
    scrollState: ScrollState,
    visibleCount: Int,
    onLensSelected: (Int) -> Unit,
) {
    val density = LocalDensity.current
    // Scope is tied to this composition, so scroll animations launched from it stop when the card
    // leaves the screen.
    val scope = rememberCoroutineScope()
    // Keeps the running scroll animation across recompositions so each drag, drag end or tap can
    // cancel it first. Without this, an old animation would fight the finger or a newer animation.
    // A drag cancels it and then applies raw deltas, which ScrollState keeps within 0..maxValue.
    val dragScrollJob = remember { mutableStateOf<Job?>(null) }
    // ScrollState reports Int.MAX_VALUE until its content is measured; treating that as 0 keeps
    // the maths below from using a bogus range.
    val maxValue = scrollState.maxValue.takeIf { value -> value != Int.MAX_VALUE } ?: 0
    // At least 1, so the division for viewportFraction never has a zero numerator range and later
    // halves stay meaningful.
    val railVisibleCount = visibleCount.coerceAtLeast(1)
    // Example: maxValue 2 and visibleCount 1 give 3 lenses in total and a viewport fraction of
    // 1/3.
    val totalLensCount = (maxValue + railVisibleCount).coerceAtLeast(railVisibleCount)
    // The clamp keeps the later divisions by viewportFraction away from zero and stops the window
    // from exceeding the whole panorama.
    val viewportFraction = (railVisibleCount.toFloat() / totalLensCount.toFloat()).coerceIn(0.01f, 1f)
    val slideWidth = 42.dp
    val slideHeight = 72.dp
    // Serves as the card extent in the tap mapping and as the pixel span in the drag-end jump.
    // With 3 lenses at 144px, the jump factor is 3/144 × 0.18 = 0.00375, so a drag-end value of
    // 400 moves 1.5 units. From scroll 0 that rounds to 2 and is then clamped to 0..maxValue.
    val slideHeightPx = with(density) { slideHeight.toPx() }.coerceAtLeast(1f)
    // The distance the window can travel. At density 2 (144px) with fraction 1/3 it is 96px, and
    // it is 0 when everything fits.
    val rangePx = (1f - viewportFraction) * slideHeightPx
    val scrollProgress = if (maxValue > 0) scrollState.value.toFloat() / maxValue.toFloat() else 0f
    // Offset of the selection frame: zero at half scroll progress, scaled by the visible fraction.
    val selectedOffsetPx = (0.5f - scrollProgress) * rangePx / viewportFraction
    // clipToBounds stops the shifted content from drawing outside the card, since the offset can
    // reach a full card height either way.
    val selectionBorder = Modifier
        .clipToBounds()
        .background(Color.Black)
        .border(1.dp, Color(0x99FFFFFF))

    // A tap is ignored when there is no range, which also avoids dividing by rangePx = 0.
    // Otherwise the window is centred on the pointer and clamped to 0..rangePx, then scaled to a
    // scroll target. The target is mapped to one of three lenses and reported before the scroll
    // animates. Example with 3 lenses, 144px and fraction 1/3, where the window is 48px wide: a
    // tap at 60 gives 36/96, target round(0.75) = 1, lens int(1.5) = 1. A tap at 120 clamps to 96,
    // giving target 2 and lens 2. A tap at 10 gives target 0 and lens 0.
    LinkageView(
        modifier = selectionBorder,
        slideWidth = slideWidth,
        slideHeight = slideHeight,
        showSlide = true,
        panoramaBitmap = bitmap,
        panoramaScale = 1f,
        panoramaScaleWidth = viewportFraction,
        panoramaScaleHeight = 1f,
        currentIndex = 1,
        maxScrollIndex = railVisibleCount,
        selectedOffsetXPx = selectedOffsetPx,
        onSelectedDragDelta = { _, dragAmount, _, _ ->
            dragScrollJob.value?.cancel()
            dragScrollJob.value = null
            scrollState.dispatchRawDelta(dragAmount)
        },
        onSelectedDragEnd = { _, dragDirection ->
            if (maxValue <= 0) return@LinkageView
            // Fling-like jump proportional to the drag direction and the lens count per pixel.
            val jumpOffset = dragDirection * (totalLensCount / slideHeightPx) * 0.18f
            val target = (scrollState.value + jumpOffset).roundToInt().coerceIn(0, maxValue)
            dragScrollJob.value?.cancel()
            dragScrollJob.value = scope.launch { scrollState.animateScrollTo(target, tween(durationMillis = 350)) }
        },
        onTapLevel2Lens = { _, pointerOffset ->
            if (maxValue <= 0 || rangePx <= 0f) return@LinkageView
            val cardWidth = slideHeightPx
            val scaledSlideWidth = cardWidth * viewportFraction
            val panoramaWidth = rangePx
            val slideCenterX = (pointerOffset - scaledSlideWidth / 2f).coerceIn(0f, panoramaWidth)
            val centerProgress = slideCenterX / panoramaWidth
            val target = (maxValue * centerProgress).roundToInt().coerceIn(0, maxValue)
            val tappedVisualIndex = ((target + railVisibleCount / 2f) / totalLensCount.toFloat() * 3f).toInt()
            onLensSelected(tappedVisualIndex.coerceIn(0, 2))
            dragScrollJob.value?.cancel()
            dragScrollJob.value = scope.launch { scrollState.animateScrollTo(target, tween(durationMillis = 240)) }
        },
    )
}

/**
 * Right-side toolbar whose buttons each appear only when their support or visibility flag is set,
 * spread evenly down the height. Toggles are disabled while their pending flag or bit is set, so
 * repeated taps are not sent meanwhile.
 */
@Composable
fun TrinocularLandscapeRightToolbar(
    state: StreamUiState,
    lensIndex: Int,
    definitionIconType: DefinitionIconType,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Clamped again because this public function can be called without
    // TrinocularLandscapeRedesign's clamp; the clamp also keeps the shift below within bits 0..2.
    val activeLensIndex = lensIndex.coerceIn(0, 2)
    // Green tint shared by the active states: white light on, wiper running, recording.
    val activeTint = ColorFilter.tint(Color(0xFF12B782))
    Column(
        modifier = modifier.background(Color(0xCC000000)),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Unlike the square buttons, the alarm button spans the full toolbar width at 28dp height,
        // is always tinted white, and its drawable follows isSlAlarmRinging.
        if (state.isSlAlarmVisible) {
            TrinocularToolbarButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(28.dp),
                iconRes = if (state.isSlAlarmRinging) R.drawable.ic_stream_alarm_on else R.drawable.ic_stream_alarm_off,
                contentDescription = stringResource(R.string.ui_sound_light_alarm),
                colorFilter = ColorFilter.tint(Color.White),
                onClick = { onIntent(Stream2Intent.SlAlarmClick) },
            )
        }
        // The tint and drawable follow isTrinocularWhiteLightOn, and the button stays disabled
        // while a white-light request is pending.
        if (state.isWhiteLightControlSupported) {
            TrinocularToolbarButton(
                modifier = Modifier.size(28.dp),
                iconRes = if (state.isTrinocularWhiteLightOn) R.drawable.ic_stream_white_light_on else R.drawable.ic_stream_white_light_off,
                contentDescription = stringResource(R.string.ui_white_light),
                colorFilter = if (state.isTrinocularWhiteLightOn) activeTint else null,
                isEnabled = !state.isTrinocularWhiteLightPending,
                onClick = { onIntent(Stream2Intent.TrinocularWhiteLightClick) },
            )
        }
        // The laser drawable never changes; state shows through the tint, white while off and the
        // drawable's own colours while on.
        if (state.isLaserLightSupported) {
            TrinocularToolbarButton(
                modifier = Modifier.size(28.dp),
                iconRes = R.drawable.ic_stream_laser_light_on,
                contentDescription = stringResource(R.string.ui_laser_light),
                colorFilter = if (state.isTrinocularLaserLightOn) null else ColorFilter.tint(Color.White),
                isEnabled = !state.isTrinocularLaserLightPending,
                onClick = { onIntent(Stream2Intent.TrinocularLaserLightClick) },
            )
        }
        // One bit per lens: lens 0 → 1, lens 1 → 2, lens 2 → 4.
        val activeSensorMask = 1 shl activeLensIndex
        val isWiperRunning = (state.trinocularWiperRunningMask and activeSensorMask) != 0
        // Shown only when the active lens has a wiper. With sensor mask 5 (binary 101), lenses 0
        // and 2 get the button and lens 1 does not. A negative mask hides it outright.
        if (state.isWiperSupported && state.trinocularWiperSensorMask >= 0 && (state.trinocularWiperSensorMask and activeSensorMask) != 0) {
            // Disabled while the lens's bit is set in the pending mask, and the click carries the
            // lens index so the request targets that lens.
            TrinocularToolbarButton(
                modifier = Modifier.size(28.dp),
                iconRes = if (isWiperRunning) R.drawable.ic_stream_wiper_on else R.drawable.ic_stream_wiper_off,
                contentDescription = stringResource(R.string.ui_wiper),
                colorFilter = if (isWiperRunning) activeTint else null,
                isEnabled = (activeSensorMask and state.trinocularWiperPendingMask) == 0,
                onClick = { onIntent(Stream2Intent.TrinocularWiperClick(activeLensIndex)) },
            )
        }
        if (state.isFullscreenSnapVisible) {
            TrinocularToolbarButton(
                modifier = Modifier.size(28.dp),
                iconRes = R.drawable.ic_stream_snapshot,
                contentDescription = stringResource(R.string.ui_snapshot),
                onClick = { onIntent(Stream2Intent.FullscreenSnapClick) },
            )
        }
        if (state.isFullscreenRecordVisible) {
            // Tinted with the active colour while recording; the icon itself never changes.
            TrinocularToolbarButton(
                modifier = Modifier.size(28.dp),
                iconRes = R.drawable.ic_stream_screen_record,
                contentDescription = stringResource(R.string.ui_record),
                colorFilter = if (state.isRecording) activeTint else null,
                onClick = { onIntent(Stream2Intent.FullscreenRecordClick) },
            )
        }
        if (state.isDefinitionVisible) {
            // The drawable comes from definitionIconType, so the icon tracks the current
            // resolution choice the caller passes in.
            TrinocularToolbarButton(
                modifier = Modifier.size(28.dp),
                iconRes = definitionIconType.getResolutionDrawable(),
                contentDescription = stringResource(R.string.ui_fullscreen_definition),
                onClick = { onIntent(Stream2Intent.FullscreenDefinitionClick) },
            )
        }
    }
}

/**
 * A 28dp clickable image with the default click indication, unlike the mute and speak images.
 * enabled and colorFilter let callers disable or tint it, while the back button keeps the
 * defaults.
 */
@Composable
private fun LandscapeSmallIcon(iconRes: Int, contentDescription: String, enabled: Boolean = true, colorFilter: ColorFilter? = null, onClick: () -> Unit) {
    Image(
        painter = painterResource(iconRes),
        contentDescription = contentDescription,
        modifier = Modifier
            .size(28.dp)
            .clickable(enabled = enabled, onClick = onClick),
        colorFilter = colorFilter,
    )
}
