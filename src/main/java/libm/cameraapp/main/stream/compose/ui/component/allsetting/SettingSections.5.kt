package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.presentation.mapper.SystemSettingPolicy
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.domain.DevicePropertyPath

/**
 * System section matching legacy rows and ordering.
 */
@Composable
fun systemSection(deviceProperty: PropertyDataUiState, map: Map<DevicePropertyPath, Int> = emptyMap(), volumeMax: Int = 0, zoomVisible: Boolean, hasCloudUpload: Boolean, hasUploadToggle: Boolean, upsideDown: Boolean, hideVideoFlip: Boolean, hideLed: Boolean, hideVolume: Boolean, zoomSupported: Boolean, zoomCalibrated: Boolean, rebootMode: Int, zoomTimeoutRaw: Int, onIntent: (Stream2Intent) -> Unit) {
    LegacySettingCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
    ) {
        // The body is a ColumnScope extension so it can be placed inside the card's column scope.
        systemSectionContent(hasCloudUpload, hasUploadToggle, deviceProperty, onIntent, hideVideoFlip, upsideDown, hideLed, hideVolume, map, volumeMax, zoomSupported, zoomCalibrated, zoomVisible, zoomTimeoutRaw, rebootMode)
    }
}

@Composable
internal fun ColumnScope.systemSectionContent(hasCloudUpload: Boolean, hasUploadToggle: Boolean, state: PropertyDataUiState, onIntent: (Stream2Intent) -> Unit, hideVideoFlip: Boolean, upsideDown: Boolean, hideLed: Boolean, hideVolume: Boolean, map: Map<DevicePropertyPath, Int>, volumeMax: Int, zoomSupported: Boolean, zoomCalibrated: Boolean, zoomVisible: Boolean, zoomTimeoutRaw: Int, rebootMode: Int) {
    // The bottom padding of 40.dp leaves space below the last row.
    Column(
        modifier = Modifier.padding(bottom = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The upload row needs both capability flags and a reported csUpload value; while csUpload
        // is null the row is hidden instead of showing a false "off".
        if (hasCloudUpload && hasUploadToggle && state.csUpload != null) {
            legacySystemSwitchRow(
                titleRes = R.string.upload_4g_cloud,
                subtitleRes = R.string.upload_4g_cloud_tips,
                checked = state.csUpload == 1,
                enabled = true,
            ) { writeCsUploadToggle(onIntent, it) }
        }
        if (!hideVideoFlip) {
            legacySystemSwitchRow(
                titleRes = if (upsideDown) R.string.setting_hang_upsise_down else R.string.setting_video_flip,
                subtitleRes = R.string.setting_flip_info,
                checked = state.videoFlip == 1,
                enabled = true,
            ) { writeVideoFlipToggle(onIntent, it) }
        }
        legacySystemSwitchRow(
            titleRes = R.string.setting_anti_flicker,
            subtitleRes = R.string.setting_anti_flicker_info,
            remarkRes = R.string.setting_anti_flicker_remark,
            checked = state.antiFlicker == 60,
            enabled = true,
        ) { writeAntiFlickerInt(onIntent, it) }
        if (!hideLed) {
            legacySystemSwitchRow(
                titleRes = R.string.setting_led,
                subtitleRes = R.string.setting_indicator_info,
                checked = state.ledIndicator == 1,
                enabled = true,
            ) { emitLedIndicatorToggle(onIntent, it) }
        }
        if (!hideVolume) {
            // The live edit in map wins over the stored device value, which wins over 0; the
            // result is clamped to 0..100 before it reaches the seek bar, so an out-of-range
            // device value such as 130 shows as 100.
            val talkVolume = (map[DevicePropertyPath.TalkVolume] ?: state.talkVolume ?: 0)
                .coerceIn(0, 100)
            legacySystemSeekBarRow(
                R.string.setting_volume,
                talkVolume,
                true,
                volumeMax,
            ) { emitTalkVolume(onIntent, it) }
        }
        // Whether the zoom calibration row appears is decided entirely by SystemSettingPolicy from
        // the three zoom flags.
        if (SystemSettingPolicy.isZoomSettingEditable(zoomSupported, zoomCalibrated, zoomVisible)) {
            LegacySystemActionRow(
                titleRes = R.string.zoom_calibration,
                subtitle = stringResource(R.string.zoom_calibration_tips, SystemSettingPolicy.toTimeoutMinutes(zoomTimeoutRaw)),
                enabled = true,
            ) { showZoomCalibrationDialog(onIntent) }
        }
        // The reboot action shows when the device reports devReboot at all, whatever its value, or
        // when rebootMode is 2, so either source alone is enough.
        if (state.devReboot != null || rebootMode == 2) {
            LegacySystemActionRow(
                titleRes = R.string.dev_reboot,
                enabled = true,
            ) { showDevRebootConfirm(onIntent) }
        }
    }
}

private fun setSeekBarValue(state: MutableFloatState, value: Float) {
    state.floatValue = value
}

private fun writeCsUploadToggle(onIntent: (Stream2Intent) -> Unit, checked: Boolean) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.CsUpload, checked))
}

/**
 * The slider float is truncated toward zero, so 42.9 is sent as 42.
 */
private fun invokeWithSeekBarValue(onChange: (Int) -> Unit, sliderValue: MutableFloatState) {
    onChange(sliderValue.floatValue.toInt())
}

private fun showZoomCalibrationDialog(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.ShowZoomCalibrationDialog)
}

private fun showDevRebootConfirm(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.ShowDevRebootConfirm)
}

private fun writeVideoFlipToggle(onIntent: (Stream2Intent) -> Unit, checked: Boolean) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.VideoFlip, checked))
}

/**
 * Anti-flicker is a mains-frequency value, not a boolean: checked writes 60 and unchecked writes
 * 50, matching the antiFlicker == 60 test that draws the switch.
 */
private fun writeAntiFlickerInt(onIntent: (Stream2Intent) -> Unit, checked: Boolean) {
    onIntent(Stream2Intent.WriteInt(DevicePropertyPath.AntiFlicker, if (checked) 60 else 50))
}

/**
 * Writes mode 1 with no second argument, and only when enabled; turning the switch off sends
 * nothing.
 */
private fun writeSlModeOneDefault(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(1))
}

private fun writeSlModeTwoDefault(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(2))
}

private fun writeSlModeOneOff(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(1, 0))
}

/**
 * The inverted writers send 0 when enabled and 1 when disabled, and they write on both switch
 * states, unlike the Default, Off and On variants, which write only when enabled.
 */
private fun writeSlModeThreeInverted(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    onIntent(Stream2Intent.WriteSlMode(3, if (enabled) 0 else 1))
}

private fun writeSlModeTwoInverted(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    onIntent(Stream2Intent.WriteSlMode(2, if (enabled) 0 else 1))
}

private fun writeSlModeThreeDefault(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(3))
}

private fun writeSlModeOneOn(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(1, 1))
}

private fun updateSeekBarValue(state: MutableFloatState, value: Float) {
    setSeekBarValue(state, value)
}

@Composable
fun legacySeekBarTitleRow(titleRes: Int, subtitle: String? = null, topPadding: Dp = 20.dp) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = topPadding, end = 20.dp, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        LegacySettingTitleText(
            text = stringResource(id = titleRes),
            modifier = Modifier.weight(1f),
        )
        // The subtitle is drawn at the end of the row only when one is given, and the title's
        // weight of 1f pushes it to the right edge.
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = AppColors.instance.darkSurface,
                fontSize = 15.sp,
            )
        }
    }
}
