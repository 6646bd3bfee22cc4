/*
 * Builds the Compose panels of the stream settings screen: push, power consumption and battery, SD
 * card, PIR and AOV detection, sound-light alarm and system rows, all drawn from one
 * PropertyDataUiState snapshot. Public sections wrap their rows in LegacyPanel or
 * LegacySettingCard and never change device state themselves. Each user action becomes a
 * Stream2Intent for the caller's onIntent, usually through a small named helper that picks the
 * DevicePropertyPath or the mode numbers. Where a caller passes a map of pending, override or
 * optimistic values keyed by DevicePropertyPath, that value is read before the device value, so a
 * write shows before the device reports it back. Sliders and the sensitivity selector keep a local
 * remembered position that follows the user and is reset from the device value when that value, or
 * a refresh key, changes.
 */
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import java.util.Locale
import libp.camera.player.type.SdState
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.ui.res.painterResource
import libm.cameraapp.main.stream.domain.SlModeProtocol
import kotlin.ranges.coerceIn
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material3.Switch
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.runtime.MutableFloatState
import libm.cameraapp.main.stream.compose.presentation.mapper.SystemSettingPolicy
import androidx.annotation.StringRes
import android.content.Context
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacyPanel
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacySettingSubText
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacySettingTitleText
import libm.cameraapp.main.ui.view.SensitivitySelector
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import kotlin.math.max
import kotlin.math.roundToInt
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.MutableIntState

/**
 * Sends the PIR push switch state as a toggle write on PirPostCfg. PushSectionContent reads the
 * same property back and shows the row checked only for the value 1.
 */
private fun dispatchPirToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.PirPostCfg, enabled))
}

/**
 * Sends the push-call switch state as a toggle write on KeyPostCfg, the property the push-call row
 * reads.
 */
private fun dispatchKeyToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.KeyPostCfg, enabled))
}

/**
 * Sends the low-power push switch state as a toggle write on LowpowerPostCfg.
 */
private fun dispatchLowpowerToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.LowpowerPostCfg, enabled))
}

/**
 * Draws up to three switch rows, each checked only when its property equals exactly 1, so null or
 * any other value shows off. The PIR row appears when either PIR flag is set and is indented 20 dp
 * instead of the default 24 dp. The push-call row follows showPushCall directly. The low-power
 * flag works the other way round: the row shows only while lowpowerHidden is false.
 */
@Composable
private fun PushSectionContent(
    pirPrimary: Boolean,
    pirSecondary: Boolean,
    deviceProperty: PropertyDataUiState,
    onIntent: (Stream2Intent) -> Unit,
    showPushCall: Boolean,
    lowpowerHidden: Boolean,
) {
    if (pirPrimary || pirSecondary) {
        LegacySwitchRow(
            title = R.string.setting_pir_push,
            subtitle = null,
            checked = deviceProperty.pirPostCfg == 1,
            enabled = true,
            paddingStart = 20.dp,
            onCheckedChange = { dispatchPirToggle(onIntent, it) },
        )
    }
    if (showPushCall) {
        LegacySwitchRow(
            title = R.string.setting_push_call,
            subtitle = null,
            checked = deviceProperty.keyPostCfg == 1,
            enabled = true,
            onCheckedChange = { dispatchKeyToggle(onIntent, it) },
        )
    }
    if (!lowpowerHidden) {
        LegacySwitchRow(
            title = R.string.setting_push_low_power,
            subtitle = null,
            checked = deviceProperty.lowpowerPostCfg == 1,
            enabled = true,
            onCheckedChange = { dispatchLowpowerToggle(onIntent, it) },
        )
    }
}

/**
 * Lays out one row: a fixed 70 dp label, the drawn battery, the percent text that takes the
 * leftover width through weight, then a second 70 dp label and the state text in a fixed 76 dp
 * slot. batteryStat goes to BatteryLevelIndicator unchanged, so the codes 3 and 5 choose its
 * overlay icons. stateRes has already been chosen by BatterySummary.
 */
@Composable
private fun BatterySummaryContent(
    batteryPercent: Int,
    batteryStat: Int,
    stateRes: Int,
) {
    val appColors = AppColors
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
            level = batteryPercent,
            chargeState = batteryStat,
            modifier = Modifier
                .padding(start = 4.dp)
                .size(width = 30.dp, height = 14.dp),
        )
        // Example: batteryPercent 42 renders "42%". The weight pushes the state label and its
        // value to the right end of the row.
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
 * Resolves the values the whole panel shares before building it. A missing power mode becomes -1,
 * which matches none of the mode numbers 0, 1 or 2, so no work mode is shown as selected and the
 * protection switch falls back to lpProtect. A missing protection threshold becomes 15.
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
    val powerMode = deviceProperty.powerMode ?: -1
    val protectVal = deviceProperty.lowBatteryProtectval ?: 15
    // The hint wording depends on the mode. AOV devices get one number. Other devices get a range
    // from the threshold to five above it; for example, threshold 15 passes 15 and 20 as format
    // arguments.
    val hint = if (aovMode) {
        stringResource(R.string.setting_lowpower_protect_sub, protectVal)
    } else {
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

/**
 * Stacks the battery summary, the low-power protection switch, its hint and a 0.5 dp divider, then
 * either the AOV work mode panel or the three-card work mode row. enabled gates both the
 * protection switch and the work mode controls. workModeEnabled is passed on as hideAllTime, so a
 * true value removes the all-time card.
 */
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
    // BatterySummary returns without drawing anything when either battery value is missing or
    // negative, so this call may add no layout at all.
    BatterySummary(deviceProperty.batteryPercent, deviceProperty.batteryStat)
    LegacySwitchRow(
        title = R.string.setting_lowpower_protect,
        subtitle = null,
        // Power mode 2 always shows the protection as on
        checked = if (powerMode == 2) {
            true
        } else {
            deviceProperty.lpProtect == 1
        },
        enabled = enabled,
        paddingStart = 30.dp,
        paddingTop = 20.dp,
        paddingBottom = 20.dp,
        onCheckedChange = { dispatchLpProtectToggle(onIntent, it) },
    )
    Text(
        text = hint,
        modifier = Modifier.padding(start = 20.dp, top = 10.dp, end = 72.dp),
        color = appColors.gray500,
        fontSize = 13.sp,
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 6.dp, end = 72.dp)
            .height(0.5.dp)
            .background(appColors.gray300),
    )
    if (aovMode) {
        // Override first, then the device value, then 0. Negative results are raised to 0; for
        // example, an override of -3 shows as 0.
        val recordingTime = (overrides[DevicePropertyPath.RecordingTime]
            ?: deviceProperty.recordingTime
            ?: 0)
            .coerceAtLeast(0)
        // Seconds per AOV frame, clamped to the 1..10 range of the panel's slider. A missing value
        // becomes 1, and a stored 15 becomes 10.
        val aovSecond = (overrides[DevicePropertyPath.AovSecondPerFrame]
            ?: deviceProperty.aovSecondPerFrame
            ?: 1)
            .coerceIn(1, 10)
        // Arguments are renamed on the way in. powerMode becomes workModel, the recording time
        // becomes the threshold, enabled becomes the chargeFlicker gate, and workMode becomes the
        // slider's refresh key. Both mode rows of the panel call onWorkModeZero with their own
        // number, 0 or 2, which becomes a WritePowerMode intent.
        AovWorkModePanel(
            workModel = powerMode,
            aovThreshold = recordingTime,
            aovDelayTime = aovSecond,
            chargeFlicker = enabled,
            aovWkFreq = workMode,
            onWorkModeZero = { writePowerMode(onIntent, it) },
            onWorkModeTwo = { writeRecordingTime(onIntent, it) },
            onAovDelayChanged = { writeAovSecondPerFrame(onIntent, it) },
        )
    } else {
        // Non-AOV devices pick 0, 1 or 2 from the cards, and the chosen number goes out through
        // sendPowerMode.
        WorkModeRow(
            mode = powerMode,
            enabled = enabled,
            hideAllTime = workModeEnabled,
            onModeSelect = { sendPowerMode(onIntent, it) },
        )
    }
}

/**
 * Sends the low-power protection switch state as a toggle write on LpProtect.
 */
private fun dispatchLpProtectToggle(
    onIntent: (Stream2Intent) -> Unit,
    enabled: Boolean,
) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.LpProtect, enabled))
}

// The AOV work mode panel writes through the dedicated intents; the plain work mode row writes the
// power mode property directly.
private fun writePowerMode(onIntent: (Stream2Intent) -> Unit, mode: Int) =
    onIntent(Stream2Intent.WritePowerMode(mode))

private fun writeRecordingTime(onIntent: (Stream2Intent) -> Unit, value: Int) =
    onIntent(Stream2Intent.WriteRecordingTime(value))

/**
 * Receives the slider's released value, already truncated to an integer inside 1..10 because the
 * slider's range is 1..10.
 */
private fun writeAovSecondPerFrame(onIntent: (Stream2Intent) -> Unit, value: Int) =
    onIntent(Stream2Intent.WriteAovSecondPerFrame(value))

/**
 * Writes the card's mode number as a plain integer property write on PowerMode.
 */
private fun sendPowerMode(onIntent: (Stream2Intent) -> Unit, mode: Int) =
    onIntent(Stream2Intent.WriteInt(DevicePropertyPath.PowerMode, mode))

/**
 * Connects a BitRateItem to the generic single-select list. Only the option labels are passed, in
 * the map's iteration order, so the callback receives propertyCode and the tapped position, not
 * the map key. Example: with options {0: "Low", 2: "High"}, tapping "High" reports position 1.
 */
@Composable
fun BitRateCard(
    itemData: BitRateItem,
    onValueChange: (Int, Int) -> Unit
) {
    LegacySettingCard {
        SingleSelectSettingItem(
            title = stringResource(itemData.nameRes),
            currentValue = itemData.currentValue,
            options = itemData.options.values.toList(),
            onValueChange = { onValueChange(itemData.propertyCode, it) }
        )
    }
}

/**
 * One single-choice setting: its title, the property it writes, the selected index and the option
 * labels keyed by their device values.
 */
data class BitRateItem(
    val nameRes: Int,
    val propertyCode: Int,
    val currentValue: Int,
    val options: Map<Int, String>,
)

/**
 * A title over one selectable row per option; tapping a row reports its index.
 */
@Composable
fun SingleSelectSettingItem(
    title: String,
    currentValue: Int,
    options: List<String>,
    onValueChange: (Int) -> Unit,
) {
    /**
     * Title row with 24 dp side insets. The option rows below share the same start inset, so the
     * titles and labels line up.
     */
    LegacySettingTitleText(title, Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp))
    /**
     * Each row is matched to currentValue by its position. The selected row is not clickable, so
     * tapping the current option sends nothing. A currentValue outside the list's indices leaves
     * every row unselected and every row tappable.
     */
    options.forEachIndexed { index, option ->
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = index != currentValue) { onValueChange(index) }
                .padding(start = 24.dp, top = 16.dp, end = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LegacySettingSubText(option, Modifier.weight(1f))
            LegacySelectIcon(index == currentValue)
        }
    }
}

/**
 * Restoring defaults takes two taps. The button only opens a confirmation dialog held in local
 * state. onRestoreDefault runs only from the dialog's confirm button, after the dialog flag has
 * been cleared. Dismissing the dialog or pressing cancel just clears the flag.
 */
@Composable
fun AllSettingBottomButtons(
    onRestoreDefault: () -> Unit
) {
    // Held with remember, so the dialog's open state is lost when this composable leaves the
    // composition.
    var showDialog by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            Button(
                onClick = { showDialog = true },
                shape = RoundedCornerShape(6.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF6B1B2),
                    contentColor = AppColors.darkSurface
                ),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(stringResource(libm.cameraapp.main.R.string.restore_default))
            }
        }
    }

    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { Text(stringResource(libm.cameraapp.main.R.string.restore_default)) },
            text = { Text(stringResource(libm.cameraapp.main.R.string.delete_msg)) },
            confirmButton = {
                TextButton(onClick = {
                    showDialog = false
                    onRestoreDefault()
                }) {
                    Text(stringResource(libm.cameraapp.main.R.string.restore_default))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog = false }) {
                    Text(stringResource(libm.cameraapp.main.R.string.cancel))
                }
            }
        )
    }
}

/**
 * Draws a centred label with a short 52 dp underline in the primary colour, used as a heading
 * between groups.
 */
@Composable
fun LabeledDivider(label: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(label, fontSize = 16.sp, color = colorResource(R.color.colorPrimary))
        Box(
            modifier = Modifier
                .height(1.dp)
                .width(52.dp)
                .background(colorResource(R.color.colorPrimary))
        )
    }
}

/**
 * Shows SD card usage as text and a bar, and covers both with a full overlay while the card is
 * formatting or missing. A read-only card adds a warning line above the card. The card also shows
 * an optional format button.
 */
@Composable
private fun SdCardInfoCard(
    state: PropertyDataUiState,
    sdStateCode: Int,
    showPercent: Boolean,
    showButton: Boolean,
    onClick: () -> Unit
) {
    // sdStateCode wins unless it equals the UNKNOWN code; in that case the device's sdState is
    // converted. When both are missing, sdcard is null and only the usage is shown.
    val sdcard = (sdStateCode.takeIf { it != SdState.UNKNOWN.code } ?: state.sdState?.toInt())
        ?.let { SdState.fromIntCode(it) }

    // Missing sizes count as 0.
    val sdCur = state.sdTotal ?: 0L
    val sdRem = state.sdRemain ?: 0L
    // Used space is clamped at 0, so a remaining size larger than the total cannot give a negative
    // bar. A total of 0 yields a fraction of 0 instead of a division by zero. Example: total 1000
    // and remain 250 give 750 used, which is 0.75.
    val sdUsed = (sdCur - sdRem).coerceAtLeast(0L)
    val usedPercent = if (sdCur > 0) sdUsed.toFloat() / sdCur else 0f

    val leftTipStatus = when (sdcard) {
        SdState.FORMATTING -> stringResource(libm.cameraapp.main.R.string.sd_formatting)
        SdState.NO_CARD -> stringResource(libm.cameraapp.main.R.string.no_sd)
        else -> null
    }

    // In percent mode, used space is rounded down: 0.004 gives 0 and shows "<1 %", while 0.756
    // shows "75 %". Otherwise remain and total are each divided by 1024*1024 and shown with two
    // decimals; for example, 31457280 shows as "30.00G". Locale.ENGLISH keeps "." as the decimal
    // mark. A zero total or a negative remain gives empty text.
    val sdRTipStatus = when {
        sdCur > 0 && sdRem >= 0 && showPercent -> {
            val percent = (usedPercent * 100).toInt()
            if (percent < 1) "<1 %" else String.format(Locale.ENGLISH, "%d %%", percent)
        }

        sdCur > 0 && sdRem >= 0 -> String.format(
            Locale.ENGLISH,
            "%.2fG/%.2fG",
            (sdRem / (1024.0 * 1024.0)),
            (sdCur / (1024.0 * 1024.0))
        )

        else -> ""
    }

    // The read-only notice sits outside and above the card, so it shows alongside the usage rather
    // than covering it.
    if (sdcard == SdState.READ_ONLY) {
        Text(
            text = stringResource(libm.cameraapp.main.R.string.sdcard_state_7),
            color = AppColors.pinkAlert,
            fontSize = 13.sp,
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 0.dp)
        )
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 0.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.background),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = sdRTipStatus,
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 12.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // The refresh icon calls onClick and is labelled with the format string for
                    // accessibility. SdCardSection turns that click into RequestSdFormat.
                    if (showButton) {
                        IconButton(onClick = onClick) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = stringResource(libm.cameraapp.main.R.string.format),
                                tint = AppColors.darkSurface
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(24.dp))

                // 自訂進度條
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .background(Color(0xFFCDF0E1), shape = RoundedCornerShape(30.dp))
                ) {
                    // fillMaxWidth takes the clamped fraction, so 0.75 fills three quarters of the
                    // track. The clamp keeps the inner bar inside the track even if the fraction
                    // falls outside 0..1.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(usedPercent.coerceIn(0f, 1f))
                            .height(6.dp)
                            .background(
                                colorResource(R.color.colorPrimaryDark),
                                shape = RoundedCornerShape(30.dp)
                            )
                    )
                }
            }

            // The overlay uses matchParentSize with the card background, so it hides the usage
            // text and bar completely and shows only the status.
            leftTipStatus?.let { status ->
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(AppColors.background),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = status,
                        color = AppColors.gray500,
                        fontSize = 18.sp
                    )
                }
            }
        }
    }
}

/**
 * A tappable two-line item. The whole column, including its vertical padding, is the click target.
 */
@Composable
fun ColumnScope.RichTextSettingItem(
    onClick: () -> Unit,
    label: String,
    description: String,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(label, fontSize = 14.sp)
        Text(description, fontSize = 14.sp)
    }

}

/**
 * sdReady is passed as showPercent, switching the usage text between a percentage and
 * remaining/total sizes. sdFormatting decides whether the format button is shown. Formatting is
 * never started here: the button only sends RequestSdFormat.
 */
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
        LegacySettingTitleText(
            stringResource(R.string.equipment_info_sdcard),
            Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp)
        )
        SdCardInfoCard(deviceProperty, sdStatus, sdReady, sdFormatting) {
            onIntent(Stream2Intent.RequestSdFormat)
        }
        // All-day recording switch, passed positionally: subtitle info text, checked when the
        // value is 1, always enabled, and a 30 dp start inset. A divider follows it only when the
        // row is present.
        if (!hideAllDayRecord) {
            LegacySwitchRow(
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

/**
 * The whole row is the tap target and sends the inverse of checked. The trailing select icon only
 * shows the state. A disabled row ignores taps.
 */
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
            color = AppColors.darkSurface,
            fontSize = 15.sp
        )
        LegacySelectIcon(checked)
    }
}

/**
 * The packed SlMode value is split into light and sound parts by SlModeProtocol. The sound switch
 * is checked for any non-zero sound mode, and it is enabled only when enabled is true and light
 * mode is non-zero. Its change goes out as a boolean toggle on SlMode.
 */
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
    // Ring volume is clamped to 0..100 and shown only as text; for example, a stored 120 shows
    // "100%".
    val ringVolume = (pendingValues[DevicePropertyPath.RingVolume] ?: deviceProperty.ringVolume ?: 0)
        .coerceIn(0, 100)
    LegacyPanel {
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
                LegacySettingTitleText("$ringVolume%", Modifier.padding(horizontal = 24.dp))
            }
        }
    }
}

/**
 * Puts the title and the switch at the end of the row. The caller's modifier sets the width and
 * padding. The switch colours match LegacySwitchRow.
 */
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
        LegacySettingTitleText(stringResource(titleRes), Modifier.padding(end = 8.dp))
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(width = 52.dp, height = 32.dp),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.blueAccent,
                checkedTrackColor = AppColors.blueAccent.copy(alpha = 0.38f),
                uncheckedThumbColor = AppColors.background,
                uncheckedTrackColor = Color(0xFFDDDDDD)
            )
        )
    }
}

/**
 * Writes only on a check. SlModeRow always reports true, so in practice each tap writes a
 * single-argument WriteSlMode for light mode 5.
 */
private fun writeSlModeFiveOnCheck(onChange: (Stream2Intent) -> Unit, checked: Boolean) {
    if (checked) {
        onChange(Stream2Intent.WriteSlMode(5))
    }
}

/**
 * Selects light mode 0, the IR row. Like the other radio helpers, it writes only when checked is
 * true.
 */
private fun writeSlModeZeroOnCheck(onChange: (Stream2Intent) -> Unit, checked: Boolean) {
    if (checked) {
        onChange(Stream2Intent.WriteSlMode(0))
    }
}

/**
 * 切换模式：0 与 1 互换，其他值保持不变。
 */
private fun writeSlModeToggled(onChange: (Stream2Intent) -> Unit, mode: Int) {
    // Undoes the swap made when the on/auto/off bar was filled. Bar position 0 ("on") is written
    // as 1, position 1 ("auto") as 0, and position 2 ("off") stays 2, so the stored option
    // round-trips through the bar.
    val next = when (mode) {
        0 -> 1
        1 -> 0
        else -> mode
    }
    // Light mode is written as the literal 0 together with the converted option.
    onChange(Stream2Intent.WriteSlMode(0, next))
}

/**
 * [onValueChangeFinished] 传入 Int 写入值。
 */
@Composable
fun LegacySeekBarRow(
    value: Int,
    valueRange: IntRange,
    options: List<Int> = emptyList(),
    enabled: Boolean,
    seekKey: Int = 0,
    topPadding: Dp = 20.dp,
    onValueChangeFinished: (Int) -> Unit,
) {
    // The slider position lives in local state, so dragging redraws without waiting for the
    // device. remember has no keys, so only the LaunchedEffect below pulls in a new value.
    // Changing seekKey resets the slider to value even when value itself has not changed.
    val sliderBarValue = remember { mutableFloatStateOf(value.toFloat()) }
    LaunchedEffect(value, seekKey) {
        sliderBarValue.floatValue = value.toFloat()
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = topPadding, end = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val v = sliderBarValue.floatValue
        // steps counts the stops strictly between the two ends, giving one stop per whole number.
        // For example, 0..3 gives 2 steps and four positions, 1..10 gives 8 steps and ten
        // positions, and 0..100 gives 99 steps. A range whose ends are equal, or one apart, gives
        // 0 steps.
        val rangeF = valueRange.first.toFloat()..valueRange.last.toFloat()
        val steps = (valueRange.last - valueRange.first - 1).coerceAtLeast(0)
        Slider(
            value = v,
            onValueChange = { sliderBarValue.floatValue = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp),
            enabled = enabled,
            valueRange = rangeF,
            steps = steps,
            onValueChangeFinished = {
                onValueChangeFinished(sliderBarValue.floatValue.toInt())
            },
            colors = SliderDefaults.colors(
                thumbColor = Color(0xFF70C6AB),
                activeTrackColor = AppColors.blueAccent,
                inactiveTrackColor = Color(0xFFF2F2F3),
            ),
        )
        if (options.isNotEmpty()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // Labels are string resource ids matched to positions by their index offset from
                // valueRange.first, so one label is needed per position. The label under the
                // current local position is highlighted while the user drags.
                options.forEachIndexed { index, titleId ->
                    val isSelectItem =
                        sliderBarValue.floatValue.toInt() == valueRange.first + index
                    Text(
                        text = stringResource(titleId),
                        color = if (isSelectItem) {
                            AppColors.blueAccent
                        } else {
                            AppColors.gray500
                        },
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * A radio-style row. It is clickable only while enabled and not already checked, and a click
 * always reports true, so the false branches in the callers are never reached from here. The title
 * and optional subtitle take the width before the select icon.
 */
@Composable
private fun SlModeRow(
    titleRes: Int,
    subRes: Int?,
    checked: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: (Boolean) -> Unit,
) {
    val clickableEnabled = enabled && !checked
    Row(
        modifier
            .fillMaxWidth()
            .clickable(enabled = clickableEnabled) { onClick(true) }
            .padding(start = 24.dp, top = 20.dp, end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LegacySettingTitleText(stringResource(titleRes))
            if (subRes != null) {
                Spacer(Modifier.height(4.dp))
                LegacySettingSubText(stringResource(subRes))
            }
        }
        LegacySelectIcon(checked)
    }
}

@Composable
private fun LegacySubRow(
    titleRes: Int,
    subRes: Int?,
    checked: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val clickableEnabled = enabled && !checked
    Row(
        modifier
            .fillMaxWidth()
            .clickable(enabled = clickableEnabled) { onClick() }
            .padding(start = 24.dp, top = 20.dp, end = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LegacySettingTitleText(stringResource(titleRes))
            if (subRes != null) {
                Spacer(Modifier.height(4.dp))
                LegacySettingSubText(stringResource(subRes))
            }
        }
        LegacySelectIcon(checked)
    }
}

@Composable
private fun LegacyPlainRow(titleRes: Int, subRes: Int?, modifier: Modifier = Modifier) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LegacySettingTitleText(stringResource(titleRes))
            if (subRes != null) {
                Spacer(Modifier.height(4.dp))
                LegacySettingSubText(stringResource(subRes))
            }
        }
    }
}

/**
 * System section matching legacy rows and ordering.
 */
@Composable
fun systemSection(deviceProperty: PropertyDataUiState, map: Map<DevicePropertyPath, Int> = emptyMap(), volumeMax: Int = 0, zoomVisible: Boolean, hasCloudUpload: Boolean, hasUploadToggle: Boolean, upsideDown: Boolean, hideVideoFlip: Boolean, hideLed: Boolean, hideVolume: Boolean, zoomSupported: Boolean, zoomCalibrated: Boolean, rebootMode: Int, zoomTimeoutRaw: Int, onIntent: (Stream2Intent) -> Unit) {
    // Wraps the system rows in a LegacySettingCard with 12 dp padding. The flags are forwarded
    // positionally in a different order from this signature, so when adding a parameter, check
    // each argument against systemSectionContent's list.
    LegacySettingCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp)
    ) {
        systemSectionContent(hasCloudUpload, hasUploadToggle, deviceProperty, onIntent, hideVideoFlip, upsideDown, hideLed, hideVolume, map, volumeMax, zoomSupported, zoomCalibrated, zoomVisible, zoomTimeoutRaw, rebootMode)
    }
}

/**
 * Emits the rows in a fixed order: cloud upload, flip, anti-flicker, LED, volume, zoom
 * calibration, reboot. Each row is gated by a flag or by the device reporting the property;
 * anti-flicker is the only row that always shows. Switch rows treat 1 as on, except anti-flicker,
 * which is on when the value is 60.
 */
@Composable
internal fun ColumnScope.systemSectionContent(hasCloudUpload: Boolean, hasUploadToggle: Boolean, state: PropertyDataUiState, onIntent: (Stream2Intent) -> Unit, hideVideoFlip: Boolean, upsideDown: Boolean, hideLed: Boolean, hideVolume: Boolean, map: Map<DevicePropertyPath, Int>, volumeMax: Int, zoomSupported: Boolean, zoomCalibrated: Boolean, zoomVisible: Boolean, zoomTimeoutRaw: Int, rebootMode: Int) {
    Column(
        modifier = Modifier.padding(bottom = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Needs both capability flags and a reported csUpload value. A null value hides the row
        // rather than showing it off.
        if (hasCloudUpload && hasUploadToggle && state.csUpload != null) {
            LegacySystemSwitchRow(
                title = R.string.upload_4g_cloud,
                sub = R.string.upload_4g_cloud_tips,
                checked = state.csUpload == 1,
                enabled = true,
            ) { writeCsUploadToggle(onIntent, it) }
        }
        if (!hideVideoFlip) {
            // The same flip property gets a different title depending on upsideDown.
            LegacySystemSwitchRow(
                title = if (upsideDown) R.string.setting_hang_upsise_down else R.string.setting_video_flip,
                sub = R.string.setting_flip_info,
                checked = state.videoFlip == 1,
                enabled = true,
            ) { writeVideoFlipToggle(onIntent, it) }
        }
        LegacySystemSwitchRow(
            title = R.string.setting_anti_flicker,
            sub = R.string.setting_anti_flicker_info,
            tip = R.string.setting_anti_flicker_remark,
            checked = state.antiFlicker == 60,
            enabled = true,
        ) { writeAntiFlickerInt(onIntent, it) }
        if (!hideLed) {
            LegacySystemSwitchRow(
                title = R.string.setting_led,
                sub = R.string.setting_indicator_info,
                checked = state.ledIndicator == 1,
                enabled = true,
            ) { emitLedIndicatorToggle(onIntent, it) }
        }
        if (!hideVolume) {
            // Pending map first, then the device value, then 0, clamped to 0..100.
            val talkVolume = (map[DevicePropertyPath.TalkVolume] ?: state.talkVolume ?: 0)
                .coerceIn(0, 100)
            // volumeMax goes in positionally as the slider's refreshKey, not as a maximum. The
            // slider always spans 0..100, and a change in volumeMax resets its position.
            LegacySystemSliderRow(
                R.string.setting_volume,
                talkVolume,
                true,
                volumeMax,
            ) { emitTalkVolume(onIntent, it) }
        }
        // Whether the row shows is decided by SystemSettingPolicy from three flags. The subtitle
        // formats the raw timeout after toTimeoutMinutes converts it. Tapping the row only asks
        // for the calibration dialog.
        if (SystemSettingPolicy.isZoomSettingEditable(zoomSupported, zoomCalibrated, zoomVisible)) {
            LegacySystemActionRow(
                titleRes = R.string.zoom_calibration,
                subtitle = stringResource(R.string.zoom_calibration_tips, SystemSettingPolicy.toTimeoutMinutes(zoomTimeoutRaw)),
                enabled = true,
            ) { showZoomCalibrationDialog(onIntent) }
        }
        // Shown when the device reports any devReboot value, or when rebootMode is 2. Tapping asks
        // for a confirmation and does not reboot directly.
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

/**
 * Sends the cloud upload switch state as a toggle write on CsUpload.
 */
private fun writeCsUploadToggle(onIntent: (Stream2Intent) -> Unit, checked: Boolean) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.CsUpload, checked))
}

private fun invokeWithSeekBarValue(onChange: (Int) -> Unit, sliderValue: MutableFloatState) {
    onChange(sliderValue.floatValue.toInt())
}

/**
 * Raises the zoom calibration dialog; the calibration itself is not started here.
 */
private fun showZoomCalibrationDialog(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.ShowZoomCalibrationDialog)
}

/**
 * Raises the reboot confirmation.
 */
private fun showDevRebootConfirm(onIntent: (Stream2Intent) -> Unit) {
    onIntent(Stream2Intent.ShowDevRebootConfirm)
}

/**
 * Sends the flip switch state as a toggle write on VideoFlip, for both the flip and the
 * hanging-upside-down title.
 */
private fun writeVideoFlipToggle(onIntent: (Stream2Intent) -> Unit, checked: Boolean) {
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.VideoFlip, checked))
}

/**
 * Maps the switch onto the two stored values: checked writes 60 and cleared writes 50. This
 * matches the row's checked test, antiFlicker == 60.
 */
private fun writeAntiFlickerInt(onIntent: (Stream2Intent) -> Unit, checked: Boolean) {
    onIntent(Stream2Intent.WriteInt(DevicePropertyPath.AntiFlicker, if (checked) 60 else 50))
}

/**
 * Selects light mode 1, the colour row, with the single-argument write. Nothing is sent unless
 * enabled is true.
 */
private fun writeSlModeOneDefault(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(1))
}

/**
 * Selects light mode 2, the night row, and writes only on true.
 */
private fun writeSlModeTwoDefault(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(2))
}

/**
 * Light mode 1 with option 0; it backs the smart-colour sub-row, which shows checked when the
 * option is 0.
 */
private fun writeSlModeOneOff(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(1, 0))
}

/**
 * A switch, not a radio, so it writes for both states. On means option 0: checked writes (3, 0)
 * and cleared writes (3, 1), mirroring the row's checked test, slModeOption == 0.
 */
private fun writeSlModeThreeInverted(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    onIntent(Stream2Intent.WriteSlMode(3, if (enabled) 0 else 1))
}

/**
 * Same inverted mapping for the night sound switch: checked writes (2, 0) and cleared writes (2,
 * 1).
 */
private fun writeSlModeTwoInverted(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    onIntent(Stream2Intent.WriteSlMode(2, if (enabled) 0 else 1))
}

/**
 * Selects light mode 3, the all-day row, and writes only on true.
 */
private fun writeSlModeThreeDefault(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(3))
}

/**
 * Light mode 1 with option 1; it backs the night-colour sub-row, which shows checked when the
 * option is 1.
 */
private fun writeSlModeOneOn(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) {
    if (enabled) onIntent(Stream2Intent.WriteSlMode(1, 1))
}

private fun updateSeekBarValue(state: MutableFloatState, value: Float) {
    setSeekBarValue(state, value)
}

/**
 * The title takes the free width, and the optional value text sits at the end, such as "45%" or
 * "3s". topPadding lets a caller tighten the gap above the row.
 */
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
        if (subtitle != null) {
            Text(
                text = subtitle,
                color = AppColors.darkSurface,
                fontSize = 15.sp,
            )
        }
    }
}

// Setting sections of the allsetting screen: the icon, switch and
// selectable rows, and the callbacks that send their changes as
// write intents.

@Composable
private fun LegacySelectIcon(selected: Boolean, modifier: Modifier = Modifier) {
    // Swaps between the selected and normal drawables. Color.Unspecified keeps the drawable's own
    // colours instead of tinting it.
    Icon(
        painter = painterResource(if (selected) R.drawable.vector_item_select else R.drawable.vector_item_select_normal),
        contentDescription = null,
        modifier = modifier.size(24.dp),
        tint = Color.Unspecified,
    )
}

/**
 * Sends the LED switch state as a toggle write on LedIndicator.
 */
private fun emitLedIndicatorToggle(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) =
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.LedIndicator, enabled))

/**
 * Sends the released alarm volume through the dedicated intent. The value is always within 0..100
 * because it comes from a 0..100 slider.
 */
private fun emitAlarmVolume(onIntent: (Stream2Intent) -> Unit, volume: Int) =
    onIntent(Stream2Intent.WriteAlarmVolume(volume))

/**
 * Sends the released talk volume, also within 0..100 from its slider.
 */
private fun emitTalkVolume(onIntent: (Stream2Intent) -> Unit, volume: Int) =
    onIntent(Stream2Intent.WriteTalkVolume(volume))

/**
 * Shared switch row for the push, consumption, SD and PIR panels. Padding is set per side so each
 * panel can match its own insets. The row itself is not clickable: only the switch toggles.
 */
@Composable
private fun LegacySwitchRow(
    title: Int,
    subtitle: Int? = null,
    checked: Boolean,
    enabled: Boolean = true,
    paddingTop: Dp = 24.dp,
    paddingStart: Dp = 24.dp,
    paddingEnd: Dp = 24.dp,
    paddingBottom: Dp = 0.dp,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = paddingStart, top = paddingTop, end = paddingEnd, bottom = paddingBottom),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LegacySettingTitleText(stringResource(title))
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(4.dp))
                LegacySettingSubText(stringResource(subtitle))
            }
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(width = 52.dp, height = 32.dp),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.blueAccent,
                checkedTrackColor = AppColors.blueAccent.copy(alpha = 0.38f),
                uncheckedThumbColor = AppColors.background,
                uncheckedTrackColor = Color(0xFFDDDDDD)
            )
        )
    }
}

/**
 * Unlike SlModeRow, the whole row stays clickable whenever enabled, even when already selected, so
 * tapping the current mode sends its write again.
 */
@Composable
private fun AovModeSelectRow(
    title: Int,
    description: Int,
    icon: Int,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(top = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(35.dp),
            tint = Color.Unspecified
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 25.dp, end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LegacySettingTitleText(stringResource(title))
            Spacer(modifier = Modifier.height(10.dp))
            LegacySettingSubText(stringResource(description))
        }
        LegacySelectIcon(selected = selected)
    }
}

/**
 * The cards share the width equally with 8 dp gaps; hiding the all-time card leaves two cards,
 * each half wide. Selection is by mode number 0, 1 or 2, so a mode outside these, such as -1,
 * selects none. Cards stay tappable when selected.
 */
@Composable
private fun WorkModeRow(
    mode: Int,
    enabled: Boolean,
    hideAllTime: Boolean,
    onModeSelect: (Int) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 20.dp, top = 30.dp, end = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        PowerModeCard(
            title = R.string.setting_lowpower_protect_mode_normal,
            hint = R.string.setting_lowpower_protect_normal_sub,
            icon = R.mipmap.mip_consumption_normal,
            selected = mode == 0,
            enabled = enabled
        ) { onModeSelect(0) }
        PowerModeCard(
            title = R.string.setting_lowpower_protect_mode_auto,
            hint = R.string.setting_lowpower_protect_auto_sub,
            icon = R.mipmap.mip_consumption_auto,
            selected = mode == 1,
            enabled = enabled
        ) { onModeSelect(1) }
        if (!hideAllTime) {
            PowerModeCard(
                title = R.string.setting_lowpower_protect_mode_alltime,
                hint = R.string.setting_lowpower_protect_alltime_sub,
                icon = R.mipmap.mip_consumption_alltime,
                selected = mode == 2,
                enabled = enabled
            ) { onModeSelect(2) }
        }
    }
}

/**
 * A navigation-style row ending in a right arrow. A null or empty subtitle omits the second line.
 */
@Composable
private fun LegacySystemActionRow(
    @StringRes titleRes: Int,
    subtitle: String? = null,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(start = 24.dp, top = 24.dp, end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LegacySettingTitleText(text = stringResource(titleRes))
            if (!subtitle.isNullOrEmpty()) {
                Spacer(Modifier.height(4.dp))
                LegacySettingSubText(text = subtitle)
            }
        }
        LegacySettingRightArrow(modifier = Modifier.size(24.dp))
    }
}

/**
 * Person-tracking row for AOV devices, with its own icon and inset instead of LegacySwitchRow.
 * Only the switch toggles.
 */
@Composable
private fun AovPersonTrackRow(
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 10.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Icon(
            modifier = Modifier.size(35.dp),
            painter = painterResource(R.mipmap.mip_pir_humanoid_tracking),
            tint = Color.Unspecified,
            contentDescription = null
        )
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(start = 7.dp),
            text = stringResource(R.string.setting_person_track),
            color = AppColors.darkSurface,
            fontSize = 15.sp
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(52.dp, 32.dp),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.blueAccent,
                checkedTrackColor = AppColors.blueAccent.copy(alpha = 0.38f),
                uncheckedThumbColor = AppColors.background,
                uncheckedTrackColor = Color(0xFFDDDDDD)
            )
        )
    }
}

/**
 * Shows the switch rows first: person tracking, and the human indicator if the device reports it
 * and it is not hidden. Then come a heading that opens the detection guide, a four-stop
 * sensitivity bar, and a picture for the current level.
 */
@Composable
fun PirSection(
    deviceProperty: PropertyDataUiState,
    seekBarMode: Int,
    originalValueMap: Map<DevicePropertyPath, Int> = emptyMap(),
    showPirSwitch: Boolean,
    showHuman: Boolean,
    hideHumanIndicator: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    LegacyPanel {
        if (showPirSwitch) {
            LegacySwitchRow(
                title = R.string.setting_person_track,
                checked = deviceProperty.smdActive == 1,
                enabled = true,
                paddingTop = 20.dp,
                onCheckedChange = { checked ->
                    writeSmdActiveToggle(onIntent, checked)
                }
            )
            if (deviceProperty.humanIndicator != null && !hideHumanIndicator) {
                LegacySwitchRow(
                    title = R.string.setting_human_indicator,
                    checked = deviceProperty.humanIndicator == 1,
                    enabled = true,
                    onCheckedChange = { checked ->
                        writeHumanIndicatorToggle(onIntent, checked)
                    }
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, top = 24.dp, end = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With showHuman, the heading uses setting_pir and the bar's outer labels read near
            // and far. Without it, the heading uses setting_pir_human and the labels read low and
            // high.
            val detectAreaText = stringResource(
                if (showHuman) R.string.setting_pir
                else R.string.setting_pir_human
            )
            LegacySettingTitleText(
                text = detectAreaText,
                modifier = Modifier.clickable {
                    onIntent(Stream2Intent.JumpToDetectionGuide)
                }
            )
            Icon(
                painter = painterResource(R.mipmap.mip_ic_ts),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .size(18.dp)
                    .clickable {
                        onIntent(Stream2Intent.JumpToDetectionGuide)
                    },
                tint = Color.Unspecified
            )
        }

        // Pending value first, then the device value, then 0, clamped to the bar's 0..3; for
        // example, a stored 4 shows as 3.
        val pirSensitivityValue = originalValueMap[DevicePropertyPath.PirSensit] ?: deviceProperty.pirSensit ?: 0
        val pirSensitivity = pirSensitivityValue.coerceIn(0, 3)
        val pirSensitivityLabels = listOf(
            R.string.off,
            if (showHuman) R.string.near else R.string.low,
            R.string.middle,
            if (showHuman) R.string.far else R.string.high
        )
        // seekBarMode and 12.dp fill seekKey and topPadding positionally, so a new seekBarMode
        // snaps the bar back to the stored value.
        LegacySeekBarRow(
            value = pirSensitivity,
            valueRange = 0..3,
            options = pirSensitivityLabels,
            enabled = true,
            seekBarMode,
            12.dp,
            onValueChangeFinished = { value -> writePirSensit(onIntent, value) }
        )

        // The picture is computed from the stored value, not the dragged position, so it changes
        // only once the write shows up in originalValueMap or the device value.
        PirSensitivityImage(
            level = (originalValueMap[DevicePropertyPath.PirSensit] ?: deviceProperty.pirSensit ?: 0).coerceIn(0, 3)
        )
    }
}

/**
 * PIR page of AOV devices: the person-track switch, the human indicator, and the five-level
 * sensitivity selector; a pending value wins over the device value.
 */
@Composable
fun personTrackSection(
    deviceProperty: PropertyDataUiState,
    level: Int,
    pendingSettingValues: Map<DevicePropertyPath, Int> = emptyMap(),
    onIntent: (Stream2Intent) -> Unit
) {
    // remember is keyed only on the device value and level, so a change in the pending value alone
    // does not refresh the index. The state also takes the selector's picks through
    // bindSensitivitySelector. The value is clamped to the selector's 0..4.
    val pirSensitState = remember(deviceProperty.pirSensit, level) {
        mutableIntStateOf((pendingSettingValues[DevicePropertyPath.PirSensit] ?: deviceProperty.pirSensit ?: 0).coerceIn(0, 4))
    }
    LegacyPanel {
        AovPersonTrackRow(
            checked = deviceProperty.smdActive == 1,
            enabled = true,
            onCheckedChange = { writeSmdActiveToggle(onIntent, it) }
        )
        // A null humanIndicator means the device lacks the property, so the row is left out.
        if (deviceProperty.humanIndicator != null) {
            LegacySwitchRow(
                title = R.string.setting_human_indicator,
                checked = deviceProperty.humanIndicator == 1,
                onCheckedChange = { writeHumanIndicatorToggle(onIntent, it) }
            )
        }
        // The whole heading row, including its padding, opens the detection guide.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onDetectionGuideClick(onIntent) }
                .padding(start = 24.dp, top = 24.dp, end = 24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LegacySettingTitleText(stringResource(R.string.detection_sensitivity))
            Icon(
                painter = painterResource(R.mipmap.mip_ic_ts),
                contentDescription = null,
                modifier = Modifier.padding(start = 5.dp).size(18.dp),
                tint = Color.Unspecified
            )
        }
        // key(level) throws away the AndroidView and builds a fresh selector through the factory
        // whenever level changes. update then reapplies the index and listener, and runs again
        // when the state it reads changes.
        key(level) {
            AndroidView(
                factory = { context -> createSensitivitySelector(context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .height(70.dp),
                update = { selector -> bindSensitivitySelector(pirSensitState, onIntent, selector) }
            )
        }
    }
}

// Factory for the sensitivity preview view.
private fun createSensitivitySelector(context: Context): SensitivitySelector =
    SensitivitySelector(context)

/**
 * System-panel switch row. It adds an optional third tip line in smaller text and uses material3
 * switch colours with a filled track and no unchecked border.
 */
@Composable
private fun LegacySystemSwitchRow(
    title: Int,
    sub: Int? = null,
    tip: Int? = null,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 24.dp, end = 24.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier.weight(1f).padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LegacySettingTitleText(text = stringResource(title))
            if (sub != null) {
                Spacer(modifier = Modifier.height(4.dp))
                LegacySettingSubText(text = stringResource(sub))
            }
            if (tip != null) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = stringResource(tip),
                    fontSize = 12.sp,
                    color = AppColors.cardBackground
                )
            }
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = androidx.compose.material3.SwitchDefaults.colors(
                checkedThumbColor = AppColors.background,
                checkedTrackColor = AppColors.blueAccent,
                uncheckedThumbColor = AppColors.background,
                uncheckedTrackColor = Color(0xFFDDDDDD),
                uncheckedBorderColor = Color.Transparent
            )
        )
    }
}

// Draws a battery outline with a small cap on the right; the fill is hidden while on USB power (state 5).
private fun DrawScope.drawBatteryLevel(state: Int, level: Float) {
    // Sizes are converted from dp to pixels. The body leaves room on the right for the cap and its
    // gap, and the outline is inset by its stroke width so it is not clipped. Example: a 30x14 dp
    // box at density 1 gives bodyWidth 26, bodyHeight 13 and an outline of 25x12.
    val strokeWidth = 1.dp.toPx()
    val capWidth = 2.dp.toPx()
    val capOffset = 2.dp.toPx()
    val capGap = 1.dp.toPx()
    val bodyLeft = strokeWidth
    val bodyTop = strokeWidth
    val bodyWidth = (size.width - capOffset - capGap - strokeWidth)
    val bodyHeight = (size.height - strokeWidth)
    val bodyStrokeSize = Size(
        max(bodyWidth - strokeWidth, 0f),
        max(bodyHeight - strokeWidth, 0f),
    )

    // The fill is skipped at state 5 and at level 0. It sits 2 dp inside the outline, and its
    // width scales with level. Continuing the example, the fill area is 21x8, so level 0.5 draws
    // 10.5 wide; levels at or below 0.2 draw red.
    if (state != 5 && level > 0f) {
        val fillInset = 2.dp.toPx()
        val fillWidth = max(bodyStrokeSize.width - (fillInset * 2), 0f)
        val fillHeight = max(bodyStrokeSize.height - (fillInset * 2), 0f)
        val fillColor = if (level <= 0.2f) Color.Red else AppColors.blueAccent
        drawRoundRect(
            color = fillColor,
            topLeft = Offset(fillInset + strokeWidth, fillInset + strokeWidth),
            size = Size((fillWidth * level), fillHeight),
            cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()),
        )
    }

    drawRoundRect(
        color = AppColors.blueAccent,
        topLeft = Offset(bodyLeft, bodyTop),
        size = bodyStrokeSize,
        cornerRadius = CornerRadius(capWidth, capWidth),
        style = Stroke(width = strokeWidth),
    )

    // The cap sits just right of the body and is centred vertically at half the body's height.
    // With the example, it is drawn at x 27, y 4, with size 2x6.
    drawRoundRect(
        color = AppColors.blueAccent,
        topLeft = Offset(bodyWidth + capGap, (bodyStrokeSize.height / 4) + strokeWidth),
        size = Size(capOffset, bodyStrokeSize.height / 2),
        cornerRadius = CornerRadius(capWidth, capWidth),
        style = Stroke(width = strokeWidth),
    )
}

/**
 * The border colour marks the selection. clickable comes before padding, so the whole card,
 * padding included, responds to taps, and it stays tappable while selected.
 */
@Composable
private fun RowScope.PowerModeCard(
    title: Int,
    hint: Int,
    icon: Int,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(4.dp)
    val appColor = AppColors
    Column(
        modifier =
            Modifier
                .weight(1f)
                .background(appColor.background, shape)
                .border(1.dp, if (selected) appColor.blueAccent else appColor.gray300, shape)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(title),
            color = appColor.darkSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(35.dp),
            tint = Color.Unspecified,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(hint),
            color = appColor.gray500,
            fontSize = 13.sp,
        )
    }
}

@Composable
private fun BatterySummary(
    batteryPercent: Float?,
    batteryState: Int?,
) {
    // Rounds the percent, so 19.6 becomes 20 and falls in the low-power branch. A state such as
    // 0x0103 reduces to 3. A null or negative value in either field returns before anything is
    // drawn.
    val shownBatteryLevel = batteryPercent?.roundToInt()?.takeIf { it >= 0 } ?: return
    // Only the low byte carries the charge state.
    val shownBatteryState = batteryState?.takeIf { it >= 0 }?.and(0xff) ?: return
    // The charge codes 5, 3 and 4 win over the level. Otherwise the normal text is used, except
    // that 20 or less gives low power. For example, state 1 at 15% shows low power, while state 3
    // at 15% shows charging.
    val batteryDescRes =
        when {
            shownBatteryState == 5 -> R.string.setting_battery_usb
            shownBatteryState == 3 -> R.string.setting_battery_charging
            shownBatteryState == 4 -> R.string.setting_battery_chargend
            shownBatteryLevel >= 100 -> R.string.setting_battery_normal
            shownBatteryLevel <= 20 -> R.string.setting_battery_lowpower
            else -> R.string.setting_battery_normal
        }
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 20.dp, end = 20.dp),
        shape = RoundedCornerShape(8.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = AppColors.background,
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        BatterySummaryContent(shownBatteryLevel, shownBatteryState, batteryDescRes)
    }
}

/**
 * Maps the flags into PushSectionContent by position: option1 and option4 are the two PIR flags,
 * option2 shows the push-call row, and option3 hides the low-power row.
 */
@Composable
fun PushSection(
    deviceProperty: PropertyDataUiState,
    option1Supported: Boolean,
    option2Supported:Boolean,
    option3Supported:Boolean,
    option4Supported:Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    LegacyPanel {
        PushSectionContent(option1Supported,option4Supported,deviceProperty,onIntent,option2Supported,option3Supported)
    }
}

/**
 * Common frame of the sections: a full-width card with 12 dp outer padding around a column with 36
 * dp bottom padding. content runs in ColumnScope, so callers can use weight and alignment.
 */
@Composable
private fun LegacyPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    LegacySettingCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp),
    ) {
        Column(modifier = Modifier.padding(bottom = 36.dp)) {
            content()
        }
    }
}

/**
 * Alarm page: the light mode rows of sound-light devices, the IR on/auto/off bar and the alarm
 * volume; a pending value wins over the device value.
 */
@Composable
fun alarmSection(
    deviceProperty: PropertyDataUiState,
    pendingSettingValues: Map<DevicePropertyPath, Int> = emptyMap(),
    level: Int,
    supportScore: Boolean,
    supportIr: Boolean,
    alarmEnabled: Boolean,
    supportEnergyMode: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    // The pending SlMode is decoded the same way as the device value. The panel's ColumnScope is
    // passed as scope because alarmSectionContent is not a ColumnScope extension.
    val slModeState = SlModeProtocol.parseState(
        pendingSettingValues[DevicePropertyPath.SlMode] ?: deviceProperty.slMode
    )
    // Alarm volume: pending value first, then the device value, then 0, clamped to the slider's
    // 0..100.
    val alarmVolume = (pendingSettingValues[DevicePropertyPath.RingVolume] ?: deviceProperty.ringVolume ?: 0)
        .coerceIn(0, 100)
    LegacyPanel {
        alarmSectionContent(
            supportScore = supportScore,
            supportEnergyMode = supportEnergyMode,
            slMode = slModeState.lightMode,
            dispatch = onIntent,
            supportIr = supportIr,
            slModeOption = slModeState.soundMode,
            alarmEnabled = alarmEnabled,
            alarmVolume = alarmVolume,
            alarmVolumeStep = level,
            scope = this,
        )
    }
}

/**
 * Which rows appear depends on the capability flags. supportScore shows the light-mode radio rows,
 * adding supportEnergyMode puts the two energy rows on top, and supportIr without supportScore
 * shows only the on/auto/off bar. Sub-rows under colour (1), night (2) and all-day (3) appear only
 * while that light mode is selected, and they read the sound part.
 */
@Composable
private fun alarmSectionContent(
    supportScore: Boolean,
    supportEnergyMode: Boolean,
    slMode: Int,
    dispatch: (Stream2Intent) -> Unit,
    supportIr: Boolean,
    slModeOption: Int,
    alarmEnabled: Boolean,
    alarmVolume: Int,
    alarmVolumeStep: Int,
    scope: ColumnScope,
) {
    with(scope) {
        if (supportScore && supportEnergyMode) {
            SlModeRow(
                titleRes = R.string.setting_sl_ir_energy,
                subRes = R.string.setting_sl_ir_energy_info,
                checked = slMode == 4,
                enabled = true,
                onClick = { checked ->
                    writeSlModeFourOnCheck(dispatch, checked)
                },
            )
            SlModeRow(
                titleRes = R.string.setting_sl_color_energy,
                subRes = R.string.setting_sl_color_energy_info,
                checked = slMode == 5,
                enabled = true,
                onClick = { checked ->
                    writeSlModeFiveOnCheck(dispatch, checked)
                },
            )
        }
        if (supportScore || supportIr) {
            if (supportScore) {
                SlModeRow(
                    titleRes = R.string.setting_sl_ir,
                    subRes = R.string.setting_sl_ir_info,
                    checked = slMode == 0,
                    enabled = true,
                    onClick = { checked ->
                        writeSlModeZeroOnCheck(dispatch, checked)
                    },
                )
            }
            // && binds tighter than ||, so this reads as (supportScore and light mode 0) or (IR
            // without score).
            if (supportScore && slMode == 0 || !supportScore && supportIr) {
                // Stored values 0 and 1 swap places on the on/auto/off bar.
                val toggledScope = when (slModeOption) {
                    0 -> 1
                    1 -> 0
                    else -> slModeOption.coerceIn(0, 2)
                }
                // Examples: stored 0 shows at position 1 ("auto"), stored 1 at position 0 ("on"),
                // and stored 2 at "off"; anything larger is clamped to 2.
                LegacySeekBarRow(
                    value = toggledScope,
                    valueRange = 0..2,
                    options = listOf(R.string.on, R.string.auto, R.string.off),
                    enabled = true,
                    topPadding = 20.dp,
                    onValueChangeFinished = { value ->
                        writeSlModeToggled(dispatch, value)
                    },
                )
            }
            if (supportScore) {
                SlModeRow(
                    titleRes = R.string.setting_sl_color,
                    subRes = null,
                    checked = slMode == 1,
                    enabled = true,
                    onClick = { checked ->
                        writeSlModeOneDefault(dispatch, checked)
                    },
                )
                if (slMode == 1) {
                    // The smart-colour option is left out on devices with energy mode, leaving
                    // only the night-colour sub-row.
                    if (!supportEnergyMode) {
                        SlModeRow(
                            titleRes = R.string.setting_sl_color_smart,
                            subRes = R.string.setting_sl_color_smart_info,
                            checked = slModeOption == 0,
                            enabled = true,
                            modifier = Modifier.padding(horizontal = 24.dp),
                            onClick = { checked ->
                                writeSlModeOneOff(dispatch, checked)
                            },
                        )
                    }
                    SlModeRow(
                        titleRes = R.string.setting_sl_color_night,
                        subRes = R.string.setting_sl_color_night_sub,
                        checked = slModeOption == 1,
                        enabled = true,
                        modifier = Modifier.padding(horizontal = 24.dp),
                        onClick = { checked ->
                            writeSlModeOneOn(dispatch, checked)
                        },
                    )
                }
                SlModeRow(
                    titleRes = R.string.setting_sl_night,
                    subRes = R.string.setting_sl_night_info,
                    checked = slMode == 2,
                    enabled = true,
                    onClick = { checked ->
                        writeSlModeTwoDefault(dispatch, checked)
                    },
                )
                if (slMode == 2) {
                    SlAlarmSoundSwitchRow(
                        titleRes = R.string.setting_sl_night_sound,
                        checked = slModeOption == 0,
                        enabled = true,
                        onCheckedChange = { checked ->
                            writeSlModeTwoInverted(dispatch, checked)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp, end = 48.dp),
                    )
                }
                SlModeRow(
                    titleRes = R.string.setting_sl_allday,
                    subRes = R.string.setting_sl_allday_info,
                    checked = slMode == 3,
                    enabled = true,
                    onClick = { checked ->
                        writeSlModeThreeDefault(dispatch, checked)
                    },
                )
                if (slMode == 3) {
                    SlAlarmSoundSwitchRow(
                        titleRes = R.string.setting_sl_allday_night,
                        checked = slModeOption == 0,
                        enabled = true,
                        onCheckedChange = { checked ->
                            writeSlModeThreeInverted(dispatch, checked)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 16.dp, end = 48.dp),
                    )
                }
            }
        }
        if (alarmEnabled) {
            // The title shows the stored volume, not the dragged position, so it changes only
            // after the write returns through pendingSettingValues or the device.
            legacySeekBarTitleRow(
                titleRes = R.string.setting_sl_alarm_volume,
                subtitle = "${alarmVolume}%",
                topPadding = 24.dp,
            )
            // The bar spans 0..100 and re-syncs when alarmVolumeStep (the refresh key) changes; it
            // has no top padding because the title row above supplies the spacing.
            LegacySeekBarRow(
                value = alarmVolume,
                valueRange = 0..100,
                enabled = true,
                seekKey = alarmVolumeStep,
                topPadding = 0.dp,
                onValueChangeFinished = { value ->
                    emitAlarmVolume(dispatch, value)
                },
            )
        }
    }
}

/**
 * Selects light mode 4, the IR energy row, and writes only on true.
 */
private fun writeSlModeFourOnCheck(dispatch: (Stream2Intent) -> Unit, checked: Boolean) {
    if (checked) dispatch(Stream2Intent.WriteSlMode(4))
}

/**
 * A horizontal title-and-slider row over 0..100 with no steps, so the release value is truncated;
 * for example, 37.8 sends 37.
 */
@Composable
private fun LegacySystemSliderRow(
    titleRes: Int,
    value: Int,
    enabled: Boolean,
    refreshKey: Int = 0,
    onValueChange: (Int) -> Unit
) {
    var sliderValue by remember { mutableFloatStateOf(value.toFloat()) }
    // Re-sync the local slider position whenever the device value or the refresh key changes
    LaunchedEffect(value, refreshKey) {
        sliderValue = value.toFloat()
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 24.dp, end = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LegacySettingTitleText(stringResource(titleRes))
        Slider(
            value = sliderValue,
            onValueChange = { sliderValue = it },
            modifier = Modifier
                .weight(1f)
                .height(32.dp)
                .padding(start = 32.dp),
            enabled = enabled,
            valueRange = 0f..100f,
            onValueChangeFinished = { onValueChange(sliderValue.toInt()) },
            colors = SliderDefaults.colors(
                thumbColor = Color(0xFF70C6AB),
                activeTrackColor = AppColors.blueAccent,
                inactiveTrackColor = Color(0xFFF2F2F3)
            )
        )
    }
}

/**
 * AOV detection page: a PIR switch, a divider, three object-type toggles that treat 1 as on, then
 * a five-level sensitivity selector with lowest/highest end labels.
 */
@Composable
fun AovPirSection(
    deviceProperty: PropertyDataUiState,
    refreshKey: Int,
    optimisticValues: Map<DevicePropertyPath, Int> = emptyMap(),
    onIntent: (Stream2Intent) -> Unit
) {
    LegacyPanel {
        LegacySettingTitleText(
            stringResource(R.string.detection_type),
            modifier = Modifier.padding(start = 10.dp, top = 15.dp, end = 10.dp)
        )
        LegacySwitchRow(
            R.string.setting_pir,
            null,
            deviceProperty.smdActive == 1,
            true,
            onCheckedChange = { writeSmdActiveToggle(onIntent, it) }
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 15.dp, end = 10.dp)
                .height(1.dp)
                .background(Color(0xFFEBEBEB))
        )
        DetectionToggleRow(
            R.string.setting_pir_human,
            R.mipmap.mip_pir_person,
            deviceProperty.humanDetection == 1,
            true,
            { onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.HumanDetection, it)) }
        )
        DetectionToggleRow(
            R.string.setting_pir_car,
            R.mipmap.mip_pir_car,
            deviceProperty.vehicleDetection == 1,
            true,
            { onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.VehicleDetection, it)) }
        )
        DetectionToggleRow(
            R.string.setting_pir_pet,
            R.mipmap.mip_pir_pet,
            deviceProperty.petDetection == 1,
            true,
            { onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.PetDetection, it)) }
        )
        LegacySettingTitleText(
            stringResource(R.string.detection_sensitivity),
            modifier = Modifier.padding(start = 10.dp, top = 24.dp, end = 10.dp)
        )
        val optimisticSensitivity = optimisticValues[DevicePropertyPath.PirSensit]
        // Optimistic value first, then the device value; the selector has five levels (0..4)
        var sensitivity by remember(deviceProperty.pirSensit, refreshKey) {
            mutableIntStateOf((optimisticSensitivity ?: deviceProperty.pirSensit ?: 0).coerceIn(0, 4))
        }
        // Runs after composition and reapplies the device value. When the device value is null it
        // leaves the optimistic or earlier value in place.
        LaunchedEffect(deviceProperty.pirSensit, refreshKey) {
            deviceProperty.pirSensit?.let { sensitivity = it.coerceIn(0, 4) }
        }
        // key(refreshKey) builds a fresh selector view whenever the refresh key changes.
        key(refreshKey) {
            AndroidView(
                factory = { context -> SensitivitySelector(context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .height(70.dp),
                update = { selector ->
                    selector.setSelectedIndex(sensitivity)
                    selector.onSensitivityChangeListener = { index ->
                        sensitivity = index
                        // The chosen level goes out as soon as it is picked.
                        writePirSensit(onIntent, index)
                    }
                }
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 15.dp, top = 5.dp, end = 15.dp),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(stringResource(R.string.lowest), color = AppColors.darkSurface, fontSize = 15.sp)
            Text(stringResource(R.string.highest), color = AppColors.darkSurface, fontSize = 15.sp)
        }
    }
}

    // ── AOV work mode panel ──

    @Composable
    private fun AovWorkModePanel(
        workModel: Int,
        aovThreshold: Int,
        aovDelayTime: Int,
        chargeFlicker: Boolean,
        aovWkFreq: Int,
        onWorkModeZero: (Int) -> Unit,
        onWorkModeTwo: (Int) -> Unit,
        onAovDelayChanged: (Int) -> Unit,
    ) {
        // Holds two radio-style mode rows and a seconds-per-frame slider, all gated by
        // chargeFlicker. The AI row sends 0 and the full-time row sends 2, both through
        // onWorkModeZero. The slider spans 1..10, uses aovWkFreq as its refresh key and has no
        // option labels, so the fixed "1s" and "10s" texts below mark its ends.
        Column(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .padding(start = 20.dp, top = 12.dp, end = 20.dp)
        ) {
            LegacySettingTitleText(
                stringResource(R.string.setting_work_model) + ":"
            )
            AovModeSelectRow(
                R.string.setting_ai_sb_model,
                R.string.ai_detection_realtime,
                R.mipmap.mip_model_ai_sb,
                workModel == 0,
                chargeFlicker,
                { sendWorkModeZero(onWorkModeZero) }
            )
            SettingDivider()
            AovModeSelectRow(
                R.string.setting_full_time_model,
                R.string.power_realtime_rule,
                R.mipmap.mip_model_all_time,
                workModel == 2,
                chargeFlicker,
                { sendWorkModeTwo(onWorkModeZero) }
            )
            SettingDivider()
            // Shows the current seconds, such as "3s", with a tighter 10 dp top gap; the slider
            // below adds no top padding.
            legacySeekBarTitleRow(R.string.setting_aov_fps, "${aovDelayTime}s", 10.dp)
            LegacySeekBarRow(
                aovDelayTime,
                1..10,
                emptyList(),
                chargeFlicker,
                aovWkFreq,
                0.dp,
                onAovDelayChanged
            )
            Row(
                Modifier.Companion.fillMaxWidth().padding(horizontal = 6.dp),
                Arrangement.SpaceBetween
            ) {
                Text("1s", color = AppColors.gray500, fontSize = 12.sp)
                Text("10s", color = AppColors.gray500, fontSize = 12.sp)
            }
        }
    }

    /**
     * Reports mode 0 to the given callback.
     */
    private fun sendWorkModeZero(function: (Int) -> Unit) {
        function(0)
    }

    /**
     * Reports mode 2 to the given callback.
     */
    private fun sendWorkModeTwo(function: (Int) -> Unit) {
        function(2)
    }

    /**
     * Picks a picture for levels 1 to 3 and the level-0 picture for everything else, including 0
     * and out-of-range values such as -1 or 4.
     */
    @Composable
    fun PirSensitivityImage(level: Int) {
        Icon(
            painterResource(
                when (level) {
                    1 -> R.mipmap.mip_pir_1
                    2 -> R.mipmap.mip_pir_2
                    3 -> R.mipmap.mip_pir_3
                    else -> R.mipmap.mip_pir_0
                }
            ),
            null,
            Modifier.Companion.fillMaxWidth().padding(top = 6.dp).height(180.dp),
            Color.Unspecified
        )
    }

    // ── Battery level indicator ──

    // chargeState 3 shows the charging icon, 5 the USB power icon.
    @Composable
    private fun BatteryLevelIndicator(level: Int, chargeState: Int, modifier: Modifier = Modifier) {
        // Converts the percent to a clamped fraction, so 150 draws full and -5 draws empty. The
        // state icon is stacked over the centre of the drawn battery.
        val fraction = (level / 100f).coerceIn(0f, 1f)
        Box(modifier, contentAlignment = Alignment.Center) {
            Canvas(Modifier.Companion.fillMaxSize()) {
                drawBatteryLevel(chargeState, fraction)
            }
            when (chargeState) {
                3 -> Icon(
                    painterResource(libp.camera.ui.R.mipmap.mip_power_charging),
                    null,
                    Modifier.Companion.size(6.dp, 8.dp),
                    AppColors.batteryIconTint
                )
                5 -> Icon(
                    painterResource(libp.camera.ui.R.mipmap.mip_power_usb),
                    null,
                    Modifier.Companion.size(13.dp, 5.dp),
                    AppColors.batteryIconTint
                )
                else -> {}
            }
        }
    }

    private fun clickable(function: (Stream2Intent) -> Unit) {
        function(Stream2Intent.JumpToDetectionGuide)
    }

    /**
     * Sends the person-tracking or PIR switch state as a toggle write on SmdActive. It is shared
     * by the PIR, person-track and AOV PIR sections.
     */
    private fun writeSmdActiveToggle(
        function: (Stream2Intent) -> Unit,
        smdActiveState: Boolean
    ) {
        function(Stream2Intent.WriteToggle(DevicePropertyPath.SmdActive, smdActiveState))
    }

    /**
     * Runs as the AndroidView's update. It pushes the current index, keeps the view enabled, and
     * installs a listener that stores the pick and writes it.
     */
    private fun bindSensitivitySelector(
        pirSensitState: MutableIntState,
        onIntent: (Stream2Intent) -> Unit,
        selector: SensitivitySelector
    ) {
        selector.setSelectedIndex(readIntState(pirSensitState))
        selector.setEnabled(true)
        selector.onSensitivityChangeListener = { nextIndex: Int? -> onPirSensitivityChanged(onIntent, pirSensitState, nextIndex as Int) }
    }

    /**
     * Opens the detection guide from the person-track heading.
     */
    private fun onDetectionGuideClick(function: (Stream2Intent) -> Unit) {
        function(Stream2Intent.JumpToDetectionGuide)
    }

    /**
     * Sends the human indicator switch state as a toggle write on HumanIndicator.
     */
    private fun writeHumanIndicatorToggle(function: (Stream2Intent) -> Unit, humanIndicatorState: Boolean) {
        function(Stream2Intent.WriteToggle(DevicePropertyPath.HumanIndicator, humanIndicatorState))
    }

    /**
     * Sends a sensitivity level through the dedicated intent. PirSection sends 0..3 and
     * AovPirSection sends the selector's index.
     */
    private fun writePirSensit(function: (Stream2Intent) -> Unit, sensitivity: Int) {
        function(Stream2Intent.WritePirSensit(sensitivity))
    }

    /**
     * Updates the local state before sending, so the selector keeps showing the pick until a new
     * device value or key replaces it.
     */
    private fun onPirSensitivityChanged(
        onIntent: (Stream2Intent) -> Unit,
        pirSensitState: MutableIntState,
        nextIndex: Int
    ) {
        writeIntState(pirSensitState, nextIndex)
        onIntent(Stream2Intent.WritePirSensit(nextIndex))
    }

/**
 * Reading intValue inside the AndroidView update makes that update observe the state, so a later
 * write runs it again.
 */
private fun readIntState(state: MutableIntState): Int = state.intValue

/**
 * Writing intValue triggers the update blocks and recompositions that read this state.
 */
private fun writeIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}
