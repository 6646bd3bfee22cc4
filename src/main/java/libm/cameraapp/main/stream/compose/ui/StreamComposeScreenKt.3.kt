package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.data.PlayerMode
import libm.cameraapp.main.stream.domain.DevicePropertyPath

@Composable
private fun CollapsedPlaybackBottomBar(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    guideBoundsCallback: (StreamGuideTarget, Rect) -> Unit,
    onDetailToggleClick: (Boolean) -> Unit,
) {
    // Any mode other than cloud or SD playback, including LIVE, maps to NONE.
    val activePlaybackTab = when (state.playerMode) {
        PlayerMode.CLOUD_PLAYBACK -> PlaybackTab.CLOUD
        PlayerMode.SD_PLAYBACK -> PlaybackTab.SD
        else -> PlaybackTab.NONE
    }

    // The 66dp height matches the 66dp square toggle button at the end, so the button fills the
    // bar vertically.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(66.dp)
            .background(Color.White)
    ) {
        // Leave room for the 66dp toggle button at the end
        val rulerWidth = (maxWidth - 66.dp).coerceAtLeast(0.dp)
        // clipToBounds keeps timeline content that is drawn past the ruler width from painting
        // under the toggle button.
        PlaybackTimelineRuler(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxHeight()
                .width(rulerWidth)
                .clipToBounds(),
            state = state,
            activePlaybackTab = activePlaybackTab,
            guideBoundsCallback = guideBoundsCallback,
            onDetailToggleClick = onDetailToggleClick
        )
        // Reports its window bounds as the action-panel-open guide target each time it is
        // positioned, so the guide follows layout changes.
        Box(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(66.dp)
                .onGloballyPositioned { reportBottomPanelBounds(guideBoundsCallback, it) }
                .clickable { onDetailToggleClick(true) },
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
 * Decides whether a guide target is on screen for the given state; a target that returns false
 * should not have a guide pointed at it. Toolbar and some live controls also hide while the player
 * chrome is hidden.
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
    // Live overlay controls need LIVE mode and a closed action panel, since the open panel takes
    // their place.
    StreamGuideTarget.LIVE_ROCKER -> state.playerMode == PlayerMode.LIVE && !state.isActionPanelOpen && state.isShakeVisible
    // Unlike the toolbar entry, this target does not depend on the chrome being hidden.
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
    // Only the two playback tabs have a timeline; any other tab yields false even with the panel
    // open.
    StreamGuideTarget.PLAYBACK_TIMELINE -> state.isActionPanelOpen && when (state.actionPanelTab) {
        ActionPanelTab.CLOUD_PLAYBACK -> state.isCloudRulerVisible
        ActionPanelTab.SD_CARD -> state.isSdRulerVisible
        else -> false
    }
    // The AOV event view takes precedence: while it shows, the date target is hidden even if date
    // or event content is visible.
    StreamGuideTarget.PLAYBACK_DATE -> state.isActionPanelOpen && !state.isAovEventVisible && (state.isPlaybackDateVisible || state.isPlaybackEventVisible)
    StreamGuideTarget.CLOUD_EDIT -> state.isActionPanelOpen && state.actionPanelTab == ActionPanelTab.CLOUD_PLAYBACK
    StreamGuideTarget.PLAYBACK_ITEM -> state.isActionPanelOpen && when (state.actionPanelTab) {
        ActionPanelTab.CLOUD_PLAYBACK -> state.cloudPlaybackItems.isNotEmpty()
        // SD items on an AOV device do not count as a guide target, even when the list is not
        // empty.
        ActionPanelTab.SD_CARD -> state.sdPlaybackItems.isNotEmpty() && !state.isAovDevice
        else -> false
    }
    // Needs the SD tab, at least one SD item and a device that is not AOV, the same as the SD
    // branch of PLAYBACK_ITEM.
    StreamGuideTarget.SD_DOWNLOAD -> state.isActionPanelOpen && state.actionPanelTab == ActionPanelTab.SD_CARD && state.sdPlaybackItems.isNotEmpty() && !state.isAovDevice
}

@Composable
private fun ShortcutSliderRow(
    label: String,
    value: Int,
    step: Int,
    onValueChange: (Int) -> Unit,
) {
    // Keyed on value and step, so a new value from outside resets the local slider position, while
    // drags in between stay local until the gesture ends.
    var sliderValue by remember(value, step) { mutableStateOf(value.toFloat()) }
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            modifier = Modifier.weight(0.23f).padding(end = 10.dp),
            text = label,
            color = AppColors.instance.darkSurface,
            fontSize = 13.sp,
            textAlign = TextAlign.End,
        )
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
                activeTrackColor = AppColors.instance.blueAccent,
                inactiveTrackColor = Color(0xFFF2F2F3)
            )
        )
        Image(
            modifier = Modifier.weight(0.1f).size(22.dp),
            painter = painterResource(
                when {
                    // Icon tiers follow the live slider position, not the reported value: 0 is
                    // muted, 1..33 low, 34..66 medium, above 66 high.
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
 * Uses window coordinates so the guide overlay can place itself no matter how deeply this button
 * is nested.
 */
private fun reportBottomPanelBounds(
    guideBoundsCallback: (StreamGuideTarget, Rect) -> Unit,
    coordinates: LayoutCoordinates,
) {
    guideBoundsCallback(StreamGuideTarget.BOTTOM_ACTION_PANEL_OPEN, coordinates.boundsInWindow())
}

/**
 * Returns null for any property without a dedicated on/off icon; the caller must handle the
 * no-icon case.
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

/**
 * For the LED and flip options the icon depends on the option's own value (on/off artwork) and on
 * selection (white when selected, black otherwise). The low-power icon depends only on selection.
 */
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
