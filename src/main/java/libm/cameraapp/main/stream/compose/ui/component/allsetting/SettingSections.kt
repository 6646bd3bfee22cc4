package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.domain.DevicePropertyPath

/**
 * Each switch sends only the new boolean for its own path; the row's checked state follows the
 * device value, so it changes only once the property updates.
 */
private fun dispatchPirToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.PirPostCfg, enabled))
}

private fun dispatchKeyToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.KeyPostCfg, enabled))
}

private fun dispatchLowpowerToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.LowpowerPostCfg, enabled))
}

@Composable
private fun PushSectionContent(
    pirPrimary: Boolean,
    pirSecondary: Boolean,
    deviceProperty: PropertyDataUiState,
    onIntent: (Stream2Intent) -> Unit,
    showPushCall: Boolean,
    lowpowerHidden: Boolean,
) {
    // Either PIR flag is enough to offer PIR push; only this row is indented by 20 dp.
    if (pirPrimary || pirSecondary) {
        LegacySwitchRow(
            titleRes = R.string.setting_pir_push,
            subTextRes = null,
            checked = deviceProperty.pirPostCfg == 1,
            enabled = true,
            startPadding = 20.dp,
            onCheckedChange = { dispatchPirToggle(onIntent, it) },
        )
    }
    if (showPushCall) {
        LegacySwitchRow(
            titleRes = R.string.setting_push_call,
            subTextRes = null,
            checked = deviceProperty.keyPostCfg == 1,
            enabled = true,
            onCheckedChange = { dispatchKeyToggle(onIntent, it) },
        )
    }
    // This row is driven by a hide flag, unlike the other two, so it shows by default when the
    // caller passes false.
    if (!lowpowerHidden) {
        LegacySwitchRow(
            titleRes = R.string.setting_push_low_power,
            subTextRes = null,
            checked = deviceProperty.lowpowerPostCfg == 1,
            enabled = true,
            onCheckedChange = { dispatchLowpowerToggle(onIntent, it) },
        )
    }
}

/**
 * The state text comes from a string resource id picked by the caller, not computed here.
 */
@Composable
private fun BatterySummaryContent(
    batteryPercent: Int,
    batteryStat: Int,
    stateRes: Int,
) {
    val appColors = AppColors
    // The fixed 70 dp labels and 76 dp state text keep the columns aligned; the percent text takes
    // the remaining width through its weight.
    Row(
        modifier = Modifier.padding(start = 10.dp, top = 18.dp, end = 10.dp, bottom = 18.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LegacySettingTitleText(
            text = stringResource(R.string.setting_battery_remain),
            modifier = Modifier.width(70.dp),
        )
        BatteryLevelIndicator(
            percent = batteryPercent,
            stat = batteryStat,
            modifier = Modifier
                .padding(start = 4.dp)
                .size(width = 30.dp, height = 14.dp),
        )
        Text(
            text = "$batteryPercent%",
            modifier = Modifier
                .weight(1f)
                .padding(start = 4.dp),
            color = appColors.blueAccent,
            fontSize = 13.sp,
        )
        LegacySettingTitleText(
            text = stringResource(R.string.setting_battery_state),
            modifier = Modifier
                .padding(start = 8.dp)
                .width(70.dp),
        )
        Text(
            text = stringResource(stateRes),
            modifier = Modifier
                .width(76.dp)
                .padding(start = 4.dp),
            color = appColors.blueAccent,
            fontSize = 13.sp,
        )
    }
}

/**
 * Overrides default to empty and the work mode to 0, so callers without pending edits can leave
 * them out.
 */
@Composable
fun ConsumptionSection(
    deviceProperty: PropertyDataUiState,
    overrides: Map<DevicePropertyPath, Int> = emptyMap(),
    workMode: Int = 0,
    enabled: Boolean,
    aovMode: Boolean,
    workModeEnabled: Boolean,
    onIntent: (Stream2Intent) -> Unit,
) {
    // A missing power mode becomes -1, which matches no mode, so neither panel treats an unknown
    // device as being in one.
    val powerMode = deviceProperty.powerMode ?: -1
    // With no reported threshold the hint assumes 15, giving "15" in AOV mode and "15" and "20"
    // otherwise.
    val protectVal = deviceProperty.lowBatteryProtectval ?: 15
    val hint = if (aovMode) {
        stringResource(R.string.setting_lowpower_protect_sub, protectVal)
    } else {
        // The second argument is the threshold plus 5, so a threshold of 20 reads as 20 and 25.
        stringResource(R.string.lowpower_protect_hint, protectVal, protectVal + 5)
    }
    LegacyPanel {
        ConsumptionSectionContent(
            deviceProperty = deviceProperty,
            powerMode = powerMode,
            enabled = enabled,
            onIntent = onIntent,
            hint = hint,
            aovMode = aovMode,
            overrides = overrides,
            workMode = workMode,
            workModeEnabled = workModeEnabled,
        )
    }
}

@Composable
private fun ConsumptionSectionContent(
    deviceProperty: PropertyDataUiState,
    powerMode: Int,
    enabled: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    hint: String,
    aovMode: Boolean,
    overrides: Map<DevicePropertyPath, Int>,
    workMode: Int,
    workModeEnabled: Boolean,
) {
    val appColors = AppColors
    BatterySummary(deviceProperty.batteryPercent, deviceProperty.batteryStat)
    LegacySwitchRow(
        titleRes = R.string.setting_lowpower_protect,
        subTextRes = null,
        // Power mode 2 always shows the protection as on
        checked = if (powerMode == 2) {
            true
        } else {
            deviceProperty.lpProtect == 1
        },
        enabled = enabled,
        startPadding = 30.dp,
        topPadding = 20.dp,
        bottomPadding = 20.dp,
        onCheckedChange = { dispatchLpProtectToggle(onIntent, it) },
    )
    Text(
        text = hint,
        modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 72.dp),
        color = appColors.gray500,
        fontSize = 13.sp,
    )
    // A half-dp divider that lines up with the hint text's start and end padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 6.dp, end = 72.dp)
            .height(0.5.dp)
            .background(appColors.gray300),
    )
    // AOV devices get the full panel with recording time and frame interval; others only get the
    // work mode row, which sends through sendPowerMode rather than writePowerMode.
    if (aovMode) {
        // Overrides win over the stored property, so a value just picked is shown before the
        // device reports it back; missing both gives 0, and negatives are raised to 0.
        val recordingTime = (overrides[DevicePropertyPath.RecordingTime]
            ?: deviceProperty.recordingTime
            ?: 0)
            .coerceAtLeast(0)
        // Seconds per frame falls back to 1 and is clamped to 1..10, so a reported 0 shows as 1
        // and 15 shows as 10.
        val aovSecond = (overrides[DevicePropertyPath.AovSecondPerFrame]
            ?: deviceProperty.aovSecondPerFrame
            ?: 1)
            .coerceIn(1, 10)
        AovWorkModePanel(
            powerMode = powerMode,
            recordingTime = recordingTime,
            aovSecond = aovSecond,
            enabled = enabled,
            workMode = workMode,
            onPowerMode = { writePowerMode(onIntent, it) },
            onRecordingTime = { writeRecordingTime(onIntent, it) },
            onAovSecond = { writeAovSecondPerFrame(onIntent, it) },
        )
    } else {
        WorkModeRow(
            powerMode = powerMode,
            enabled = enabled,
            workModeEnabled = workModeEnabled,
            onChange = { sendPowerMode(onIntent, it) },
        )
    }
}

private fun dispatchLpProtectToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.LpProtect, enabled))
}
