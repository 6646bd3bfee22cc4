/*
 * Draws the camera stream screen in Compose from one StreamUiState and turns user input into
 * Stream2Intent values, mostly through a single onIntent callback. StreamComposeContent resolves
 * the camera layout, overrides the multi-lens flags and the aspect ratio to match it, and starts
 * linkage frame capture. It then hands everything to streamContentLayout, which sizes the video
 * region, picks the single-view or trinocular renderer, and draws PortraitLayout or
 * LandscapeLayout over it. The state-driven dialogs are composed after that. In portrait,
 * ActionPanelHost holds the bottom bar and the sliding ActionPanel, whose tabs show PTZ, cloud or
 * SD playback and shortcut settings. Guide targets report their window bounds into a map, which
 * StreamGuideTarget.isVisibleIn filters before the guide overlay reads it.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import libm.cameraapp.main.stream.data.PlayerMode
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import libm.cameraapp.main.stream.compose.presentation.mapper.StreamUiMapper
import libm.cameraapp.main.stream.compose.ui.component.allsetting.AllSettingBottomSheet
import libm.cameraapp.main.stream.compose.ui.component.common.LinkageFrameCaptureEffect
import libm.cameraapp.main.stream.compose.ui.component.common.PlaybackSourceBottomSheet
import libm.cameraapp.main.stream.compose.ui.dialog.Buy4gCloudDialog
import libm.cameraapp.main.stream.compose.ui.dialog.DeleteDeviceConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.DevRebootConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.LongWatchReminderDialog
import libm.cameraapp.main.stream.compose.ui.dialog.OfflineHelpDialog
import libm.cameraapp.main.stream.compose.ui.dialog.PtzCalibrationBottomSheet
import libm.cameraapp.main.stream.compose.ui.dialog.RenameDeviceDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SdFormatActionDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SdFormatConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SettingOperationLoadingDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SimExpiredDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SlAlarmConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.ZoomCalibrationConfirmDialog
import libm.cameraapp.main.stream.compose.ui.state.SettingDialog
import androidx.compose.animation.AnimatedVisibilityScope
import coil.ImageLoader
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackRuler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.withFrameNanos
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
import libm.cameraapp.main.stream.compose.ui.component.common.LoadingOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.appBarHeight
import libm.cameraapp.main.stream.compose.ui.component.guide.StreamGuideOverlay
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.positionInRoot
import libm.cameraapp.main.stream.compose.ui.component.common.BottomActionBar
import libm.cameraapp.main.stream.compose.ui.component.ptz.PresetControlPanel
import libm.cameraapp.main.stream.compose.ui.component.playback.AovPlaybackEventSelector
import libm.cameraapp.main.stream.compose.ui.component.playback.CloudExpiredBanner
import libm.cameraapp.main.stream.compose.ui.component.playback.CloudPlaybackEditBar
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackDateDialog
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackDatePicker
import libm.cameraapp.main.stream.compose.ui.component.playback.PlaybackListPanel
import libm.cameraapp.main.stream.compose.ui.dialog.PlaybackEventDialog
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import libm.cameraapp.main.stream.compose.ui.component.common.FakeLoadingProgressOverlay
import libm.cameraapp.main.stream.compose.ui.component.common.LiveBufferingOverlay
import androidx.compose.foundation.verticalScroll
import libm.cameraapp.main.stream.compose.ui.component.allsetting.legacySeekBarTitleRow
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacySeekBarRow
import libm.cameraapp.main.stream.compose.ui.component.ptz.PtzControlPanel
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import libm.cameraapp.main.stream.compose.ui.component.common.PlayerContainer
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import libm.cameraapp.main.stream.compose.ui.component.ptz.rememberPresetImageLoader
import libm.cameraapp.main.stream.compose.ui.component.statbar.ActionPanelTabBar
import libm.cameraapp.main.stream.compose.ui.dialog.PresetDeleteDialog
import libm.cameraapp.main.stream.compose.ui.dialog.PresetEditorDialog
import libm.cameraapp.main.stream.compose.ui.component.ptz.presetImage
import libm.cameraapp.main.stream.compose.ui.state.TrinocularPortraitChromeUiState
import libm.cameraapp.main.stream.compose.ui.component.common.LiveRockerPad
import android.view.View
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Public entry point that passes its arguments by position to StreamComposeContent. paletteState
 * becomes frameSource, onJumpToSettingsTab becomes onIntValue, onOpenGalleryRequested becomes
 * onAction and onRequestBrightnessSync becomes onIndex. selectedIndex, onIntSelect and keepState
 * keep their defaults. From this entry the trinocular lens index is therefore null and keepState
 * is false, so streamContentLayout does not take its trinocular renderer branch.
 */
@Composable
fun StreamComposeScreen(
    modifier: Modifier = Modifier,
    uiState: StreamUiState = StreamUiState(),
    paletteState: Any? = null,
    cameraLayout: CameraLayout? = null,
    onStreamIntent: (Stream2Intent) -> Unit = { },
    onJumpToSettingsTab: (Int) -> Unit = {},
    onOpenGalleryRequested: () -> Unit = {},
    onRequestBrightnessSync: (Int) -> Unit = {},
) {
    StreamComposeContent(
        modifier,
        uiState,
        paletteState,
        cameraLayout,
        onStreamIntent,
        onJumpToSettingsTab,
        onOpenGalleryRequested,
        onRequestBrightnessSync,
    )
}

/**
 * Row for a push-notification shortcut: a right-aligned label in the first 23% of the width and
 * the option buttons sharing the other 77%. A button counts as selected only when option.value is
 * exactly true, so a null value shows as off. A tap only reports which option was hit;
 * ShortcutItemRow decides what value to write.
 */
@Composable
private fun ShortcutPushRow(
    item: ShortcutItemUi.PushToggle,
    onPushOption: (ShortcutItemUi.PushOption) -> Unit,
) {
    val options = item.options
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            text = stringResource(R.string.setting_push),
            modifier = Modifier
                .weight(0.23f)
                .padding(end = 10.dp),
            fontSize = 13.sp,
            textAlign = TextAlign.End,
            color = AppColors.darkSurface,
        )
        Row(
            modifier = Modifier.weight(0.77f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each option takes weight 1f. With two options the repeat below adds one spacer, so
            // three equal cells remain. With four or more options, 3 - size is negative and
            // coerceAtLeast(0) adds no spacer, so the cells simply get narrower.
            options.forEach { option ->
                val isOn = option.value == true
                // The label comes from labelRes and the icon from getSettingIcon. That function
                // gives an on/off drawable only for PirPostCfg and KeyPostCfg and null for any
                // other path, which leaves a text-only button.
                ShortcutSegmentButton(
                    stringResource(option.labelRes),
                    isOn,
                    getSettingIcon(option.path, option.value == true),
                    Modifier.weight(1f),
                    { onPushOption(option) },
                )
            }
            // Fill the remaining slots so the row always holds three equal-width cells.
            repeat((3 - options.size).coerceAtLeast(0)) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Places the single-view player in the area left after the top and bottom offsets. It passes the
 * remaining arguments by position to CenteredPlayerContainerLayout: forceCenter arrives as
 * isPlaying (used there as the crop-to-fill flag), alignTop as allowAutoZoom, innerScrollY as the
 * pan offset, canResetControl as playerEnabled, and the four gesture callbacks in order.
 * streamContentLayout passes forceCenter = !isPortrait, so in landscape the canvas is always
 * cropped to fill and centred.
 */
@Composable
fun CenteredPlayerContainer(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    imageResponse: Any?,
    yOffset: Dp = 0.dp,
    bottomOffset: Dp = 0.dp,
    innerScrollY: Dp = 0.dp,
    forceCenter: Boolean = false,
    canResetControl: Boolean = false,
    onDoubleTap: (Int, Int) -> Unit = { _, _ ->
    },
    onTransformGesture: (Float, Float, Float, Int, Int) -> Unit,
    onFling: (Float, Float, Int, Int) -> Unit,
    onTouchDrag: (Float, Float, Int, Int) -> Unit = { _, _, _, _ -> }
) {
    // In portrait with the trinocular or top-docked player, the player sticks to the top.
    val alignTop = state.isPortrait && (state.isTrinocular || state.isPlayerFromTop) && !forceCenter

    // clipToBounds comes after the padding, so it clips to the padded area. A canvas that the
    // layout makes larger than the box with requiredWidth/requiredHeight is cut at those edges
    // instead of drawing over the toolbar or the bottom bar.
    BoxWithConstraints(
        modifier = modifier
            .padding(top = yOffset, bottom = bottomOffset)
            .clipToBounds(),
        contentAlignment = if (alignTop) Alignment.TopCenter else Alignment.Center
    ) {
        // this passes the BoxWithConstraints scope, so the layout reads maxWidth and maxHeight of
        // the padded area rather than of the screen.
        CenteredPlayerContainerLayout(
            state,
            forceCenter,
            alignTop,
            innerScrollY,
            imageResponse,
            canResetControl,
            onDoubleTap,
            onTransformGesture,
            onFling,
            onTouchDrag,
            this
        )
    }
}

/**
 * Rounded, bordered cell used by the shortcut rows. When selected it has a blue fill and border
 * with white text; otherwise it has a white fill, a gray border and dark text. It is at least 40dp
 * tall and the whole cell is clickable. A 20dp icon with a 4dp gap comes before the text only when
 * iconRes is non-null.
 */
@Composable
private fun ShortcutSegmentButton(
    text: String,
    selected: Boolean,
    iconRes: Int? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val backgroundColor =if (selected) AppColors.blueAccent else Color.White


    Row(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(6.dp))
            .border(
                width = 1.dp,
                color = if (selected) AppColors.blueAccent else AppColors.gray300,
                shape = RoundedCornerShape(6.dp)
            )
            .clickable(onClick = onClick)
            .heightIn(min = 40.dp)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        iconRes?.let {
            Image(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        Text(
            text = text,
            color = if (selected) Color.White else AppColors.darkSurface,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The 66dp white bar shown during playback while the action panel is closed. It holds a timeline
 * ruler for the active source and, at the end, a 66dp button that sends DetailedToggleClick. The
 * tab is derived from playerMode, and any mode other than cloud or SD playback gives NONE, which
 * makes the ruler unselectable.
 */
@Composable
private fun CollapsedPlaybackBottomBar(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    onBottomBarSpacerBoundsChanged: (StreamGuideTarget, Rect) -> Unit,
    onIntent: (Stream2Intent) -> Unit,
) {
    val activePlaybackTab = when (state.playerMode) {
        PlayerMode.CLOUD_PLAYBACK -> PlaybackTab.CLOUD
        PlayerMode.SD_PLAYBACK -> PlaybackTab.SD
        else -> PlaybackTab.NONE
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(66.dp)
            .background(Color.White)
    ) {
        // Leave room for the 66dp toggle button at the end
        val rulerWidth = (maxWidth - 66.dp).coerceAtLeast(0.dp)
        // The ruler gets the width the button leaves free: on a 360dp bar that is 294dp. On a bar
        // narrower than 66dp the width is clamped to 0dp instead of going negative.
        PlaybackTimelineRuler(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(rulerWidth)
                .clipToBounds(),
            state = state,
            selectedTab = activePlaybackTab,
            onGuideTargetBounds = onBottomBarSpacerBoundsChanged,
            onIntent = onIntent
        )
        // Besides toggling the panel, the button reports its window bounds as the
        // BOTTOM_ACTION_PANEL_OPEN guide target, so the guide can point at it while the panel is
        // collapsed.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(66.dp)
                .onGloballyPositioned { reportBottomPanelBounds(onBottomBarSpacerBoundsChanged, it) }
                .clickable { onIntent(Stream2Intent.DetailedToggleClick) },
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painterResource(R.drawable.vector_equipment_info_up),
                contentDescription = stringResource(R.string.ui_pull_down),
                modifier = Modifier.size(32.dp)
            )
        }
    }
}

/**
 * Decides whether a guide target is on screen now, so bounds left in the guide map by a target
 * that has since been hidden are not used. Toolbar targets also need the player chrome not hidden.
 * Live targets need PlayerMode.LIVE, and several also need the action panel closed. Bottom-bar
 * targets need the bar, and action-panel targets need the panel open. For example, LIVE_ROCKER
 * counts only in live mode with the panel closed and the shake control visible, while
 * LIVE_PTZ_CALIBRATION checks only isLivePlayable.
 */
fun StreamGuideTarget.isVisibleIn(
    state: StreamUiState,
    isPlayerChromeHidden: Boolean,
): Boolean = when (this) {
    StreamGuideTarget.TOOLBAR_PTZ_CALIBRATION -> !isPlayerChromeHidden && state.isLivePlayable
    StreamGuideTarget.TOOLBAR_GUARD -> !isPlayerChromeHidden && state.isGuardVisible
    StreamGuideTarget.TOOLBAR_WHITE_LIGHT -> !isPlayerChromeHidden && state.isWhiteLightControlSupported
    StreamGuideTarget.TOOLBAR_SL_ALARM -> !isPlayerChromeHidden && state.isSlAlarmVisible
    StreamGuideTarget.TOOLBAR_SETTINGS -> !isPlayerChromeHidden && state.isAllSettingVisible
    StreamGuideTarget.LIVE_ROCKER -> state.playerMode == PlayerMode.LIVE && !state.isActionPanelOpen && state.isShakeVisible
    StreamGuideTarget.LIVE_PTZ_CALIBRATION -> state.isLivePlayable
    StreamGuideTarget.LIVE_LASER -> state.playerMode == PlayerMode.LIVE && state.isLaserLightSupported
    StreamGuideTarget.LIVE_TRACK -> state.playerMode == PlayerMode.LIVE && !state.isActionPanelOpen && state.isTrackVisible
    StreamGuideTarget.LIVE_ZOOM_ENTRY,
    StreamGuideTarget.LIVE_ZOOM_IN,
    StreamGuideTarget.LIVE_ZOOM_OUT -> state.playerMode == PlayerMode.LIVE && !state.isActionPanelOpen && state.isZoomRulerVisible
    StreamGuideTarget.LIVE_DEFINITION,
    StreamGuideTarget.LIVE_MUTE,
    StreamGuideTarget.LIVE_FULLSCREEN -> state.playerMode == PlayerMode.LIVE && !isPlayerChromeHidden
    StreamGuideTarget.BOTTOM_RECORD -> state.isBottomBarVisible && state.isRecordVisible
    StreamGuideTarget.BOTTOM_SNAPSHOT -> state.isBottomBarVisible && state.isSnapshotVisible
    StreamGuideTarget.BOTTOM_SPEAK -> state.isBottomBarVisible && state.isSpeakVisible
    StreamGuideTarget.BOTTOM_REPLAY,
    StreamGuideTarget.BOTTOM_ACTION_PANEL_OPEN -> state.isBottomBarVisible && !state.isActionPanelOpen
    StreamGuideTarget.ACTION_PANEL_CLOUD -> state.isActionPanelOpen && state.isCloudVisible
    StreamGuideTarget.ACTION_PANEL_SD -> state.isActionPanelOpen && state.isSdVisible
    // The timeline target follows the open tab: the cloud tab needs the cloud ruler, the SD tab
    // needs the SD ruler, and any other tab hides it.
    StreamGuideTarget.PLAYBACK_TIMELINE -> state.isActionPanelOpen && when (state.actionPanelTab) {
        ActionPanelTab.CLOUD_PLAYBACK -> state.isCloudRulerVisible
        ActionPanelTab.SD_CARD -> state.isSdRulerVisible
        else -> false
    }
    // The date target is hidden while AOV events are shown; otherwise it needs either the date
    // picker or the event picker to be visible.
    StreamGuideTarget.PLAYBACK_DATE -> state.isActionPanelOpen && !state.isAovEventVisible && (state.isPlaybackDateVisible || state.isPlaybackEventVisible)
    StreamGuideTarget.CLOUD_EDIT -> state.isActionPanelOpen && state.actionPanelTab == ActionPanelTab.CLOUD_PLAYBACK
    // A playback-item target needs a non-empty list for the open tab. On the SD tab an AOV device
    // never counts, which matches ActionPanelPlayback drawing no SD list for such devices.
    StreamGuideTarget.PLAYBACK_ITEM -> state.isActionPanelOpen && when (state.actionPanelTab) {
        ActionPanelTab.CLOUD_PLAYBACK -> state.cloudPlaybackItems.isNotEmpty()
        ActionPanelTab.SD_CARD -> state.sdPlaybackItems.isNotEmpty() && !state.isAovDevice
        else -> false
    }
    // SD_DOWNLOAD applies the same non-AOV, non-empty SD list rule as PLAYBACK_ITEM, but only on
    // the SD card tab.
    StreamGuideTarget.SD_DOWNLOAD -> state.isActionPanelOpen && state.actionPanelTab == ActionPanelTab.SD_CARD && state.sdPlaybackItems.isNotEmpty() && !state.isAovDevice
}

/**
 * Volume-style slider over 0..100. It keeps a local float while dragging and reports once, when
 * the drag ends. The local value is remembered with value and step as keys, so a new value
 * arriving from the state moves the thumb back to it; step is used only as such a key.
 */
@Composable
private fun ShortcutSliderRow(
    label: String,
    value: Int,
    step: Int,
    onValueChange: (Int) -> Unit,
) {
    var sliderValue by remember(value, step) { mutableStateOf(value.toFloat()) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            modifier = Modifier.weight(0.23f).padding(end = 10.dp),
            text = label,
            color = AppColors.darkSurface,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
        )
        // Intermediate positions only update sliderValue. For example, dragging from 40 to 47.8
        // reports 47, because toInt truncates. Releasing at 40.6 while value is 40 reports
        // nothing.
        Slider(
            modifier = Modifier.weight(0.67f).height(32.dp),
            value = sliderValue,
            onValueChange = { sliderValue = it },
            valueRange = 0f..100f,
            onValueChangeFinished = {
                // Report only a value that differs from the current one
                val newValue = sliderValue.toInt()
                if (newValue != value) onValueChange(newValue)
            },
            colors = SliderDefaults.colors(
                thumbColor = Color(0xFF70C6AB),
                activeTrackColor = AppColors.blueAccent,
                inactiveTrackColor = Color(0xFFF2F2F3)
            )
        )
        // The icon follows the local value, so it changes during the drag. Zero or below gives
        // level 0, up to 33 gives level 1, up to 66 gives level 2, and anything higher gives level
        // 3. So 33.5 already shows level 2.
        Image(
            modifier = Modifier.weight(0.1f).size(22.dp),
            painter = painterResource(
                when {
                    sliderValue <= 0f -> R.mipmap.mip_vol_0
                    sliderValue <= 33f -> R.mipmap.mip_vol_1
                    sliderValue <= 66f -> R.mipmap.mip_vol_2
                    else -> R.mipmap.mip_vol_3
                }
            ),
            contentDescription = null,
        )
    }
}

/**
 * Reports the window bounds of the collapsed bar's toggle under the BOTTOM_ACTION_PANEL_OPEN
 * target. PortraitLayout stores them in its guide map through onGuideTargetPositioned.
 */
private fun reportBottomPanelBounds(
    guideBoundsCallback: (StreamGuideTarget, Rect) -> Unit,
    coordinates: LayoutCoordinates,
) {
    guideBoundsCallback(StreamGuideTarget.BOTTOM_ACTION_PANEL_OPEN, coordinates.boundsInWindow())
}

/**
 * Maps a push property and its on state to the icon drawn in its shortcut button. PirPostCfg and
 * KeyPostCfg each have an on and an off drawable; any other path returns null.
 */
private fun getSettingIcon(
    propertyId: DevicePropertyPath,
    isChecked: Boolean
): Int? = when (propertyId) {
    DevicePropertyPath.PirPostCfg -> if (isChecked) R.drawable.vector_stream_setting_pir_on
    else R.drawable.vector_stream_setting_pir_off
    DevicePropertyPath.KeyPostCfg -> if (isChecked) R.drawable.vector_stream_setting_call_on
    else R.drawable.vector_stream_setting_call_off
    else -> null
}

private fun getOptionIcon(
    propertyId: DevicePropertyPath,
    optionValue: Boolean,
    isSelected: Boolean
): Int? = when (propertyId) {
    DevicePropertyPath.LedIndicator -> when {
        optionValue && isSelected -> R.mipmap.mip_led_white_on
        optionValue -> R.mipmap.mip_led_black_on
        isSelected -> R.mipmap.mip_led_white_off
        else -> R.mipmap.mip_led_black_off
    }
    DevicePropertyPath.VideoFlip -> when {
        optionValue && isSelected -> R.mipmap.mip_flip_on_white
        optionValue -> R.mipmap.mip_flip_on_black
        isSelected -> R.mipmap.mip_flip_off_white
        else -> R.mipmap.mip_flip_off_black
    }
    DevicePropertyPath.LowpowerPostCfg -> if (isSelected) R.drawable.vector_stream_setting_low_power_on
    else R.drawable.vector_stream_setting_low_power_off
    else -> null
}

/**
 * Top-level content of the stream screen. It resolves the layout and the state, starts linkage
 * frame capture, and builds the seek and linkage lambdas. It then lays out the stream inside a
 * full-screen BoxWithConstraints and composes the dialogs after it. Pixel sizes are computed once
 * here from the configuration and the density and passed down, so the intents that carry linkage
 * or window sizes all use the same numbers.
 */
@Composable
fun StreamComposeContent(
    modifier: Modifier = Modifier,
    state: StreamUiState = StreamUiState(),
    frameSource: Any? = null,
    layout: CameraLayout? = null,
    onIntent: (Stream2Intent) -> Unit = {},
    onIntValue: (Int) -> Unit = {},
    onAction: () -> Unit = {},
    onIndex: (Int) -> Unit = {},
    selectedIndex: Int? = null,
    onIntSelect: (Int) -> Unit = {},
    keepState: Boolean = false
) {
    // 渲染规则：
    // 1. 布局优先级：参数显式传入 > state 中已识别的 cameraLayout > 由 capability/状态兜底推导。
    // 2. 兜底推导的命中顺序为 SPLICING > TRINOCULAR > BINOCULAR，均未命中时同样使用 BINOCULAR。
    val onBackClick: () -> Unit = { onBackClick2(onIntent) }
    // The definition icon type depends on the definition value and on the region, multi-channel
    // and splicing flags. It is computed here once and handed to both orientations for their
    // definition buttons.
    val resolvedDefinitionType = StreamUiMapper.mapDefinitionIconType(
        definition = state.definition,
        isCn = state.isCn,
        isMoreChannel = state.isMoreChannel,
        isSplicing = state.isSplicing
    )
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    // Screen size in px, taken from the configuration. For example, 411dp at density 2.625 gives
    // 1079px, because roundToPx rounds 1078.875. These values travel as the window size in the
    // linkage intents and reach the layouts as the overlay size.
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.roundToPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.roundToPx() }
    // 100dp and 112.5dp are the width and height of the portrait linkage/snapshot box in
    // PortraitLayout. Converted to px here, they travel as linkageWidth and linkageHeight in the
    // linkage and video gesture intents. At density 3 they become 300px and 338px, because 337.5
    // is rounded.
    val toolbarHeight100Px = with(density) { 100.dp.roundToPx() }
    val definitionHeight112Px = with(density) { 112.5f.dp.roundToPx() }
    // Example: layout null, state.cameraLayout UNKNOWN and isTrinocular true resolve to
    // TRINOCULAR. Because the state's UNKNOWN is skipped and the fallback never yields it,
    // resolvedLayout is UNKNOWN only when a caller passes UNKNOWN explicitly.
    val resolvedLayout = layout
        ?: state.cameraLayout.takeUnless { it == CameraLayout.UNKNOWN }
        ?: when {
            state.isSplicing -> CameraLayout.SPLICING
            state.isTrinocular -> CameraLayout.TRINOCULAR
            state.isBinocular -> CameraLayout.BINOCULAR
            else -> CameraLayout.BINOCULAR
        }
    // 按最终布局覆盖多目标志与画面宽高比
    val resolvedState = when (resolvedLayout) {
        // playerAspectRatio is width over height, as trinocularContent's aspectRatio() uses it. On
        // a 360dp width, splicing at 3.2 gives a 112.5dp tall picture, binocular at 0.8888889
        // (8/9) gives 405dp, and monocular at 1.7777778 (16/9) gives 202.5dp.
        CameraLayout.SPLICING -> state.copy(
            isBinocular = false,
            isSplicing = true,
            isTrinocular = false,
            playerAspectRatio = 3.2f
        )
        // Trinocular also forces isPlayerFromTop to true. 0.5925926 is 16/27.
        CameraLayout.TRINOCULAR -> state.copy(
            isBinocular = false,
            isSplicing = false,
            isTrinocular = true,
            isPlayerFromTop = true,
            playerAspectRatio = 0.5925926f
        )
        CameraLayout.BINOCULAR -> state.copy(
            isBinocular = true,
            isSplicing = false,
            isTrinocular = false,
            playerAspectRatio = 0.8888889f
        )
        CameraLayout.MONOCULAR -> state.copy(
            isBinocular = false,
            isSplicing = false,
            isTrinocular = false,
            playerAspectRatio = 1.7777778f
        )
        // UNKNOWN leaves every flag and the ratio exactly as the incoming state had them.
        CameraLayout.UNKNOWN -> state
    }
    // This scroll state exists only while the state is portrait and trinocular. When that stops
    // holding, the remembered state leaves composition, so returning to portrait trinocular starts
    // again at scroll position 0.
    val streamPortraitScrollState = if (resolvedState.isPortrait && resolvedState.isTrinocular) {
        rememberScrollState()
    } else {
        null
    }
    // The landscape scroll state is remembered unconditionally, so it persists across orientation
    // and layout switches within this composition. It travels down as rightPanelScrollListState,
    // and LandscapeLayout gives it to the trinocular landscape controls.
    val streamLandscapeScrollState = rememberScrollState()
    // Holds the height in px that trinocularContent's bottom panel reports through
    // onActionPanelSizeChanged. It stays 0 until that panel has been measured. LandscapeLayout
    // receives its value through getIntState.
    val streamPortraitListWidthPx = remember { mutableStateOf(0) }
    // Linkage frames are captured only for a non-splicing live stream with the linkage view shown.
    // Trinocular devices are sampled every 200ms at 720px wide; the others every 1000ms at 320px.
    val shouldCaptureLinkageFrame = !resolvedState.isSplicing &&
        resolvedState.playerMode == PlayerMode.LIVE &&
        resolvedState.isLinkageVisible
    val linkageCaptureIntervalMs = if (resolvedState.isTrinocular) 200L else 1000L
    val linkageCaptureTargetSize = if (resolvedState.isTrinocular) 720 else 320
    // Each captured bitmap leaves this screen as a LinkageFrameUpdated intent.
    val onLinkageFrameCaptured: (Bitmap) -> Unit = { bitmap ->
        onLinkageFrameUpdated(onIntent, bitmap)
    }

    LinkageFrameCaptureEffect(
        nPlayer = frameSource,
        enabled = shouldCaptureLinkageFrame,
        periodMs = linkageCaptureIntervalMs,
        frameWidthPx = linkageCaptureTargetSize,
        onFrame = onLinkageFrameCaptured
    )

    BackHandler(enabled = false) {
        runAction(onBackClick)
    }
    // Each seek lambda sends the matching playback intent first and then calls the outer callback
    // with the same value. For example, a drag to 120 sends PlaybackSeekChange(120) and then
    // onIntValue(120). Seek start sends PlaybackSeekStart and then calls onAction.
    val playbackSeekChange: (Int) -> Unit = { progress -> onPlaybackSeekChange(onIntent, onIntValue, progress) }
    val playbackSeekStart: () -> Unit = { onPlaybackSeekStart(onIntent, onAction) }
    val playbackSeekStop: (Int) -> Unit = { progress -> onPlaybackSeekStop(onIntent, onIndex, progress) }
    // The linkage lambdas bind the linkage box size and the screen size at this level, so
    // LinkageView only has to report the gesture values. The drag lambda passes its four floats in
    // order as the two distance values and the two move values.
    val linkageDragMove: (Float, Float, Float, Float) -> Unit = { x, y, dx, dy ->
        onLinkageDragMove(
            onIntent,
            toolbarHeight100Px,
            definitionHeight112Px,
            screenWidthPx,
            screenHeightPx,
            x,
            y,
            dx,
            dy
        )
    }
    val linkageFling: (Float, Float) -> Unit = { velocityX, velocityY ->
        onLinkageFling(
            onIntent,
            toolbarHeight100Px,
            definitionHeight112Px,
            screenWidthPx,
            screenHeightPx,
            velocityX,
            velocityY
        )
    }
    // linkageDragEnd sends LinkageSingleTap for the given point. PortraitLayout wires it to
    // LinkageView's onTap, and LandscapeLayout to its onLinkageSingleTap.
    val linkageDragEnd: (Float, Float) -> Unit = { x, y ->
        onLinkageSingleTap(
            onIntent,
            toolbarHeight100Px,
            definitionHeight112Px,
            screenWidthPx,
            screenHeightPx,
            x,
            y
        )
    }
    // The content fills the screen. Its constraints give streamContentLayout the maxHeight it
    // divides between the video, the lower video strip and the action panel.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.greenSuccess)
    ) {
        // Arguments are matched by name. remainingSeconds receives selectedIndex, the trinocular
        // lens index. onToggleMicrophone, onToggleLayout and onSetCloudVideoDefinition receive the
        // seek change, start and stop lambdas. onPanelTransformChanged, onPanelSizeChanged and
        // onPanelScrollChanged receive the linkage drag, fling and tap lambdas. videoWidth and
        // videoHeight receive the linkage box size in px.
        streamContentLayout(
            layout = resolvedLayout,
            state = resolvedState,
            remainingSeconds = selectedIndex,
            density = density,
            isLandscape = keepState,
            player = frameSource,
            onSetVideoDefinition = onIntent,
            videoWidth = toolbarHeight100Px,
            videoHeight = definitionHeight112Px,
            onToggleLandscape = onIntSelect,
            trinocularBottomPanelListState = streamPortraitScrollState,
            rightPanelScrollListState = streamLandscapeScrollState,
            definitionIconType = resolvedDefinitionType,
            overlayWidth = screenWidthPx,
            overlayHeight = screenHeightPx,
            onToggleMicrophone = playbackSeekChange,
            onToggleLayout = playbackSeekStart,
            onSetCloudVideoDefinition = playbackSeekStop,
            onPanelTransformChanged = linkageDragMove,
            onPanelSizeChanged = linkageFling,
            onPanelScrollChanged = linkageDragEnd,
            isLandscapeForConstraints = streamPortraitListWidthPx
        )
    }

    // The dialogs below are composed on every pass. Each gets its visibility flag from
    // resolvedState and reports through onIntent.
    SimExpiredDialog(
        show = resolvedState.isSimExpiredDialogVisible,
        showRecharge = resolvedState.isDeviceHost,
        onIntent = onIntent
    )

    OfflineHelpDialog(
        showOffline = resolvedState.isOfflineHelpDialogVisible,
        showLowPower = resolvedState.offlineHelpLowPower,
        needDealListWarranty = resolvedState.isExtendedWarranty,
        onIntent = onIntent
    )

    SlAlarmConfirmDialog(
        show = resolvedState.isSlAlarmConfirmDialogVisible,
        onIntent = onIntent
    )

    PtzCalibrationBottomSheet(
        visible = resolvedState.isPtzCalibrationBottomSheetVisible,
        onIntent = onIntent
    )

    // sdFormatDialog selects at most one of the two SD format dialogs. ACTION shows the action
    // dialog; MANUAL_CONFIRM or NEED_FORMAT_CONFIRM show the confirm dialog, and
    // NEED_FORMAT_CONFIRM also sets isNeedFormatConfirm.
    SdFormatActionDialog(
        visible = resolvedState.sdFormatDialog == SdFormatDialog.ACTION,
        onIntent = onIntent
    )

    SdFormatConfirmDialog(
        visible = resolvedState.sdFormatDialog == SdFormatDialog.MANUAL_CONFIRM || resolvedState.sdFormatDialog == SdFormatDialog.NEED_FORMAT_CONFIRM,
        isNeedFormatConfirm = resolvedState.sdFormatDialog == SdFormatDialog.NEED_FORMAT_CONFIRM,
        onIntent = onIntent
    )

    Buy4gCloudDialog(
        show = resolvedState.isBuy4gCloudDialogVisible,
        deleteOnCancel = resolvedState.buy4gCloudDeleteOnCancel,
        onIntent = onIntent
    )

    LongWatchReminderDialog(
        visible = resolvedState.isLongWatchReminderDialogVisible,
        is4G = resolvedState.is4G,
        onIntent = onIntent
    )

    PlaybackSourceBottomSheet(
        visible = resolvedState.isPlaybackSourceDialogVisible,
        onIntent = onIntent
    )

    // The all-settings sheet is visible only when allSetting.visibleDialog is ALL. Any visibility
    // change the sheet reports becomes DismissAllSetting, whatever the new value.
    AllSettingBottomSheet(
        visible = resolvedState.allSetting.visibleDialog == SettingDialog.ALL,
        isActionPanelOpen = resolvedState.isActionPanelOpen,
        allSettingState = resolvedState.allSetting,
        deviceProperty = resolvedState.deviceProperty,
        effectiveSdState = resolvedState.effectiveSdState,
        showSdUsedPercent = resolvedState.showSdUsedPercent,
        isDeviceHost = resolvedState.isDeviceHost,
        canModifySettings = resolvedState.canModifySettings,
        isAovDevice = resolvedState.isAovDevice,
        isSlalarm = resolvedState.isSlalarm,
        isInfrared = resolvedState.isInfrared,
        isConsumption = resolvedState.isConsumption,
        isPir = resolvedState.isPir,
        isCall = resolvedState.isCall,
        isLPR = resolvedState.isLPR,
        isPersonTrack = resolvedState.isPersonTrack,
        isSystemTalkUnsupported = resolvedState.isSystemTalkUnsupported,
        isUpSideDown = resolvedState.isUpSideDown,
        isFlipNotSupport = resolvedState.isFlipNotSupport,
        isSettingLedNotSupport = resolvedState.isSettingLedNotSupport,
        isZoom = resolvedState.isZoom,
        isDigitalZoom = resolvedState.isDigitalZoom,
        isAiRectDoNotShow = resolvedState.isAiRectDoNotShow,
        isAlarmControlSupported = resolvedState.isAlarmControlSupported,
        isEnergySaving = resolvedState.isEnergySaving,
        is4G = resolvedState.is4G,
        canBuyCloud = resolvedState.canBuyCloud,
        isAllTimePowerModeHidden = resolvedState.isAllTimePowerModeHidden,
        deviceVersionCode = resolvedState.deviceTVersion,
        title = resolvedState.title,
        onVisibleChange = { onIntent(Stream2Intent.DismissAllSetting) },
        onIntent = onIntent
    )

    // The rename, reboot, delete, zoom calibration and loading dialogs read their flags from
    // allSetting rather than from the top-level state fields.
    RenameDeviceDialog(
        visible = resolvedState.allSetting.isRenameDialogVisible,
        initialName = resolvedState.allSetting.renameValue,
        onIntent = onIntent
    )

    DevRebootConfirmDialog(
        visible = resolvedState.allSetting.isDevRebootDialogVisible,
        onIntent = onIntent
    )

    DeleteDeviceConfirmDialog(
        show = resolvedState.allSetting.isDeleteDeviceDialogVisible,
        onIntent = onIntent
    )

    ZoomCalibrationConfirmDialog(
        visible = resolvedState.allSetting.isZoomCalibrationDialogVisible,
        settingValue = resolvedState.allSetting.zoomCalibrationTimeoutSeconds,
        onIntent = onIntent
    )

    SettingOperationLoadingDialog(
        visible = resolvedState.allSetting.isOperationLoading
    )
}

/**
 * Feeds PlaybackRuler with the values for one playback source. The ruler is selectable only when
 * that source's ruler flag is set. NONE gives no selection, no has-more data and an IDLE load
 * state. hasSelection receives the source's has-more flag. isMobileSensorEvent applies only to
 * cloud playback with the MOTION event, and allowSdSelection only to the SD tab on an AOV device.
 */
@Composable
private fun PlaybackTimelineRuler(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    selectedTab: PlaybackTab,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit,
    onIntent: (Stream2Intent) -> Unit
) {
    val isVisible = when (selectedTab) {
        PlaybackTab.CLOUD -> state.isCloudRulerVisible
        PlaybackTab.SD -> state.isSdRulerVisible
        PlaybackTab.NONE -> false
    }
    val cloudItems = state.cloudPlaybackItems
    val sdItems = state.sdPlaybackItems
    PlaybackRuler(
        playbackTab = selectedTab,
        selectable = isVisible,
        startTimeMillis = state.playbackStartTime,
        index = state.selectedPlaybackIndex,
        cloudItems = cloudItems,
        sdItems = sdItems,
        isMobileSensorEvent = selectedTab == PlaybackTab.CLOUD && state.cloudPlaybackEvent == PlaybackEventType.MOTION,
        allowSdSelection = selectedTab == PlaybackTab.SD && state.isAovDevice,
        hasSelection = when (selectedTab) {
            PlaybackTab.CLOUD -> state.isCloudHasMore
            PlaybackTab.SD -> state.isSdHasMore
            PlaybackTab.NONE -> false
        },
        loadState = when (selectedTab) {
            PlaybackTab.CLOUD -> state.cloudTimelineLoadState
            PlaybackTab.SD -> state.sdTimelineLoadState
            PlaybackTab.NONE -> PlaybackTimelineLoadState.IDLE
        },
        onGuideTargetBounds = onGuideTargetBounds,
        onIntent = onIntent,
        modifier = modifier
    )
}

// Content shown inside the action panel's AnimatedVisibility.
@Composable
private fun actionPanelContent(
    state: StreamUiState,
    loader: ImageLoader,
    onAction: (Stream2Intent) -> Unit,
    scope: AnimatedVisibilityScope
) {
    ActionPanelPresetPanel(state, loader, onAction)
}

/**
 * Portrait layer drawn over the video. Status overlays and live or playback controls fill the
 * weighted upper area, ActionPanelHost takes the animated height below it, and the guide overlay
 * covers both. The parameters arrive by position from streamContentLayout: trinocularOffset is the
 * animated height of the lower video strip, videoWidth and videoHeight are the screen size in px,
 * and the four linkage callbacks are the drag, fling, touch-blocked and single-tap handlers, in
 * that order.
 */
@Composable
private fun PortraitLayout(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    trinocularIndex: Int?,
    panelScrollState: ScrollState?,
    trinocularOffset: Dp,
    onPlaybackTabSelected: (Int) -> Unit,
    definitionIconType: DefinitionIconType,
    zoomRulerScaleLength: Int,
    linkageZoomMode: Int,
    videoWidth: Int,
    videoHeight: Int,
    onPlaybackSeekChange: (Int) -> Unit,
    onPlaybackSeekStart: () -> Unit,
    onPlaybackSeekStop: (Int) -> Unit,
    onLinkageBoundsChanged: (Float) -> Unit,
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
    // toolbar. For example, a 24.dp status bar gives 24.dp + appBarHeight.
    val toolbarHeight =
        if (state.isTrinocular) {
            trinocularToolbarHeight(statusBarHeight)
        } else {
            if (protectStatusBar) {
                0.dp
            } else {
                statusBarHeight + appBarHeight
            }
        }
    // Set while a playback source is loading or a warning is shown. It hides the toolbar buttons
    // and the badge row, stops the live controls, and is passed to isVisibleIn as the
    // chrome-hidden flag.
    val playbackUnavailableVisible =
        (state.playbackLoading.hasSource || state.isWarnVisible)
    // While a PTZ auto-calibration countdown is shown, the live controls and hints stay hidden.
    val ptzCalibrationActionVisible = state.ptzAutoCalibrationRemainingSeconds != null
    // The generic loading overlay gives way once a playback source shows its own loading or the
    // live stream is already playing.
    val loadingVisible =
        state.isLoading && !state.playbackLoading.hasSource && !state.livePlayback.isPlaying
    val navigationBarHeight =
        with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }
    // The collapsed bottom bar is 66dp plus the navigation bar inset, for example 66 + 24 = 90dp.
    // Without the bar the closed target height is 0dp.
    val bottomBarHeight = if (state.isBottomBarVisible) {
        66.dp + navigationBarHeight
    } else {
        0.dp
    }
    // The open height is actionPanelExpandedHeight (340dp) plus the inset, for example 364dp with
    // a 24dp navigation bar.
    val actionPanelHeight = actionPanelExpandedHeight + navigationBarHeight
    // Keeps the panel composed while its height animates. It becomes true as soon as
    // isActionPanelOpen turns true, and becomes false only in the finishedListener after a close.
    // The panel content therefore stays visible while collapsing instead of disappearing on the
    // first frame.
    var actionPanelVisible by remember {
        mutableStateOf(state.isActionPanelOpen)
    }
    LaunchedEffect(state.isActionPanelOpen) {
        if (state.isActionPanelOpen) {
            actionPanelVisible = true
        }
    }
    // Animates the host over 300ms between the bottom-bar height and the open height. The finished
    // listener checks the current open flag, so a reopen before the close ends leaves the panel
    // visible.
    val animatedActionPanelHeight by animateDpAsState(
        targetValue = if (state.isActionPanelOpen) actionPanelHeight else bottomBarHeight,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "ActionPanelHeight",
        finishedListener = {
            if (!state.isActionPanelOpen) {
                actionPanelVisible = false
            }
        }
    )
    // Bounds of the guide targets reported by the children, keyed by target. Entries are only
    // written here, never removed, so a target that leaves the screen keeps its last bounds; the
    // isVisibleIn filter below keeps those out of the guide.
    val guideBounds = remember {
        mutableStateMapOf<StreamGuideTarget, Rect>()
    }
    // Remembered once, so every child receives the same lambda instance across recompositions.
    val onGuideTargetPositioned = remember {
        { target: StreamGuideTarget, rect: Rect -> guideBounds[target] = rect }
    }
    // Recomputed on each recomposition from the snapshot map, so a bounds update from any child
    // re-renders the guide overlay with the new rectangle.
    val visibleGuideBounds = guideBounds.filterKeys { target ->
        target.isVisibleIn(state, playbackUnavailableVisible)
    }
    val visibleGuideTargets = visibleGuideBounds.keys.toSet()
    // Runs again when capabilities become ready or the set of visible targets changes.
    // withFrameNanos first waits for the next frame, so targets composed in this pass get a chance
    // to report their bounds before GuideTargetsReady is sent. A target that only moves does not
    // restart it, because the key is the set of targets, not their positions.
    LaunchedEffect(state.isCapabilitySetReady, visibleGuideTargets) {
        withFrameNanos { }
        onIntent(Stream2Intent.GuideTargetsReady(visibleGuideTargets))
    }
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
            // The upper area takes all the height the action panel host leaves. Overlays stack in
            // declaration order, so later ones draw above earlier ones.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                NoVideoOverlay(
                    visible = state.isNoVideoVisible, modifier = Modifier.fillMaxSize()
                )
                LoadingOverlay(
                    visible = loadingVisible,
                    progress = state.loadingProgress,
                    title = state.loadingTitle,
                    message = state.loadingState
                )
                WarnTipsOverlay(
                    showOverlay = state.isWarnVisible,
                    message = state.warnMessage,
                    showOfflineHelp = state.isOfflineHelpVisible,
                    onIntent = onIntent
                )
                // The zoom ruler opens only for a non-trinocular live stream with zoom support, an
                // expanded ruler and zoomVersion above 0. It stays closed while the panel is open
                // or the chrome is hidden. toolbarHeight pushes it below the top bar.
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
                    zoomRulerIndicatorVisible = state.zoomRulerIndicatorVisible,
                    zoomRulerRotation = if (state.isTrinocular) state.playerAspectRatio else null,
                    isLandscape = state.isTrinocular && state.isPlayerFromTop,
                    zoomRulerScaleValues = state.zoomRulerDisplayValues,
                    isZoomRulerFake = state.isZoomRulerFake,
                    onIntent = onIntent
                )
                when (state.playerMode) {
                    PlayerMode.LIVE -> {
                        if (!state.isTrinocular) {
                            // Live controls for non-trinocular devices; trinocular devices get
                            // theirs from TrinocularPortraitChrome. isPlaying also turns false
                            // during a manual PTZ calibration, independently of the countdown.
                            // Track, PTZ and rocker stay hidden while the action panel is open.
                            LiveControls(
                                isPlaying = !playbackUnavailableVisible &&
                                        !state.isPtzCalibrationActive,
                                isFullscreen = false,
                                showLaserToggle = !ptzCalibrationActionVisible &&
                                        state.isLaserLightSupported,
                                isLaserEnabled = state.isTrinocularLaserLightOn,
                                isLaserControlEnabled = !state.isTrinocularLaserLightPending,
                                showTrackToggle = !ptzCalibrationActionVisible &&
                                        state.isTrackVisible &&
                                        !state.isActionPanelOpen,
                                isTrackEnabled = state.isUserDataPersonTrack,
                                showPtzControls = !ptzCalibrationActionVisible &&
                                        state.isZoomRulerVisible && !state.isActionPanelOpen,
                                showRocker = !ptzCalibrationActionVisible &&
                                        state.isShakeVisible && !state.isActionPanelOpen,
                                isDefinitionControlEnabled = !ptzCalibrationActionVisible &&
                                        state.isLivePlayable,
                                currentDefinitionResId = definitionIconType.getIconRes(),
                                isMuted = state.isMuted,
                                zoomControlType = state.zoomVersion,
                                isZoomRulerOpen = state.isZoomRulerExpanded,
                                currentZoomFunctionType = state.zoomRulerCurPos,
                                isZoomFunctionRealtime = state.zoomRulerIndicatorVisible,
                                rockerSize = 140.dp,
                                onGuideBoundsChanged = onGuideTargetPositioned,
                                onLaserClick = { onIntent(Stream2Intent.TrinocularLaserLightClick) },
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
                        // Snapshot and fullscreen are offered only outside cloud playback.
                        // showRecord parses as mode != SD_PLAYBACK || (!isAovDevice &&
                        // !isTrinocular), because && binds tighter than ||. Cloud playback
                        // therefore always shows record, while SD playback shows it only on a
                        // non-AOV, non-trinocular device.
                        PlaybackControls(
                            isPlaying = state.isPlayControlVisible &&
                                    !state.playbackLoading.hasSource &&
                                    !state.isWarnVisible,
                            isFullscreen = false,
                            isPaused = !state.isPlaying,
                            currentPosition = state.currentPosition,
                            duration = state.duration,
                            progress = state.progress,
                            isMuted = state.isMuted,
                            showSnapshot = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                            canEnterFullscreen = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                            isRecording = state.isRecording,
                            showRecord = state.playerMode != PlayerMode.SD_PLAYBACK ||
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
                // The trinocular toolbar and controls need a lens index. With trinocularIndex
                // null, a trinocular device gets neither toolbar nor live controls from this
                // layout.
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
                // The recording badge sits at the top end, under the status bar inset and 4dp
                // below the app bar, clear of the toolbar.
                RecordingStatusOverlay(
                    visible = state.isRecording,
                    time = state.recordingTime,
                    modifier = Modifier.align(Alignment.TopEnd).statusBarsPadding()
                        .padding(
                            top = appBarHeight +
                                    4.dp,
                            end = 14.dp,
                        )
                )
                // The manual calibration bar floats 18dp above the navigation bar at the bottom
                // centre, over the controls above.
                ptzCalibrationActionBar(
                    visible = state.isPtzCalibrationActive,
                    isConfirmChecked = state.isPtzCalibrationConfirmChecked,
                    isFinishEnabled = state.isPtzCalibrationFinishEnabled,
                    onIntent = onIntent,
                    modifier = Modifier.align(Alignment.BottomCenter)
                        .navigationBarsPadding()
                        .padding(bottom = 18.dp)
                )
                if (!state.isTrinocular) {
                    // Top column for non-trinocular devices, under the status bar: the toolbar,
                    // then the live badges or back-to-live button, then the linkage/snapshot
                    // thumbnail and the warranty hint.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .statusBarsPadding()
                            .align(Alignment.TopCenter)
                    ) {
                        // The toolbar box reports its bottom edge in root px through
                        // reportLinkageX. streamContentLayout stores that value, and for portrait
                        // binocular converts it to dp and uses it as the video's inner top offset.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .onGloballyPositioned { coordinates -> reportLinkageX(onLinkageBoundsChanged, coordinates) }
                        ) {
                            // whiteStyle follows shouldProtectStatusBar, the same flag that sets
                            // toolbarHeight to 0dp above. guardState is 0 unless a non-zero
                            // guardPos may be shown.
                            StreamToolbar(
                                title = state.title,
                                whiteStyle = protectStatusBar,
                                ptzVisible = !state.isTrinocular &&
                                        !playbackUnavailableVisible &&
                                        state.isLivePlayable,
                                guardVisible = state.isTrinocular &&
                                        !playbackUnavailableVisible &&
                                        state.isGuardVisible,
                                guardState = if (state.isTrinocular &&
                                        state.guardPos != 0 &&
                                        !playbackUnavailableVisible) state.guardPos else 0,
                                whiteLightVisible = state.isWhiteLightControlSupported && !playbackUnavailableVisible,
                                whiteLightOn = state.isTrinocularWhiteLightOn,
                                whiteLightEnabled = !state.isTrinocularWhiteLightPending,
                                slAlarmVisible = !ptzCalibrationActionVisible &&
                                        !playbackUnavailableVisible &&
                                        state.isSlAlarmVisible,
                                slAlarmOn = state.isSlAlarmRinging,
                                settingsVisible = !playbackUnavailableVisible && state.isAllSettingVisible,
                                onGuideBounds = onGuideTargetPositioned,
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
                                // Live mode shows the lives badge plus an optional second badge.
                                // Playback modes show the back-to-live button instead, unless a
                                // source is loading or a warning is up.
                                if (state.playerMode == PlayerMode.LIVE) {
                                    Text(
                                        text = state.livesText,
                                        modifier = Modifier
                                            .background(AppColors.badgeBackground, RoundedCornerShape(16.dp))
                                            .padding(horizontal = 10.dp, vertical = 4.dp),
                                        color = Color.White,
                                        fontSize = 12.sp
                                    )
                                    // The secondary badge needs non-empty text. An empty string
                                    // never takes up space or adds a spacer.
                                    if (state.kbText.length > 0) {
                                        Spacer(Modifier.width(8.dp))
                                        Text(
                                            text = state.kbText,
                                            modifier = Modifier
                                                .background(AppColors.badgeBackground, RoundedCornerShape(16.dp))
                                                .padding(horizontal = 10.dp, vertical = 4.dp),
                                            color = Color.White,
                                            fontSize = 12.sp
                                        )
                                    }
                                } else {
                                    if (state.isBackToLiveVisible &&
                                                !state.playbackLoading.hasSource &&
                                                !state.isWarnVisible) {
                                        BackToLiveButton(
                                            showBackground = true,
                                            onIntent = onIntent
                                        )
                                    }
                                }
                            }
                            // The thumbnail box is 100 x 112.5dp, the same size
                            // StreamComposeContent converts to px for the linkage intents, so
                            // reported gestures match this box. LinkageView gets enabled = isZoom,
                            // and the snapshot preview is stacked on top of it in the same box.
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
                                    // sourceWidth and sourceHeight receive the screen width and
                                    // height in px from streamContentLayout. The intents built in
                                    // StreamComposeContent carry the box size as the linkage size.
                                    LinkageView(
                                        enabled = state.isZoom,
                                        scaleEnabled = false,
                                        bitmap = state.linkageBitmap,
                                        ratioX = state.linkageScaleX,
                                        ratioY = state.linkageScaleY,
                                        scale = state.playerScale,
                                        sourceWidth = videoWidth,
                                        sourceHeight = videoHeight,
                                        scrollX = state.linkageScrollX,
                                        scrollY = state.linkageScrollY,
                                        onDrag = onLinkageDragMove,
                                        onFling = onLinkageDragStart,
                                        onAction = onLinkageDragEnd,
                                        onTap = onLinkageFling,
                                        modifier = Modifier.fillMaxSize()
                                    )
                                    SnapshotPreviewOverlay(
                                        visible = state.isSnapshotPreviewVisible,
                                        bitmap = state.snapshotPreviewBitmap,
                                        selected = state.playerMode == PlayerMode.LIVE,
                                        modifier = Modifier.fillMaxSize()
                                    )
                                }
                            }

                            // The warranty hint appears only in live mode and outside a
                            // calibration countdown, aligned to the end of the column.
                            WarrantyHint(
                                visible = !ptzCalibrationActionVisible &&
                                        state.isWarrantyHintVisible &&
                                        state.playerMode == PlayerMode.LIVE,
                                extended = state.isExtendedWarranty,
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
            // The host stays composed while the bottom bar is visible or while the panel is still
            // animating closed, and it always uses the animated height.
            if (state.isBottomBarVisible || actionPanelVisible) {
                ActionPanelHost(
                    modifier = Modifier.height(animatedActionPanelHeight),
                    state = state,
                    showActionPanel = actionPanelVisible,
                    isLandscape = false,
                    onBottomBarSpacerBoundsChanged = onGuideTargetPositioned,
                    onIntent = onIntent
                )
            }
        }
        // The guide overlay is the last child, so it draws above every control. It receives only
        // the bounds of targets that pass isVisibleIn.
        StreamGuideOverlay(
            guide = state.streamGuide,
            targetBounds = visibleGuideBounds,
            onIntent = onIntent,
            modifier = Modifier.fillMaxSize()
        )
    }

}

/**
 * Fills its box with the bitmap, cropping to keep the proportions. ActionPanel uses it as the
 * preset editor preview when a fresh preview bitmap exists.
 */
@Composable
private fun BitmapImage(
    bitmap: Bitmap,
) {
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

/**
 * Preset panel used inside ActionPanel's sliding overlay; its visible flag comes from
 * isPresetPanelVisible. ActionPanelPresetPanel instead always passes true and also passes the zoom
 * steps and the fake-ruler flag.
 */
@Composable
private fun PresetPanelContent(
    state: StreamUiState,
    imageLoader: ImageLoader,
    onIntent: (Stream2Intent) -> Unit,
) {
    PresetControlPanel(
        modifier = Modifier.fillMaxSize(),
        visible = state.isPresetPanelVisible,
        tid = state.tid,
        items = state.presetItems,
        isEditMode = state.isPresetEditMode,
        isPtzZoomSupported = state.isZoom,
        showZoomRuler = state.isZoomRulerVisible,
        zoomLevel = state.zoomRulerCurPos,
        zoomMax = state.zoomVersion,
        isZoomEnabled = state.zoomRulerIndicatorVisible,
        presetImageLoader = imageLoader,
        onIntent = onIntent,
    )
}

private fun ignoreIntValue(
    value: Int,
) {
}

private fun getBooleanState(
    state: androidx.compose.runtime.MutableState<Boolean>,
): Boolean = state.value

private fun setBooleanState(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

/**
 * streamContentLayout stores the trinocular bottom panel height with setIntState and reads it back
 * with getIntState when calling LandscapeLayout.
 */
private fun getIntState(
    state: androidx.compose.runtime.MutableState<Int>,
): Int = state.value

private fun setIntState(
    state: androidx.compose.runtime.MutableState<Int>,
    value: Int,
) {
    state.value = value
}

// Reports the bottom edge of the node in root coordinates.
private fun reportLinkageX(
    listener: (Float) -> Unit,
    coordinates: LayoutCoordinates,
) {
    // Example: a node at y = 63px with a height of 168px reports 231px, the distance from the
    // root's top to the node's bottom edge.
    listener(coordinates.positionInRoot().y + coordinates.size.height)
}

private fun onLinkageFrameUpdated(
    onIntent: (Stream2Intent) -> Unit,
    bitmap: Bitmap,
) {
    onIntent(Stream2Intent.LinkageFrameUpdated(bitmap))
}

private fun clearFlagIfInactive(
    state: StreamUiState,
    flag: androidx.compose.runtime.MutableState<Boolean>,
    value: androidx.compose.ui.unit.Dp,
) {
    if (!state.isActionPanelOpen) {
        flag.value = false
    }
}

private fun onBackClick2(
    onIntent: (Stream2Intent) -> Unit,
) {
    onIntent(Stream2Intent.BackClick)
}

private fun getDpValue(
    state: androidx.compose.runtime.State<androidx.compose.ui.unit.Dp>,
): Float = state.value.value

/**
 * ActionPanel's preset editor reports name edits through this helper, which sends the new text as
 * PresetNameChanged.
 */
private fun onPresetNameChanged(
    onIntent: (Stream2Intent) -> Unit,
    value: String,
) {
    onIntent(Stream2Intent.PresetNameChanged(value))
}

private fun recordGuideTargetBounds(
    boundsMap: SnapshotStateMap<StreamGuideTarget, Rect>,
    target: StreamGuideTarget,
    bounds: Rect,
) {
    boundsMap[target] = bounds
}

private fun runAction(
    action: () -> Unit,
) {
    action()
}

private fun runCallback(
    callback: () -> Unit,
) {
    callback()
}

private fun onTrinocularLaserLightClick(
    onIntent: (Stream2Intent) -> Unit,
) {
    onIntent(Stream2Intent.TrinocularLaserLightClick)
}

/**
 * The three seek helpers send the intent before calling the extra callback, so the intent is
 * dispatched before the outer listener runs. Seek change and stop pass the same position to both.
 */
private fun onPlaybackSeekStart(
    onIntent: (Stream2Intent) -> Unit,
    onSeekStart: () -> Unit,
) {
    onIntent(Stream2Intent.PlaybackSeekStart)
    onSeekStart()
}

private fun onPlaybackSeekChange(
    onIntent: (Stream2Intent) -> Unit,
    onSeekChange: (Int) -> Unit,
    position: Int,
) {
    onIntent(Stream2Intent.PlaybackSeekChange(position))
    onSeekChange(position)
}

private fun onPlaybackSeekStop(
    onIntent: (Stream2Intent) -> Unit,
    onSeekStop: (Int) -> Unit,
    position: Int,
) {
    onIntent(Stream2Intent.PlaybackSeekStop(position))
    onSeekStop(position)
}

private fun forwardIntValue(
    listener: (Int) -> Unit,
    value: Int,
) {
    listener(value)
}

private fun forwardIntChange(
    listener: (Int) -> Unit,
    value: Int,
) {
    listener(value)
}

/**
 * viewportWidth and viewportHeight receive the linkage box size in px, and displayWidth and
 * displayHeight the screen size, both fixed in StreamComposeContent.
 */
private fun onLinkageDragMove(
    onIntent: (Stream2Intent) -> Unit,
    viewportWidth: Int,
    viewportHeight: Int,
    displayWidth: Int,
    displayHeight: Int,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
) {
    // The left and top values are sent as the drag distance, and the right and bottom values as
    // the linkage move, alongside the linkage and window sizes.
    onIntent(
        Stream2Intent.LinkageDragMove(
            distanceX = left,
            distanceY = top,
            linkageMoveX = right,
            linkageMoveY = bottom,
            linkageWidth = viewportWidth,
            linkageHeight = viewportHeight,
            windowWidth = displayWidth,
            windowHeight = displayHeight,
        ),
    )
}

/**
 * Packs the fling velocity with the same linkage box and screen sizes as the drag intent.
 */
private fun onLinkageFling(
    onIntent: (Stream2Intent) -> Unit,
    viewportWidth: Int,
    viewportHeight: Int,
    displayWidth: Int,
    displayHeight: Int,
    velocityX: Float,
    velocityY: Float,
) {
    onIntent(
        Stream2Intent.LinkageFling(
            velocityX = velocityX,
            velocityY = velocityY,
            linkageWidth = viewportWidth,
            linkageHeight = viewportHeight,
            windowWidth = displayWidth,
            windowHeight = displayHeight,
        ),
    )
}

/**
 * Cloud tab of the action panel. isLandscape is forwarded as canUseChokidarLinkage, which lets
 * ActionPanelPlayback show the AOV event selector instead of the date picker. ActionPanel passes
 * its showPlaybackTab here.
 */
@Composable
internal fun ActionPanelCloudPlayback(
    state: StreamUiState,
    isLandscape: Boolean,
    onBottomBarSpacerBoundsChanged: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    ActionPanelPlayback(state, PlaybackTab.CLOUD, isLandscape, onBottomBarSpacerBoundsChanged, onIntent)
}

/**
 * Hosts the expanded panel and the bottom bar in one clipped box whose height the caller animates.
 * ActionPanel receives, by position, showLiveTab = true, showPlaybackTab = isLandscape and
 * showPtzTab = isLandscapeFullscreen. The background is the panel colour while the panel is shown,
 * and white otherwise.
 */
@Composable
internal fun ActionPanelHost(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    showActionPanel: Boolean,
    isLandscape: Boolean,
    isLandscapeFullscreen: Boolean = false,
    onBottomBarSpacerBoundsChanged: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(if (showActionPanel) AppColors.actionPanelBackground else Color.White)
            .clipToBounds(),
    ) {
        // True whenever a countdown value exists, including 0 seconds, because only null counts as
        // no countdown.
        val hasAutoCalibration = state.ptzAutoCalibrationRemainingSeconds != null
        if (showActionPanel) {
            // The panel is blurred while the auto calibration overlay covers it.
            ActionPanel(
                Modifier.fillMaxSize().then(if (hasAutoCalibration) Modifier.blur(25.dp) else Modifier),
                state,
                true,
                isLandscape,
                isLandscapeFullscreen,
                onBottomBarSpacerBoundsChanged,
                onIntent,
            )
        }
        // The countdown overlay is composed after the panel, so it is drawn on top of the blurred
        // panel.
        if (hasAutoCalibration) {
            PtzAutoCalibrationPanel(Modifier.fillMaxSize(), state.ptzAutoCalibrationRemainingSeconds)
        }
        val isActionPanelOpen = state.isActionPanelOpen
        // An open panel on the shortcuts tab (or an expanded panel) hides the bottom action bar,
        // except in landscape fullscreen.
        val hideBottomBar = !isLandscapeFullscreen && isActionPanelOpen &&
            (state.actionPanelTab == ActionPanelTab.SHORTCUTS || state.isPresetPanelVisible)
        // In the bottom slot, playback with the panel closed shows the collapsed ruler bar. A
        // non-playback mode shows BottomActionBar unless hideBottomBar is set. Playback with the
        // panel open shows nothing here. Example: live mode with the panel open on the PTZ tab and
        // no preset panel keeps BottomActionBar.
        if (state.isBottomBarVisible) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding(),
                contentAlignment = Alignment.Center,
            ) {
                if (state.playerMode.isPlayback && !isActionPanelOpen) {
                    CollapsedPlaybackBottomBar(
                        state = state,
                        onBottomBarSpacerBoundsChanged = onBottomBarSpacerBoundsChanged,
                        onIntent = onIntent,
                    )
                } else if (!state.playerMode.isPlayback && !hideBottomBar) {
                    BottomActionBar(
                        isSnapshotVisible = state.isSnapshotVisible,
                        isSpeakVisible = state.isSpeakVisible,
                        isRecordVisible = state.isRecordVisible,
                        isActionPanelOpen = isActionPanelOpen,
                        isSpeaking = state.isSpeaking,
                        isRecording = state.isRecording,
                        onGuideTargetBounds = onBottomBarSpacerBoundsChanged,
                        onIntent = onIntent,
                    )
                }
            }
        }
    }
}

/**
 * Shared body of the cloud and SD tabs: expiry banner, date and event dialogs, the timeline ruler,
 * then either the AOV event selector or the date picker, and finally the clip list.
 * canUseChokidarLinkage only gates the AOV selector. onSeekToTime is the guide-bounds reporter
 * handed to the ruler, the date picker, the edit bar and the lists.
 */
@Composable
private fun ActionPanelPlayback(
    state: StreamUiState,
    tab: PlaybackTab,
    canUseChokidarLinkage: Boolean,
    onSeekToTime: (StreamGuideTarget, Rect) -> Unit,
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
                playbackTab = tab,
                cloudDates = state.cloudDateItems,
                sdDates = state.sdDateItems,
                currentDate = state.playbackDate,
                onIntent = onIntent
            )
            // Labels are resolved in list order, so an index in this list is also an index into
            // cloudEvents or sdEvents.
            val eventLabels = when (tab) {
                PlaybackTab.CLOUD -> state.cloudEvents.map { stringResource(it.labelRes) }
                PlaybackTab.SD -> state.sdEvents.map { stringResource(it.labelRes) }
                PlaybackTab.NONE -> emptyList()
            }
            // indexOf gives -1 when the selected event is missing from the source's list, and NONE
            // always gives -1.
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
            PlaybackTimelineRuler(
                modifier = Modifier,
                state = state,
                selectedTab = tab,
                onGuideTargetBounds = onSeekToTime,
                onIntent = onIntent
            )
            // The AOV selector replaces the date picker only when canUseChokidarLinkage allows it,
            // the state shows AOV events, and a real tab is open.
            if (canUseChokidarLinkage && state.isAovEventVisible && tab != PlaybackTab.NONE) {
                AovPlaybackEventSelector(
                    modifier = Modifier,
                    visible = true,
                    date = state.playbackDate,
                    events = eventLabels,
                    selectedIndex = selectedEventIndex,
                    onIntent = onIntent
                )
            } else {
                // For a real tab, the picker is enabled when date or event picking is available,
                // and always on the SD tab of an AOV device. The arrow and the event name follow
                // the event flag with the same AOV exception.
                val pickerEnabled = tab != PlaybackTab.NONE &&
                    (state.isPlaybackDateVisible ||
                        state.isPlaybackEventVisible ||
                        (tab == PlaybackTab.SD && state.isAovDevice))
                val showEventAndFormat = state.isPlaybackEventVisible || (tab == PlaybackTab.SD && state.isAovDevice)
                val eventText = when (tab) {
                    PlaybackTab.CLOUD -> stringResource(state.cloudPlaybackEvent.labelRes)
                    PlaybackTab.SD -> stringResource(state.sdPlaybackEvent.labelRes)
                    PlaybackTab.NONE -> ""
                }
                PlaybackDatePicker(
                    modifier = Modifier,
                    visible = pickerEnabled,
                    date = state.playbackDate,
                    showArrow = showEventAndFormat,
                    eventName = eventText,
                    onBoundsChanged = onSeekToTime,
                    onIntent = onIntent
                )
            }
            when (tab) {
                PlaybackTab.CLOUD -> {
                    if (state.cloudPlaybackItems.isNotEmpty()) {
                        val isEditMode = state.isCloudEditMode
                        // Clips already DOWNLOADED cannot be selected, so the all-selected check
                        // ignores them. Example: three clips, one downloaded and the other two
                        // selected, gives allSelected = true. If every clip is downloaded the list
                        // is empty and allSelected stays false.
                        val selectableItems = state.cloudPlaybackItems.filter { item ->
                            state.cloudDownloadStates[item.startTime.toLong()] != SdDownloadState.DOWNLOADED
                        }
                        val isAllSelectableSelected = selectableItems.isNotEmpty() &&
                            selectableItems.all { item -> item.startTime.toLong() in state.cloudSelectedStartTimes }
                        CloudPlaybackEditBar(
                            isEditing = isEditMode,
                            allSelected = isAllSelectableSelected,
                            canDelete = state.isDeviceHost,
                            isDisabled = state.isCloudEditBusy,
                            onGuideTargetBounds = onSeekToTime,
                            onIntent = onIntent
                        )
                    }
                    // The swipe and list callbacks are remembered per onIntent, so
                    // PlaybackListPanel receives the same lambda instances across recompositions.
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
                    // Also keyed on state, because the click reads isCloudEditMode at tap time.
                    // Without state as a key, the lambda would keep the state from the pass that
                    // created it.
                    val onPlaybackItemOrToggleClickRemembered = remember(onIntent, state) {
                        { index: Int -> onPlaybackItemOrToggleClick(onIntent, state, index) }
                    }
                    val onPlaybackRefreshRemembered = remember(onIntent) {
                        { onRefreshPlayback(onIntent) }
                    }
                    val onPlaybackLoadMoreRemembered = remember(onIntent) {
                        { onLoadMorePlayback(onIntent) }
                    }
                    // The list reports rows by index; the swipe intents name a clip by its startTime.
                    val cloudStartTimeAt = { index: Int -> state.cloudPlaybackItems.getOrNull(index)?.startTime?.toLong() }
                    // An index outside the list makes cloudStartTimeAt return null, and the swipe
                    // callbacks then send nothing. isRefreshing shows only when the refresh
                    // belongs to the cloud tab.
                    PlaybackListPanel(
                        tab = PlaybackTab.CLOUD,
                        items = state.cloudPlaybackItems,
                        selectedIndex = state.selectedPlaybackIndex,
                        hasMore = state.isCloudHasMore,
                        loadState = state.cloudTimelineLoadState,
                        isRefreshing = state.isPlaybackRefreshing && state.playbackTab == PlaybackTab.CLOUD,
                        emptyTextRes = R.string.no_cloud_data,
                        isAovMode = state.isAovDevice,
                        isMobileSensorEvent = state.cloudPlaybackEvent == PlaybackEventType.MOTION,
                        isSelectMode = state.isCloudEditMode,
                        selectedIds = state.cloudSelectedStartTimes,
                        downloadStates = state.cloudDownloadStates,
                        focusTime = state.cloudSwipeOpenStartTime,
                        onCloudSwipeOpen = { index -> cloudStartTimeAt(index)?.let(onCloudSwipeOpenRemembered) },
                        onCloudSwipeClose = onCloudSwipeCloseRemembered,
                        onCloudDownload = { index -> cloudStartTimeAt(index)?.let(onCloudSwipeDownloadClickRemembered) },
                        onCloudDelete = { index -> cloudStartTimeAt(index)?.let(onCloudSwipeDeleteClick) },
                        isSwipeEnabled = !state.isCloudEditBusy,
                        isDeleteEnabled = state.isDeviceHost,
                        onGuideBounds = onSeekToTime,
                        onItemClick = onPlaybackItemOrToggleClickRemembered,
                        onRefresh = onPlaybackRefreshRemembered,
                        onLoadMore = onPlaybackLoadMoreRemembered,
                        modifier = Modifier.weight(1f)
                    )
                }
                PlaybackTab.SD -> {
                    // AOV devices get no SD clip list; their SD tab shows only the ruler and the
                    // selector or picker above.
                    if (!state.isAovDevice) {
                        val onPlaybackItemClickRemembered = remember(onIntent) {
                            { index: Int -> onPlaybackItemClick(onIntent, index) }
                        }
                        val onSdDownloadClickRemembered = remember(onIntent) {
                            { index: Int -> onSdDownloadClick(onIntent, index) }
                        }
                        val onPlaybackRefreshLocalRemembered = remember(onIntent) {
                            { onRefreshPlayback(onIntent) }
                        }
                        val onPlaybackLoadMoreLocalRemembered = remember(onIntent) {
                            { onLoadMorePlayback(onIntent) }
                        }
                        PlaybackListPanel(
                            tab = PlaybackTab.SD,
                            items = state.sdPlaybackItems,
                            selectedIndex = state.selectedPlaybackIndex,
                            hasMore = state.isSdHasMore,
                            loadState = state.sdTimelineLoadState,
                            isRefreshing = state.isPlaybackRefreshing && state.playbackTab == PlaybackTab.SD,
                            emptyTextRes = R.string.no_cloud_data,
                            isAovMode = false,
                            sdDownloadStates = state.sdDownloadStates,
                            onGuideBounds = onSeekToTime,
                            onItemClick = onPlaybackItemClickRemembered,
                            onDownloadClick = onSdDownloadClickRemembered,
                            onRefresh = onPlaybackRefreshLocalRemembered,
                            onLoadMore = onPlaybackLoadMoreLocalRemembered,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                PlaybackTab.NONE -> Unit
            }
        }
    }
}

/**
 * Wraps the tap point, with the linkage and window sizes it was measured against, into a
 * LinkageSingleTap intent.
 */
private fun onLinkageSingleTap(
    onIntent: (Stream2Intent) -> Unit,
    linkageWidth: Int,
    linkageHeight: Int,
    windowWidth: Int,
    windowHeight: Int,
    tapX: Float,
    tapY: Float
) {
    onIntent(
        Stream2Intent.LinkageSingleTap(
            tapX = tapX,
            tapY = tapY,
            linkageWidth = linkageWidth,
            linkageHeight = linkageHeight,
            windowWidth = windowWidth,
            windowHeight = windowHeight
        )
    )
}

private fun onCloudSwipeOpen(onIntent: (Stream2Intent) -> Unit, startTime: Long) {
    onIntent(Stream2Intent.CloudSwipeOpen(startTime))
}

private fun onCloudSwipeDelete(onIntent: (Stream2Intent) -> Unit, startTime: Long) {
    onIntent(Stream2Intent.CloudSwipeDeleteClick(startTime))
}

// In cloud edit mode a tap selects or clears the clip instead of playing it.
private fun onPlaybackItemOrToggleClick(onIntent: (Stream2Intent) -> Unit, state: StreamUiState, index: Int) {
    onIntent(if (state.isCloudEditMode) Stream2Intent.CloudEditItemToggle(index) else Stream2Intent.PlaybackItemClick(index))
}

private fun onPlaybackItemClick(onIntent: (Stream2Intent) -> Unit, index: Int) {
    onIntent(Stream2Intent.PlaybackItemClick(index))
}

private fun onSdDownloadClick(onIntent: (Stream2Intent) -> Unit, index: Int) {
    onIntent(Stream2Intent.SdDownloadClick(index))
}

private fun onRefreshPlayback(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.RefreshPlayback)
}

private fun onLoadMorePlayback(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.LoadMorePlayback)
}

/**
 * Countdown overlay for PTZ auto calibration on a translucent white layer. With no remaining
 * seconds it draws nothing, while 0 is still shown. The text is the tip, a blank line and the
 * seconds: 12 gives the tip followed by "12 s".
 */
@Composable
private fun PtzAutoCalibrationPanel(
    modifier: Modifier = Modifier,
    remainingSeconds: Int?
) {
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

/**
 * Lays out the video and the orientation layer inside the content box. It derives the video's top
 * inset and the animated heights of the lower video strip and the action panel, gives the video
 * the height left between them, and chooses CenteredPlayerContainer or trinocularContent for the
 * picture. PortraitLayout or LandscapeLayout then draws the controls on top.
 */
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
    onToggleLandscape: (Int) -> Unit,
    trinocularBottomPanelListState: ScrollState?,
    rightPanelScrollListState: ScrollState,
    definitionIconType: DefinitionIconType,
    overlayWidth: Int,
    overlayHeight: Int,
    onToggleMicrophone: (Int) -> Unit,
    onToggleLayout: () -> Unit,
    onSetCloudVideoDefinition: (Int) -> Unit,
    onPanelTransformChanged: (Float, Float, Float, Float) -> Unit,
    onPanelSizeChanged: (Float, Float) -> Unit,
    onPanelScrollChanged: (Float, Float) -> Unit,
    isLandscapeForConstraints: MutableState<Int>
) {
    // Measured height in px of the portrait linkage panel; 0 until it has been measured.
    val linkageScrollStateIfChanged = remember { mutableStateOf(0f) }
    // Whether the layout is split-screen. MONOCULAR is split only for single long-short devices,
    // the multi-lens layouts always are, and UNKNOWN decides from the state flags. A split layout
    // gets no top inset in portrait.
    val isSplitLayout = when (layout) {
        CameraLayout.MONOCULAR -> state.isSingleLongShort
        CameraLayout.BINOCULAR,
        CameraLayout.TRINOCULAR,
        CameraLayout.SPLICING -> true
        CameraLayout.UNKNOWN -> state.isBinocular || state.isSingleLongShort || state.isTrinocular || state.isSplicing
    }
    // shouldShowTrinocular selects the trinocular renderer in either orientation.
    // showTrinocularContent also needs portrait live playback with nothing loading, warning or
    // calibrating, and only then is the lens row placed under the video.
    val isPortraitTrinocular = state.isPortrait && state.isTrinocular
    val shouldShowTrinocular =
        state.isTrinocular && state.playerMode != PlayerMode.IDLE && remainingSeconds != null
    val showTrinocularContent = isPortraitTrinocular &&
        state.playerMode == PlayerMode.LIVE &&
        remainingSeconds != null &&
        !state.playbackLoading.hasSource &&
        !state.isWarnVisible &&
        !state.isPtzCalibrationActive &&
        state.ptzAutoCalibrationRemainingSeconds == null

    val statusBarHeight = with(density) { WindowInsets.statusBars.getTop(this).toDp() }

    // Portrait trinocular starts below the trinocular toolbar, split layouts start at the very
    // top, and the rest start below the status bar plus the app bar, for example 24dp +
    // appBarHeight.
    val videoTopInset = when {
        isPortraitTrinocular -> trinocularTopInset(statusBarHeight)
        isSplitLayout -> 0.dp
        else -> statusBarHeight + appBarHeight
    }

    val navigationBarHeight = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }

    // The collapsed panel height is 66dp plus the navigation inset; the open panel height is
    // panelWidth plus the same inset.
    val normalPanelHeight = 66.dp + navigationBarHeight
    val trinocularPanelHeight = panelWidth + navigationBarHeight

    // The 280dp strip under the video opens only for portrait trinocular live playback with the
    // panel open and nothing loading, warning or counting down; otherwise its height is 0dp. It
    // and the panel height both animate over 300ms, so the video region shrinks smoothly.
    val trinocularBottomVideoHeight = if (
        isPortraitTrinocular &&
        state.playerMode == PlayerMode.LIVE &&
        state.isActionPanelOpen &&
        !state.playbackLoading.hasSource &&
        !state.isWarnVisible &&
        state.ptzAutoCalibrationRemainingSeconds == null
    ) {
        trinocularBottomHeight()
    } else {
        0.dp
    }
    val animatedTrinocularBottomVideoHeight by animateDpAsState(
        targetValue = trinocularBottomVideoHeight,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "PortraitBottomHeight"
    )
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

    // Example: with maxHeight 800dp, the panel closed and the bar visible on a 24dp inset, the
    // video gets 800 - 0 - 90 = 710dp. If the animated heights together exceed maxHeight, the
    // result is clamped to 0dp.
    val availableVideoRegionHeight = maxHeight - animatedTrinocularBottomVideoHeight - animatedActionPanelHeight
    val videoRegionHeight = availableVideoRegionHeight.coerceAtLeast(0.dp)
    // For portrait binocular, the inner top offset is the measured toolbar bottom converted from
    // px. Until PortraitLayout reports it, the stored value is 0 and the status bar plus app bar
    // height is used. Example: 231px at density 3 gives 77dp.
    val linkageContentTopInset = when {
        state.isPortrait && state.isBinocular -> {
            with(density) {
                if (readStateFloat(linkageScrollStateIfChanged) > 0f) {
                    readStateFloat(linkageScrollStateIfChanged).toDp()
                } else {
                    statusBarHeight + appBarHeight
                }
            }
        }
        else -> 0.dp
    }

    // In portrait the video is pinned to the top at the computed height, with a 14dp start padding
    // for TRINOCULAR. Landscape trinocular keeps side gutters of getSidebarWidth(). Any other
    // landscape case fills the box.
    val videoRegionModifier = when {
        state.isPortrait -> Modifier
            .padding(start = if (layout == CameraLayout.TRINOCULAR) 14.dp else 0.dp)
            .align(Alignment.TopCenter)
            .fillMaxWidth()
            .height(videoRegionHeight)
        isLandscape && state.isTrinocular -> Modifier
            .fillMaxSize()
            .padding(horizontal = getSidebarWidth())
        else -> Modifier.fillMaxSize()
    }

    // Without a lens index the single-view container is used, even when the state is trinocular.
    if (!shouldShowTrinocular) {
        // forceCenter is true in landscape, which the container layout treats as crop-to-fill and
        // centred. canResetControl needs portrait, finger tracking and a playing live stream. The
        // callback named onDoubleTap sends VideoViewportChanged with the output size and the
        // linkage box size.
        CenteredPlayerContainer(
            modifier = videoRegionModifier,
            state = state,
            imageResponse = player,
            yOffset = if (state.isPortrait) videoTopInset else 0.dp,
            innerScrollY = linkageContentTopInset,
            forceCenter = !state.isPortrait,
            canResetControl = state.isPortrait && state.canUseVideoFingerTrack && state.playerMode == PlayerMode.LIVE && state.livePlayback.isPlaying,
            onDoubleTap = { outputWidth, outputHeight ->
                onVideoViewportChanged(
                    onSetVideoDefinition,
                    videoWidth,
                    videoHeight,
                    outputWidth,
                    outputHeight
                )
            },
            onTransformGesture = { scale, offsetX, offsetY, outputWidth, outputHeight ->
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
            onTouchDrag = { normalizedX, normalizedY, outputWidth, outputHeight ->
                onVideoSingleTap(
                    onSetVideoDefinition,
                    normalizedX,
                    normalizedY,
                    outputWidth,
                    outputHeight
                )
            }
        )
        // The fake progress overlay is skipped when this is a portrait trinocular state with a
        // lens index. The buffering overlay is composed in both branches and shows only while the
        // live stream reloads.
        if (!(isPortraitTrinocular && remainingSeconds != null)) {
            FakeLoadingProgressOverlay(
                modifier = videoRegionModifier,
                loading = state.playbackLoading
            )
        }
        LiveBufferingOverlay(
            modifier = videoRegionModifier,
            visible = state.livePlayback.isReloading
        )
    } else {
        // In live mode the selected lens's transform is used, or a default one when the index is
        // past the end of the list. Other modes always use the default transform.
        val activeTrinocularTransform = if (state.playerMode == PlayerMode.LIVE) {
            remainingSeconds?.let(state.trinocularLensTransforms::getOrNull)
                ?: TrinocularLensTransform()
        } else {
            TrinocularLensTransform()
        }
        // Gestures here carry no linkage size, and taps go through onVideoSingleTap like the
        // single view. onSingleTap is set only in landscape, where a tap also passes the lens to
        // onToggleLandscape; disableActionPanelTouch is set in the same case.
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
            onMonocularSingleTap = { x, y, outputWidth, outputHeight ->
                onVideoSingleTap(onSetVideoDefinition, x, y, outputWidth, outputHeight)
            },
            trinocularBottomPanelListState = trinocularBottomPanelListState,
            rightPanelScrollListState = rightPanelScrollListState,
            onActionPanelSizeChanged = { size -> setIntState(isLandscapeForConstraints, size) },
            onSingleTap = if (isLandscape && !state.isPortrait) onToggleLandscape else null,
            disableActionPanelTouch = isLandscape && !state.isPortrait,
            isLiveMode = state.playerMode == PlayerMode.LIVE,
            bottomPanelContent = if (showTrinocularContent) {
                {
                    // The lens row calls onToggleLandscape with the tapped index first and then
                    // sends TrinocularLensSelected.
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
        if (!isPortraitTrinocular) {
            FakeLoadingProgressOverlay(
                modifier = videoRegionModifier,
                loading = state.playbackLoading
            )
        }
        LiveBufferingOverlay(
            modifier = videoRegionModifier,
            visible = state.livePlayback.isReloading
        )
    }

    // Portrait reports the toolbar bottom back through writeStateFloat, which changes
    // linkageContentTopInset on the next pass. Landscape receives the bottom panel height stored
    // by setIntState.
    if (state.isPortrait) {
        PortraitLayout(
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
            { height -> writeStateFloat(linkageScrollStateIfChanged, height) },
            onSetVideoDefinition,
            onPanelTransformChanged,
            onPanelSizeChanged,
            { onSetVideoDefinition(Stream2Intent.LinkageTouchBlocked) },
            onPanelScrollChanged
        )
    } else {
        LandscapeLayout(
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
            { onSetVideoDefinition(Stream2Intent.LinkageTouchBlocked) },
            onPanelScrollChanged,
            definitionIconType
        )
    }
}

private fun onCloudSwipeClose(onSetVideoDefinition: (Stream2Intent) -> Unit) {
    onSetVideoDefinition(Stream2Intent.CloudSwipeClose)
}

// The video viewport and the linkage sizes are reported together in one intent.
private fun onVideoViewportChanged(
    onIntent: (Stream2Intent) -> Unit,
    linkageWidth: Int,
    linkageHeight: Int,
    width: Int,
    height: Int,
) {
    onIntent(Stream2Intent.VideoViewportChanged(width, height, linkageWidth, linkageHeight))
}

/**
 * Sends the zoom and pan with the viewport size first and the linkage box size last, the order
 * VideoTransformGesture takes them; onVideoFling below uses the same order.
 */
private fun onVideoTransformGesture(
    onIntent: (Stream2Intent) -> Unit,
    linkageWidth: Int,
    linkageHeight: Int,
    zoomChange: Float,
    panX: Float,
    panY: Float,
    viewportWidth: Int,
    viewportHeight: Int,
) {
    onIntent(Stream2Intent.VideoTransformGesture(zoomChange, panX, panY, viewportWidth, viewportHeight, linkageWidth, linkageHeight))
}

private fun onVideoFling(
    onIntent: (Stream2Intent) -> Unit,
    linkageWidth: Int,
    linkageHeight: Int,
    velocityX: Float,
    velocityY: Float,
    viewportWidth: Int,
    viewportHeight: Int,
) {
    onIntent(Stream2Intent.VideoFling(velocityX, velocityY, viewportWidth, viewportHeight, linkageWidth, linkageHeight))
}

/**
 * Taps carry only the point and the viewport size, with no linkage box size.
 */
private fun onVideoSingleTap(
    onIntent: (Stream2Intent) -> Unit,
    tapX: Float,
    tapY: Float,
    viewportWidth: Int,
    viewportHeight: Int,
) {
    onIntent(Stream2Intent.VideoSingleTap(tapX, tapY, viewportWidth, viewportHeight))
}

private fun onTrinocularTransformGesture(
    onIntent: (Stream2Intent) -> Unit,
    zoomChange: Float,
    panX: Float,
    panY: Float,
    viewportWidth: Int,
    viewportHeight: Int,
) {
    // The trinocular transform is sent without any linkage box size, unlike the single-view
    // gesture intents.
    onIntent(Stream2Intent.TrinocularTransformGesture(zoomChange, panX, panY, viewportWidth, viewportHeight))
}

private fun onCloudSwipeDownloadClick(onSetVideoDefinition: (Stream2Intent) -> Unit, number: Long) {
    onSetVideoDefinition(Stream2Intent.CloudSwipeDownloadClick(number))
}

/**
 * Read and write the measured toolbar bottom that streamContentLayout keeps in
 * linkageScrollStateIfChanged.
 */
private fun readStateFloat(state: MutableState<Float>): Float {
    return state.value
}

private fun writeStateFloat(state: MutableState<Float>, value: Float) {
    state.value = value
}

/**
 * Preset panel that always passes visible = true and also passes the zoom steps and the fake-ruler
 * flag. imageLoader may be null here.
 */
@Composable
fun ActionPanelPresetPanel(
    state: StreamUiState,
    imageLoader: ImageLoader? = null,
    onIntent: (Stream2Intent) -> Unit,
) {
    PresetControlPanel(
        visible = true,
        tid = state.tid,
        items = state.presetItems,
        isEditMode = state.isPresetEditMode,
        isPtzZoomSupported = state.isZoom,
        showZoomRuler = state.isZoomRulerVisible,
        zoomLevel = state.zoomRulerCurPos,
        zoomMax = state.zoomVersion,
        isZoomEnabled = state.zoomRulerIndicatorVisible,
        zoomSteps = state.zoomRulerDisplayValues,
        zoomFlag = state.isZoomRulerFake,
        presetImageLoader = imageLoader,
        onIntent = onIntent,
    )
}

/**
 * PTZ tab: direction pad, zoom, tracking and preset entry. ActionPanel passes its showPtzTab as
 * isGuideMode.
 */
@Composable
fun ActionPanelPtz(
    state: StreamUiState,
    isGuideMode: Boolean = false,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    // The preset entry is hidden in guide mode.
    PtzControlPanel(
        showDirection = state.isPtzPanelVisible,
        enabled = state.isPtzControlAuthorized,
        zoomSupported = state.isZoom,
        showPresetEntry = !isGuideMode && state.isPresetEntryVisible,
        trackingEnabled = state.isPersonTrack,
        trackingSupported = state.isTrackVisible,
        isGuideMode = isGuideMode,
        onGuideTargetBounds = onGuideTargetBounds,
        onIntent = onIntent,
    )
}

/**
 * SD tab. isGuideMode is forwarded as canUseChokidarLinkage, the flag that lets
 * ActionPanelPlayback show the AOV event selector.
 */
@Composable
fun ActionPanelSdCard(
    state: StreamUiState,
    isGuideMode: Boolean,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    ActionPanelPlayback(state, PlaybackTab.SD, isGuideMode, onGuideTargetBounds, onIntent)
}

/**
 * Four-step sensitivity slider with a title and a hint. The second and last labels become near and
 * far when useDistanceLabels is set. Example: a stored level of 7 is shown as step 3 and -1 as
 * step 0. The hint below uses its own fixed labels for the same index.
 */
@Composable
private fun ShortcutPirSliderRow(
    title: Int,
    level: Int,
    useDistanceLabels: Boolean,
    highlightColor: Int,
    onLevelChange: (Int) -> Unit,
) {
    val labels = listOf(
        R.string.off,
        if (useDistanceLabels) R.string.near else R.string.low,
        R.string.middle,
        if (useDistanceLabels) R.string.far else R.string.high,
    )
    // Clamp the stored level to the available labels
    val index = level.coerceIn(0, labels.lastIndex)
    Column(modifier = Modifier.fillMaxWidth()) {
        legacySeekBarTitleRow(titleRes = title, topPadding = 14.dp)
        LegacySeekBarRow(
            index,
            0..labels.lastIndex,
            labels,
            true,
            highlightColor,
            0.dp,
            onLevelChange,
        )
        SettingLevelHint(index)
    }
}

/**
 * Scrollable column of shortcut rows on a white background; with no items it is an empty padded
 * column.
 */
@Composable
fun ActionPanelShortcuts(
    state: StreamUiState,
    onIntent: (Stream2Intent) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(start = 10.dp, top = 10.dp, end = 10.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // Each row draws one shortcut item with its own value.
        for (item in state.shortcuts.items) {
            ShortcutItemRow(
                item,
                onIntent,
            )
        }
    }
}

/**
 * Sizes the canvas for a single-view player and hands it to PlayerContainer. Trinocular and
 * binocular states are first forced to 0.5925926 and 0.8888889, so the canvas uses those ratios
 * whatever the state holds. The canvas size comes from computeContentGeometry on the box
 * constraints. When the portrait binocular picture overflows, it is aligned to the top and shifted
 * down by the pan offset.
 */
@Composable
private fun CenteredPlayerContainerLayout(
    state: StreamUiState,
    isPlaying: Boolean,
    allowAutoZoom: Boolean,
    portraitQuaternPanOffsetDp: Dp,
    player: Any?,
    playerEnabled: Boolean,
    onZoomSlider: (Int, Int) -> Unit,
    renderGLMaskView: (Float, Float, Float, Int, Int) -> Unit,
    renderVideoContent: (Float, Float, Int, Int) -> Unit,
    renderDetectionGraphic: (Float, Float, Int, Int) -> Unit,
    screenCoordinator: BoxWithConstraintsScope
) {
    // Force the aspect ratio that the trinocular and binocular layouts need
    val syncedState = when {
        state.isTrinocular && state.playerAspectRatio != 0.5925926f ->
            state.copy(playerAspectRatio = 0.5925926f)
        state.isBinocular && state.playerAspectRatio != 0.8888889f ->
            state.copy(playerAspectRatio = 0.8888889f)
        else -> state
    }
    val targetAspectRatio = syncedState.playerAspectRatio
    
    // Get max width and height constraints
    val maxWidth = screenCoordinator.maxWidth
    val maxHeight = screenCoordinator.maxHeight
    
    // Set when the canvas overflows the available height; only computed for non-empty constraints
    var canvasOverflowsHeight = false

    // Calculate canvas size using aspect ratio
    val (canvasWidth, canvasHeight) = if (maxWidth > 0.dp && maxHeight > 0.dp) {
        // Use density instance from Compose context
        val density = LocalDensity.current

        // Both geometry helpers work in px, so the constraints and the pan offset are converted
        // with the current density.
        val maxWidthPx = with(density) { maxWidth.toPx() }
        val maxHeightPx = with(density) { maxHeight.toPx() }
        val panOffsetPx = with(density) { portraitQuaternPanOffsetDp.toPx() }

        // isPlaying here is forceCenter from CenteredPlayerContainer and is used as
        // cropToFillViewport; allowAutoZoom is that container's alignTop flag.
        canvasOverflowsHeight = isPortraitBinocularOverflow(
            isPortrait = state.isPortrait,
            isBinocular = state.isBinocular,
            cropToFillViewport = isPlaying,
            viewportWidth = maxWidthPx,
            viewportHeight = maxHeightPx,
            playerAspectRatio = targetAspectRatio,
            minimumVisibleTop = panOffsetPx
        )

        val geometry = computeContentGeometry(
            viewportWidth = maxWidthPx,
            viewportHeight = maxHeightPx,
            playerAspectRatio = targetAspectRatio,
            cropToFillViewport = isPlaying,
            alignFromTop = allowAutoZoom || canvasOverflowsHeight,
            preserveWidthWhenHeightOverflows = canvasOverflowsHeight
        )

        // The px geometry is converted back to dp for requiredWidth and requiredHeight.
        with(density) { geometry.width.toDp() } to
            with(density) { geometry.height.toDp() }
    } else {
        // With a zero width or height the canvas takes the constraints unchanged, and
        // canvasOverflowsHeight stays false.
        maxWidth to maxHeight
    }

    // Apply vertical offset and top alignment only when the canvas overflows the height
    val topPadding = if (canvasOverflowsHeight) portraitQuaternPanOffsetDp else 0.dp
    val boxAlignment = if (canvasOverflowsHeight) Alignment.TopCenter else Alignment.Center

    // The outer modifier fills the box. The inner one uses requiredWidth and requiredHeight, so
    // the canvas keeps its computed size even when that is larger than the constraints, with a
    // black background behind the video.
    PlayerContainer(
        Modifier.fillMaxSize(),
        Modifier
            .then(if (canvasOverflowsHeight) Modifier.offset(y = topPadding) else Modifier)
            .requiredWidth(canvasWidth)
            .requiredHeight(canvasHeight)
            .background(Color.Black),
        boxAlignment,
        syncedState,
        player,
        isPlaying,
        playerEnabled,
        onZoomSlider,
        renderGLMaskView,
        renderVideoContent,
        renderDetectionGraphic,
    )
}

/**
 * Two-choice shortcut row, on and off by default. isOn true selects the first button, false the
 * second, and null neither. The trailing weighted spacer makes three equal cells, the same grid as
 * ShortcutPushRow, so buttons line up across rows.
 */
@Composable
private fun ShortcutSegmentRow(
    title: String,
    isOn: Boolean?,
    modeALabel: String = stringResource(R.string.on),
    modeBLabel: String = stringResource(R.string.off),
    modeAActiveColor: Int? = null,
    modeBActiveColor: Int? = null,
    onChanged: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier
                .weight(0.23f)
                .padding(end = 10.dp),
            color = AppColors.darkSurface,
            fontSize = 13.sp,
            textAlign = TextAlign.End
        )
        Row(
            modifier = Modifier.weight(0.77f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            ShortcutSegmentButton(
                modeALabel,
                isOn == true,
                modeAActiveColor,
                Modifier.weight(1f),
            ) { onChanged(true) }
            ShortcutSegmentButton(
                modeBLabel,
                isOn == false,
                modeBActiveColor,
                Modifier.weight(1f),
            ) { onChanged(false) }
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Sends BackClick from the landscape back arrow.
 */
private fun onBackClick(onEvent: (Stream2Intent) -> Unit) {
    onEvent(Stream2Intent.BackClick)
}

private fun onSliderValueChanged(
    value: Int,
    onValueChange: (Int) -> Unit,
    state: MutableState<Float>
) {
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

/**
 * Fullscreen landscape layer over the video: the linkage thumbnail and snapshot preview on the
 * left, the loading, warning and countdown overlays, the back-to-live and back buttons, playback
 * or live controls, the recording badge and the manual calibration bar. The parameters arrive by
 * position from streamContentLayout: selectedTrinocularLens is the lens index, rightInset and
 * bottomInset are the screen size in px, and the four linkage callbacks are drag, fling,
 * touch-blocked and single tap.
 */
@Composable
private fun LandscapeLayout(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    selectedTrinocularLens: Int?,
    onLensEvent: (Int) -> Unit,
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
    // A loading playback source hides back-to-live, stops the playback and live controls, and
    // takes the place of the generic loading overlay.
    val isPlaybackLoading = state.playbackLoading.hasSource
    // A running auto-calibration countdown hides the snapshot, record, speak, zoom and rocker
    // controls of the live overlay.
    val isFullscreenCalibrationControlsHidden = state.ptzAutoCalibrationRemainingSeconds != null

    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        NoVideoOverlay(
            visible = state.isNoVideoVisible,
            modifier = Modifier
                .fillMaxSize()
        )
        // The linkage view accepts gestures only for a splicing device with person tracking on.
        // scaleEnabled is isLinkageVisible, which is always true inside this branch.
        if (state.isLinkageVisible) {
            val linkageEnabled = state.isSplicing && state.isUserDataPersonTrack
            LinkageView(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .systemBarsPadding()
                    .padding(start = 11.dp),
                scaleEnabled = state.isLinkageVisible,
                enabled = linkageEnabled,
                bitmap = state.linkageBitmap,
                ratioX = state.linkageScaleX,
                ratioY = state.linkageScaleY,
                scale = state.playerScale,
                sourceWidth = rightInset,
                sourceHeight = bottomInset,
                scrollX = state.linkageScrollX,
                scrollY = state.linkageScrollY,
                onDrag = onLinkageDrag,
                onFling = onLinkageFling,
                onAction = onLinkageDoubleTap,
                onTap = onLinkageSingleTap
            )
        }
        SnapshotPreviewOverlay(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .systemBarsPadding()
                .padding(start = 11.dp),
            visible = state.isSnapshotPreviewVisible,
            bitmap = state.snapshotPreviewBitmap,
            selected = state.playerMode == PlayerMode.LIVE,
        )
        val isLoadingActive =
            state.isLoading && !isPlaybackLoading && !state.livePlayback.isPlaying
        LoadingOverlay(
            visible = isLoadingActive,
            title = state.loadingTitle,
            progress = state.loadingProgress,
            message = state.loadingState
        )
        val ptzAutoCalibrationRemainingSeconds = state.ptzAutoCalibrationRemainingSeconds
        WarnTipsOverlay(
            showOverlay = state.isWarnVisible,
            message = state.warnMessage,
            showOfflineHelp = state.isOfflineHelpVisible,
            onIntent = onStreamEvent
        )
        // The countdown panel fills the screen above the warning overlay and draws nothing when
        // the countdown is null.
        PtzAutoCalibrationPanel(
            modifier = Modifier.fillMaxSize(),
            remainingSeconds = ptzAutoCalibrationRemainingSeconds,
        )
        if (state.isBackToLiveVisible && !isPlaybackLoading && !state.isWarnVisible) {
            BackToLiveButton(
                modifier = Modifier
                    .systemBarsPadding()
                    .padding(start = 44.dp, top = 16.dp),
                showBackground = true,
                onIntent = onStreamEvent
            )
        }
        // Live trinocular gets no back arrow from this layout; every other case gets it at the top
        // start, under the system bars.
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
        // The landscape playback controls also receive the recording time. showRecord has the same
        // meaning as in portrait, here with explicit parentheses.
        when (state.playerMode) {
            PlayerMode.SD_PLAYBACK,
            PlayerMode.CLOUD_PLAYBACK -> {
                PlaybackControls(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .navigationBarsPadding(),
                    isPlaying = state.isPlayControlVisible && !isPlaybackLoading && !state.isWarnVisible,
                    isFullscreen = true,
                    isPaused = !state.isPlaying,
                    currentPosition = state.currentPosition,
                    duration = state.duration,
                    progress = state.progress,
                    isMuted = state.isMuted,
                    showSnapshot = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                    canEnterFullscreen = state.playerMode != PlayerMode.CLOUD_PLAYBACK,
                    isRecording = state.isRecording,
                    liveRecordingDuration = state.recordingTime,
                    showRecord = state.playerMode != PlayerMode.SD_PLAYBACK || (!state.isAovDevice && !state.isTrinocular),
                    onSeekChange = { invokeIntCallback(onPlaybackIndexChanged, it) },
                    onSeekStart = { invokeUnitCallback(onPlaybackAction) },
                    onSeekStop = { invokeIntCallback(onSeekStop, it) },
                    onIntent = onStreamEvent
                )
            }

            PlayerMode.LIVE -> {
                // Trinocular live playback with a lens index uses TrinocularLandscapeRedesign,
                // which receives the landscape scroll state. Otherwise the generic landscape live
                // controls are used, with the talk and AP flags fixed to false.
                if (state.isTrinocular && selectedTrinocularLens != null) {
                    TrinocularLandscapeRedesign(
                        modifier = Modifier
                            .fillMaxSize()
                            .systemBarsPadding(),
                        state = state,
                        lensIndex = selectedTrinocularLens,
                        definitionIconType = definitionIconType,
                        hideLiveControls = isPlaybackLoading,
                        landscapeScrollState = scrollState,
                        visibleCount = lensIndex,
                        onLensSelected = onLensEvent,
                        onIntent = onStreamEvent
                    )
                } else {
                    // isRockerVisible needs the shake feature and PTZ authorisation, rather than
                    // the isShakeVisible flag the portrait rocker uses.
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
                        zoomRulerIndicatorVisible = state.zoomRulerIndicatorVisible,
                        zoomRulerDisplayValues = state.zoomRulerDisplayValues,
                        zoomRulerIsFake = state.isZoomRulerFake,
                        onIntent = onStreamEvent
                    )
                }
            }

            PlayerMode.IDLE -> {}
        }
        // The standalone recording badge needs recording plus a case in which the controls are
        // hidden. Playback hides the badge while its controls are visible and nothing loads. Live
        // hides it while the fullscreen controls are visible outside loading and calibration. Idle
        // never hides it.
        RecordingStatusOverlay(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 40.dp),
            visible = state.isRecording && !when (state.playerMode) {
                PlayerMode.SD_PLAYBACK,
                PlayerMode.CLOUD_PLAYBACK -> state.isPlayControlVisible && !isPlaybackLoading
                PlayerMode.LIVE -> state.isFullscreenControlsVisible && !isPlaybackLoading && !state.isPtzCalibrationActive
                PlayerMode.IDLE -> false
            },
            time = state.recordingTime
        )
        ptzCalibrationActionBar(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(bottom = 18.dp),
            visible = state.isPtzCalibrationActive,
            isConfirmChecked = state.isPtzCalibrationConfirmChecked,
            isFinishEnabled = state.isPtzCalibrationFinishEnabled,
            onIntent = onStreamEvent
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

private fun <T> updateStateValue(state: MutableState<T>, value: T) {
    writeStateValue(state, value)
}

/**
 * Expanded action panel: a tab bar and the content for the selected tab, with the preset panel
 * sliding over the content, plus the preset editor and delete dialogs. The PTZ tab is offered when
 * showPtzTab is set, when shake is visible outside playback, or when the PTZ panel is visible.
 */
@Composable
fun ActionPanel(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    showLiveTab: Boolean = state.isActionPanelOpen,
    showPlaybackTab: Boolean,
    showPtzTab: Boolean = false,
    onGuideTargetPositioned: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    val density = LocalDensity.current
    // One preset image loader is remembered per panel and shared by the sliding preset panel and
    // the editor preview.
    val presetImageLoader = rememberPresetImageLoader()
    val navBarHeight = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.primaryContainer)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        // The column is at most actionPanelExpandedHeight tall, bottom-aligned and lifted by the
        // navigation inset. At the full host height of 340dp plus the inset, the lifted column
        // exactly fills the space above the navigation bar, and clipToBounds keeps anything lifted
        // past the box top from drawing over the video.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(actionPanelExpandedHeight)
                .align(Alignment.BottomCenter)
                .offset(y = -navBarHeight)
        ) {
            // 1. Tab 导航栏
            ActionPanelTabBar(
                batteryPercent = state.batteryPercent,
                batteryState = state.batteryStat,
                showBattery = state.isBatteryEntryVisible,
                signalLevel = state.signalDbm,
                is4g = state.is4G,
                showDetailed = showLiveTab,
                tab = state.actionPanelTab,
                showShortcuts = state.isShortcutsVisible,
                showSd = state.isSdVisible,
                showCloud = state.isCloudVisible,
                showPtz = showPtzTab || (state.isShakeVisible && !state.playerMode.isPlayback) || state.isPtzPanelVisible,
                showLabel = state.isTrinocular,
                onBounds = onGuideTargetPositioned,
                onIntent = onIntent
            )

            // 2. 内容区
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Tab content follows actionPanelTab. showPlaybackTab reaches ActionPanelPlayback
                // as canUseChokidarLinkage, and showPtzTab reaches ActionPanelPtz as isGuideMode.
                when (state.actionPanelTab) {
                    ActionPanelTab.PTZ -> {
                        ActionPanelPtz(
                            state,
                            showPtzTab,
                            onGuideTargetPositioned,
                            onIntent
                        )
                    }

                    ActionPanelTab.CLOUD_PLAYBACK -> {
                        ActionPanelCloudPlayback(
                            state,
                            showPlaybackTab,
                            onGuideTargetPositioned,
                            onIntent
                        )
                    }

                    ActionPanelTab.SD_CARD -> ActionPanelSdCard(
                        state,
                        showPlaybackTab,
                        onGuideTargetPositioned,
                        onIntent
                    )

                    ActionPanelTab.SHORTCUTS -> ActionPanelShortcuts(
                        state,
                        onIntent
                    )
                }
                // 预置点控制面板，从底部滑入
                androidx.compose.animation.AnimatedVisibility(
                    visible = state.isPresetPanelVisible && state.isPresetEntryVisible,
                    enter = slideInVertically(
                        animationSpec = tween(300, 0, FastOutSlowInEasing),
                        initialOffsetY = { it },
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(300, 0, FastOutSlowInEasing),
                        targetOffsetY = { it },
                    ),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The preset overlay needs both isPresetPanelVisible and the preset entry. It
                    // moves by its full height over 300ms and is drawn above the tab content.
                    PresetPanelContent(
                        state = state,
                        imageLoader = presetImageLoader,
                        onIntent = onIntent,
                    )
                }
            }
        }
        // Preset editor dialog 预置点编辑对话框
        val editorPreview = state.presetEditorPreviewBitmap
        // The preview is the fresh bitmap when one exists. Otherwise a create editor has no
        // preview, and an edit editor shows the stored image of the preset at presetEditorIndex,
        // unless that index is out of range or the preset is a default one.
        PresetEditorDialog(
            visible = state.isPresetEditorVisible,
            index = state.presetEditorPos,
            name = state.presetEditorName,
            title = if (state.presetEditorMode == PresetEditMode.CREATE) {
                stringResource(R.string.ui_add_preset)
            } else {
                stringResource(R.string.ui_edit_preset)
            },
            onNameChange = { name -> onPresetNameChanged(onIntent, name) },
            preview = when {
                editorPreview != null -> {
                    { BitmapImage(bitmap = editorPreview) }
                }

                state.presetEditorMode == PresetEditMode.CREATE -> null
                else -> state.presetItems.getOrNull(state.presetEditorIndex)
                    ?.takeUnless { it.isDefault }
                    ?.let { item -> { presetImage(item = item, tid = state.tid, imageLoader = presetImageLoader) } }
            },
            readOnly = state.isPresetOperationLoading,
            onIntent = onIntent,
        )
        // An out-of-range delete index gives an empty name.
        PresetDeleteDialog(
            visible = state.isPresetDeleteDialogVisible,
            presetName = state.presetItems.getOrNull(state.presetDeleteIndex)?.name.orEmpty(),
            readOnly = state.isPresetOperationLoading,
            onIntent = onIntent,
        )
    }

}

// Heights of the layout parts that have no measured size: the expanded action panel, the trinocular
// toolbar (status bar plus app bar), and the video strip under an open trinocular panel.
private val actionPanelExpandedHeight = 340.dp

/**
 * The trinocular top inset equals the trinocular toolbar height, for example 24dp + appBarHeight.
 */
private fun trinocularToolbarHeight(statusBarHeight: Dp): Dp = statusBarHeight + appBarHeight

private fun trinocularTopInset(statusBarHeight: Dp): Dp = trinocularToolbarHeight(statusBarHeight)

private fun trinocularBottomHeight(): Dp = 280.dp

/**
 * Names the step under the sensitivity slider: off, low, middle or high.
 */
@Composable
private fun SettingLevelHint(level: Int) {
    val labels = listOf(R.string.off, R.string.low, R.string.middle, R.string.high)
    Text(
        text = stringResource(labels[level.coerceIn(0, labels.lastIndex)]),
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp, bottom = 14.dp),
        color = AppColors.darkSurface,
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * One quick-setting row; each kind of item writes its own property through a shortcut intent.
 */
@Composable
private fun ShortcutItemRow(
    item: ShortcutItemUi,
    onIntent: (Stream2Intent) -> Unit,
) {
    // A push tap writes the inverse of that option's current value, so null is written as true.
    // Volume and PIR levels default to 0 when unknown. Anti-flicker selects the first button for
    // 50 and the second for any other known value, so both 60 and 100 show 60Hz; a write always
    // sends 50 or 60.
    when (item) {
        is ShortcutItemUi.Toggle -> ShortcutSegmentRow(
            title = stringResource(item.labelRes),
            isOn = item.value,
        ) { on -> onIntent(Stream2Intent.WriteShortcutToggle(item.path, on)) }
        is ShortcutItemUi.PushToggle -> ShortcutPushRow(item) { option ->
            onIntent(Stream2Intent.WriteShortcutToggle(option.path, option.value != true))
        }
        is ShortcutItemUi.VolumeSlider -> ShortcutSliderRow(
            label = stringResource(R.string.setting_volume),
            value = item.value ?: 0,
            step = 1,
        ) { value -> onIntent(Stream2Intent.WriteTalkVolume(value)) }
        is ShortcutItemUi.PirSlider -> ShortcutPirSliderRow(
            title = item.labelRes,
            level = item.value ?: 0,
            useDistanceLabels = item.usesDistanceLabels,
            highlightColor = 0,
        ) { level -> onIntent(Stream2Intent.WritePirSensit(level)) }
        is ShortcutItemUi.AntiFlicker -> ShortcutSegmentRow(
            title = stringResource(R.string.setting_anti_flicker),
            isOn = item.value?.let { it == 50 },
            modeALabel = "50Hz",
            modeBLabel = "60Hz",
        ) { is50Hz -> onIntent(Stream2Intent.WriteShortcutInt(DevicePropertyPath.AntiFlicker, if (is50Hz) 50 else 60)) }
    }
}

/**
 * Manual PTZ calibration bar: the confirm check and the finish button.
 */
@Composable
private fun ptzCalibrationActionBar(
    visible: Boolean,
    isConfirmChecked: Boolean,
    isFinishEnabled: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    if (!visible) return
    Row(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(22.dp))
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The check prefix is one of two glyphs chosen by isConfirmChecked. Tapping the text sends
        // PtzCalibrationConfirmClick.
        Text(
            text = (if (isConfirmChecked) "\u2611 " else "\u2610 ") + stringResource(R.string.ui_ptz_calibration),
            modifier = Modifier.clickable { onIntent(Stream2Intent.PtzCalibrationConfirmClick) },
            color = AppColors.darkSurface,
            fontSize = 14.sp,
        )
        // Finish is gray and ignores taps until isFinishEnabled.
        Text(
            text = stringResource(R.string.finish),
            modifier = Modifier
                .background(if (isFinishEnabled) AppColors.blueAccent else AppColors.gray300, RoundedCornerShape(16.dp))
                .clickable(enabled = isFinishEnabled) { onIntent(Stream2Intent.PtzCalibrationFinishClick) }
                .padding(horizontal = 14.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 14.sp,
        )
    }
}

/**
 * Portrait trinocular chrome: the toolbar on top and the live controls under the video.
 */
@Composable
private fun TrinocularPortraitChrome(
    state: TrinocularPortraitChromeUiState,
    trinocularIndex: Int,
    scrollState: ScrollState?,
    offset: Dp,
    playbackLoading: PlaybackLoadingUiState,
    definitionIconType: DefinitionIconType,
    playbackUnavailableVisible: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Everything except the title hides while playback is unavailable or a playback source is
    // loading.
    val chromeHidden = playbackUnavailableVisible || playbackLoading.hasSource
    Box(modifier = modifier) {
        StreamToolbar(
            modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding(),
            title = state.title,
            whiteStyle = true,
            ptzVisible = !chromeHidden && state.isPtzCalibrationVisible,
            whiteLightVisible = !chromeHidden && state.isWhiteLightControlSupported,
            whiteLightOn = state.isTrinocularWhiteLightOn,
            whiteLightEnabled = !state.isTrinocularWhiteLightPending,
            slAlarmVisible = !chromeHidden && state.isSlAlarmVisible,
            slAlarmOn = state.isSlAlarmRinging,
            settingsVisible = !chromeHidden && state.isAllSettingVisible,
            onIntent = onIntent,
        )
        if (state.isLiveMode) {
            // The controls are lifted by offset, the animated height of the strip under the
            // trinocular view: 12 + 280 = 292dp when the strip is fully open.
            LiveControls(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(end = 12.dp, bottom = 12.dp + offset),
                isPlaying = !chromeHidden && !state.isPtzCalibrationActive &&
                    state.ptzAutoCalibrationRemainingSeconds == null,
                isFullscreen = false,
                showRocker = state.isShakeVisible && !state.isActionPanelOpen,
                isDefinitionControlEnabled = state.isDefinitionVisible,
                currentDefinitionResId = definitionIconType.getIconRes(),
                isMuted = state.isMuted,
                onIntent = onIntent,
            )
        }
    }
}

/**
 * The trinocular video: the player split into its three lenses, with pinch, pan and tap on the
 * selected lens, and the optional content under it.
 */
@Composable
private fun trinocularContent(
    player: Any?,
    linkageViewport: Bitmap?,
    isPortrait: Boolean,
    topInsetDp: Dp,
    playerAspectRatio: Float,
    activeTransform: Int?,
    transform: TrinocularLensTransform,
    onTransformChanged: (Float, Float, Float, Int, Int) -> Unit,
    onMonocularSingleTap: (Float, Float, Int, Int) -> Unit,
    trinocularBottomPanelListState: ScrollState?,
    rightPanelScrollListState: ScrollState,
    onActionPanelSizeChanged: (Int) -> Unit,
    onSingleTap: ((Int) -> Unit)?,
    disableActionPanelTouch: Boolean,
    isLiveMode: Boolean,
    bottomPanelContent: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // A null lens index is treated as lens 0, both for rendering and for tap reports.
    val lens = activeTransform ?: 0
    Column(modifier = modifier.padding(top = topInsetDp)) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color.Black)
                .pointerInput(isLiveMode) {
                    // The gesture block restarts when isLiveMode changes. Outside live mode it
                    // returns at once, so pinch and pan are not detected.
                    if (!isLiveMode) return@pointerInput
                    detectTransformGestures { _, pan, zoom, _ ->
                        onTransformChanged(zoom, pan.x, pan.y, size.width, size.height)
                    }
                }
                .pointerInput(lens, onSingleTap) {
                    // Each tap reports its point and the box size in px, then passes the current
                    // lens to onSingleTap when one is given. The block restarts when the lens or
                    // the callback changes, so a tap never reports an old lens.
                    detectTapGestures { offset ->
                        onMonocularSingleTap(offset.x, offset.y, size.width, size.height)
                        onSingleTap?.invoke(lens)
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The player is drawn only when it is an Android View. The host view is created once
            // in factory, and update pushes the view, orientation, lens and transform whenever it
            // runs.
            val playerView = player as? View
            if (playerView != null) {
                AndroidView(
                    factory = { context -> TrinocularSplitRenderHost(context) },
                    update = { host ->
                        host.setRenderState(playerView, isPortrait, 8, lens, transform)
                    },
                    modifier = Modifier.fillMaxWidth().aspectRatio(playerAspectRatio),
                )
            }
        }
        // The bottom content reports its measured height in px through onActionPanelSizeChanged,
        // which streamContentLayout stores for the landscape layout.
        if (bottomPanelContent != null) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { onActionPanelSizeChanged(it.size.height) }
                    .then(if (disableActionPanelTouch) Modifier.pointerInput(Unit) {} else Modifier),
            ) {
                bottomPanelContent()
            }
        }
    }
}

/**
 * The lens row under the portrait trinocular video: tapping a lens selects it.
 */
@Composable
private fun buildTrinocularContent(
    state: StreamUiState,
    videoTopInset: Dp,
    selectedLens: Int?,
    transform: TrinocularLensTransform,
    onLensSelected: (Int) -> Unit,
    onIntent: (Stream2Intent) -> Unit,
    scrollState: ScrollState?,
) {
    // Three equal cells. The highlighted one is selectedLens, or state.selectedTrinocularLens when
    // selectedLens is null.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Clicking cell i calls onLensSelected(i) and then sends TrinocularLensSelected(i). The
        // text is 1-based, so cell 0 reads 1.
        repeat(3) { index ->
            val selected = index == (selectedLens ?: state.selectedTrinocularLens)
            Text(
                text = "${index + 1}",
                modifier = Modifier
                    .weight(1f)
                    .background(if (selected) AppColors.blueAccent else Color.White, RoundedCornerShape(6.dp))
                    .clickable {
                        onLensSelected(index)
                        onIntent(Stream2Intent.TrinocularLensSelected(index))
                    }
                    .padding(vertical = 8.dp),
                color = if (selected) Color.White else AppColors.darkSurface,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Landscape (fullscreen) live controls: lives and bitrate on top, definition, mute, snapshot,
 * record, speak and zoom on the right, the rocker on the left, and the zoom ruler when open.
 */
@Composable
private fun LandscapeLiveControls(
    modifier: Modifier = Modifier,
    isVisible: Boolean,
    isApOnline: Boolean,
    fullscreenLivesText: String,
    fullscreenKbText: String,
    isFullscreenVisible: Boolean,
    isFullscreenMuteVisible: Boolean,
    isFullscreenMuted: Boolean,
    isFullscreenSignalVisible: Boolean,
    fullscreenSignalRes: Int?,
    isFullscreenTalkVisible: Boolean,
    isDefinitionVisible: Boolean,
    definitionIconRes: Int,
    isFullscreenSnapVisible: Boolean,
    isFullscreenRecordVisible: Boolean,
    isRecording: Boolean,
    recordingTime: String,
    isFullscreenSpeakVisible: Boolean,
    isSpeaking: Boolean,
    isFullscreenZoomVisible: Boolean,
    isFullscreenZoomEntryVisible: Boolean,
    isFullscreenZoomButtonsVisible: Boolean,
    isZoomRulerExpanded: Boolean,
    isRockerVisible: Boolean,
    isFullscreenRockerExpanded: Boolean,
    panZoomLockVersion: Int,
    zoomRulerCurPos: Int,
    zoomRulerIndicatorVisible: Boolean,
    zoomRulerDisplayValues: List<Int>?,
    zoomRulerIsFake: Boolean,
    onIntent: (Stream2Intent) -> Unit,
) {
    // Nothing is drawn while the controls are hidden, including the zoom ruler and the rocker.
    if (!isVisible) return
    Box(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (fullscreenLivesText.isNotEmpty()) {
                Text(
                    text = fullscreenLivesText,
                    modifier = Modifier
                        .background(AppColors.badgeBackground, RoundedCornerShape(16.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
            if (fullscreenKbText.isNotEmpty()) {
                Text(
                    text = fullscreenKbText,
                    modifier = Modifier
                        .background(AppColors.badgeBackground, RoundedCornerShape(16.dp))
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = Color.White,
                    fontSize = 12.sp,
                )
            }
            // The signal icon needs both its visibility flag and a non-null resource.
            if (isFullscreenSignalVisible && fullscreenSignalRes != null) {
                Image(
                    painter = painterResource(fullscreenSignalRes),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
        Column(
            modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (isDefinitionVisible) {
                LandscapeControlIcon(definitionIconRes, stringResource(R.string.ui_fullscreen_definition)) {
                    onIntent(Stream2Intent.FullscreenDefinitionClick)
                }
            }
            if (isFullscreenMuteVisible) {
                LandscapeControlIcon(
                    if (isFullscreenMuted) R.mipmap.mip_stream_full_mute_off else R.mipmap.mip_stream_full_mute_on,
                    stringResource(R.string.ui_mute),
                ) { onIntent(Stream2Intent.ToggleMuteClick) }
            }
            if (isFullscreenSnapVisible) {
                LandscapeControlIcon(R.mipmap.mip_snap_white, stringResource(R.string.ui_snapshot)) {
                    onIntent(Stream2Intent.FullscreenSnapClick)
                }
            }
            if (isFullscreenRecordVisible) {
                LandscapeControlIcon(
                    if (isRecording) R.mipmap.mip_stream_record_on else R.mipmap.mip_record_off_white,
                    stringResource(R.string.ui_record),
                ) { onIntent(Stream2Intent.FullscreenRecordClick) }
            }
            if (isFullscreenSpeakVisible || isFullscreenTalkVisible) {
                LandscapeControlIcon(
                    if (isSpeaking) R.mipmap.mip_stream_full_speak_on else R.mipmap.mip_stream_full_speak_off,
                    stringResource(R.string.ui_fullscreen_speak),
                ) { onIntent(Stream2Intent.FullscreenSpeakClick) }
            }
            // The zoom entry and the zoom buttons both also require isFullscreenZoomVisible. The
            // buttons send ZoomControlClick with +1 and -1.
            if (isFullscreenZoomVisible && isFullscreenZoomEntryVisible) {
                LandscapeControlIcon(R.mipmap.mip_zoom_anim_full, stringResource(R.string.ui_zoom_in)) {
                    onIntent(Stream2Intent.ZoomRulerToggleClick)
                }
            }
            if (isFullscreenZoomVisible && isFullscreenZoomButtonsVisible) {
                LandscapeControlIcon(R.mipmap.mip_zoom_in, stringResource(R.string.ui_zoom_in)) {
                    onIntent(Stream2Intent.ZoomControlClick(1))
                }
                LandscapeControlIcon(R.mipmap.mip_zoom_out, stringResource(R.string.ui_zoom_out)) {
                    onIntent(Stream2Intent.ZoomControlClick(-1))
                }
            }
        }
        // When expanded, the 140dp rocker sits 24dp from the bottom and its close icon sits at
        // 172dp, which is 24 + 140 + 8, leaving an 8dp gap. When collapsed, a single icon opens
        // it.
        if (isRockerVisible) {
            if (isFullscreenRockerExpanded) {
                LiveRockerPad(
                    modifier = Modifier.align(Alignment.BottomStart).padding(start = 24.dp, bottom = 24.dp).size(140.dp),
                    onIntent = onIntent,
                )
                LandscapeControlIcon(
                    R.mipmap.mip_close,
                    stringResource(R.string.ui_close),
                    Modifier.align(Alignment.BottomStart).padding(start = 24.dp, bottom = 172.dp),
                ) { onIntent(Stream2Intent.FullscreenRockerCloseClick) }
            } else {
                LandscapeControlIcon(
                    R.mipmap.mip_bg_rocker_full,
                    stringResource(R.string.ui_ptz),
                    Modifier.align(Alignment.BottomStart).padding(start = 24.dp, bottom = 24.dp),
                ) { onIntent(Stream2Intent.FullscreenRockerClick) }
            }
        }
        // The landscape zoom ruler has no top padding and needs zoomVersion above 0.
        LiveZoomRulerOverlay(
            modifier = Modifier.fillMaxSize(),
            visible = isFullscreenZoomVisible && isZoomRulerExpanded && panZoomLockVersion > 0,
            topPadding = 0.dp,
            zoomVersion = panZoomLockVersion,
            zoomRulerCurPos = zoomRulerCurPos,
            zoomRulerIndicatorVisible = zoomRulerIndicatorVisible,
            isLandscape = true,
            zoomRulerScaleValues = zoomRulerDisplayValues,
            isZoomRulerFake = zoomRulerIsFake,
            onIntent = onIntent,
        )
    }
}

/**
 * Fixed 36dp icon. The size is applied before clickable, so the tap area is exactly the icon, and
 * any padding from the caller lies outside it.
 */
@Composable
private fun LandscapeControlIcon(
    iconRes: Int,
    contentDescription: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    Image(
        painter = painterResource(iconRes),
        contentDescription = contentDescription,
        modifier = modifier.size(36.dp).clickable(onClick = onClick),
    )
}
