package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import libm.cameraapp.main.stream.domain.SlModeProtocol
import kotlin.ranges.coerceIn

@Composable
fun SdCardSection(
    deviceProperty: PropertyDataUiState,
    sdStatus: Int,
    sdReady: Boolean,
    sdFormatting: Boolean,
    hideAllDayRecord: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    LegacyPanel {
        SettingTitle(
            stringResource(R.string.equipment_info_sdcard),
            Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp)
        )
        SdCardStatusRow(deviceProperty, sdStatus, sdReady, sdFormatting) {
            onIntent(Stream2Intent.RequestSdFormat)
        }
        // The all-day record switch and its divider are left out together when hidden, so no stray
        // divider is drawn.
        if (!hideAllDayRecord) {
            SettingSwitchRow(
                R.string.setting_all_time,
                R.string.setting_all_time_info,
                deviceProperty.allDayRecord == 1,
                true,
                30.dp
            ) { onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.AllDayRecord, it)) }
            SettingDivider()
        }
    }
}

@Composable
private fun DetectionToggleRow(
    titleRes: Int,
    iconRes: Int,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { onCheckedChange(!checked) }
            .padding(start = 10.dp, top = 12.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(35.dp),
            tint = Color.Unspecified
        )
        Text(
            text = stringResource(titleRes),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            color = AppColors.textPrimary,
            fontSize = 15.sp
        )
        ToggleIndicator(checked)
    }
}

@Composable
fun AlarmSection(
    deviceProperty: PropertyDataUiState,
    pendingValues: Map<DevicePropertyPath, Int> = emptyMap(),
    titleRes: Int,
    showAlarm: Boolean,
    showSoundSwitch: Boolean,
    showRingVolume: Boolean,
    enabled: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    // Pending values written by the user take precedence over the last reported device state
    val slModeState = SlModeProtocol.parseState(
        pendingValues[DevicePropertyPath.SlMode] ?: deviceProperty.slMode
    )
    val lightMode = slModeState.lightMode
    val soundMode = slModeState.soundMode
    // A value from pendingValues wins over the reported one, and a missing value falls back to 0.
    // The result is clamped to 0..100 for the percentage label, so a stored 140 shows as "100%"
    // and -5 shows as "0%".
    val ringVolume = (pendingValues[DevicePropertyPath.RingVolume] ?: deviceProperty.ringVolume ?: 0)
        .coerceIn(0, 100)
    LegacyPanel {
        // When showAlarm is false, the panel renders empty and the sound and volume flags have no
        // effect.
        if (showAlarm) {
            if (showSoundSwitch) {
                SlAlarmSoundSwitchRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp),
                    titleRes = titleRes,
                    checked = soundMode != 0,
                    enabled = enabled && lightMode != 0,
                    onCheckedChange = { onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.SlMode, it)) }
                )
            }
            if (showRingVolume) {
                // Only the volume value is shown here, as a label. This section offers no control
                // to change it.
                SettingTitle("$ringVolume%", Modifier.padding(horizontal = 24.dp))
            }
        }
    }
}

@Composable
private fun SlAlarmSoundSwitchRow(
    modifier: Modifier,
    titleRes: Int,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        SettingTitle(stringResource(titleRes), Modifier.padding(end = 8.dp))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(width = 52.dp, height = 32.dp),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.accent,
                checkedTrackColor = AppColors.accent.copy(alpha = 0.38f),
                uncheckedThumbColor = AppColors.thumbUnchecked,
                uncheckedTrackColor = Color(0xFFDDDDDD)
            )
        )
    }
}
