package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
private fun LegacyPanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    LegacySettingCard(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp),
    ) {
        // Bottom padding keeps the last row clear of the card's lower edge.
        Column(modifier = Modifier.padding(bottom = 36.dp)) {
            content()
        }
    }
}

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
        // The two energy rows need both score and energy-mode support; they come before the other
        // mode rows and each selects on its own slMode value, 4 and 5.
        if (supportScore && supportEnergyMode) {
            slModeRow(
                titleRes = R.string.setting_sl_ir_energy,
                infoRes = R.string.setting_sl_ir_energy_info,
                selected = slMode == 4,
                enabled = true,
                onCheckedChange = { checked ->
                    writeSlModeFourOnCheck(dispatch, checked)
                },
            )
            slModeRow(
                titleRes = R.string.setting_sl_color_energy,
                infoRes = R.string.setting_sl_color_energy_info,
                selected = slMode == 5,
                enabled = true,
                onCheckedChange = { checked ->
                    writeSlModeFiveOnCheck(dispatch, checked)
                },
            )
        }
        // Without score or IR support no mode rows are drawn at all, and only the alarm volume can
        // still appear.
        if (supportScore || supportIr) {
            if (supportScore) {
                slModeRow(
                    titleRes = R.string.setting_sl_ir,
                    infoRes = R.string.setting_sl_ir_info,
                    selected = slMode == 0,
                    enabled = true,
                    onCheckedChange = { checked ->
                        writeSlModeZeroOnCheck(dispatch, checked)
                    },
                )
            }
            // The on/auto/off bar appears only while the plain IR mode (slMode 0) is selected on
            // devices that support score, or always on devices that have IR but no score support.
            if (supportScore && slMode == 0 || !supportScore && supportIr) {
                // Stored values 0 and 1 swap places on the on/auto/off bar.
                val toggledScope = when (slModeOption) {
                    0 -> 1
                    1 -> 0
                    else -> slModeOption.coerceIn(0, 2)
                }
                legacySeekBarRow(
                    value = toggledScope,
                    range = 0..2,
                    itemTextRes = listOf(R.string.on, R.string.auto, R.string.off),
                    enabled = true,
                    height = 20.dp,
                    onValueChange = { value ->
                        writeSlModeToggled(dispatch, value)
                    },
                )
            }
            if (supportScore) {
                slModeRow(
                    titleRes = R.string.setting_sl_color,
                    infoRes = null,
                    selected = slMode == 1,
                    enabled = true,
                    onCheckedChange = { checked ->
                        writeSlModeOneDefault(dispatch, checked)
                    },
                )
                // The colour sub-options show only while colour mode (slMode 1) is active and are
                // indented to read as children of that row.
                if (slMode == 1) {
                    // The smart option (slModeOption 0) is hidden when energy mode is supported,
                    // leaving only the night sub-option.
                    if (!supportEnergyMode) {
                        slModeRow(
                            titleRes = R.string.setting_sl_color_smart,
                            infoRes = R.string.setting_sl_color_smart_info,
                            selected = slModeOption == 0,
                            enabled = true,
                            modifier = Modifier.padding(horizontal = 24.dp),
                            onCheckedChange = { checked ->
                                writeSlModeOneOff(dispatch, checked)
                            },
                        )
                    }
                    slModeRow(
                        titleRes = R.string.setting_sl_color_night,
                        infoRes = R.string.setting_sl_color_night_sub,
                        selected = slModeOption == 1,
                        enabled = true,
                        modifier = Modifier.padding(horizontal = 24.dp),
                        onCheckedChange = { checked ->
                            writeSlModeOneOn(dispatch, checked)
                        },
                    )
                }
                slModeRow(
                    titleRes = R.string.setting_sl_night,
                    infoRes = R.string.setting_sl_night_info,
                    selected = slMode == 2,
                    enabled = true,
                    onCheckedChange = { checked ->
                        writeSlModeTwoDefault(dispatch, checked)
                    },
                )
                // Here slModeOption 0 shows the sound switch as on, so the stored value runs
                // opposite to the switch; the all-day switch below follows the same rule.
                if (slMode == 2) {
                    slAlarmSoundSwitchRow(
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
                slModeRow(
                    titleRes = R.string.setting_sl_allday,
                    infoRes = R.string.setting_sl_allday_info,
                    selected = slMode == 3,
                    enabled = true,
                    onCheckedChange = { checked ->
                        writeSlModeThreeDefault(dispatch, checked)
                    },
                )
                if (slMode == 3) {
                    slAlarmSoundSwitchRow(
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
        // Volume controls appear only while the alarm is enabled; the title shows the raw value
        // with a percent sign, so 35 reads as "35%".
        if (alarmEnabled) {
            legacySeekBarTitleRow(
                titleRes = R.string.setting_sl_alarm_volume,
                value = "${alarmVolume}%",
                height = 24.dp,
            )
            // The bar spans 0..100 and moves in alarmVolumeStep increments; it has zero height
            // because the title row above supplies the spacing.
            legacySeekBarRow(
                value = alarmVolume,
                range = 0..100,
                enabled = true,
                step = alarmVolumeStep,
                height = 0.dp,
                onValueChange = { value ->
                    emitAlarmVolume(dispatch, value)
                },
            )
        }
    }
}

/**
 * Unchecking sends nothing, so a selected mode can only be left by checking a different row.
 */
private fun writeSlModeFourOnCheck(dispatch: (Stream2Intent) -> Unit, checked: Boolean) {
    if (checked) dispatch(Stream2Intent.WriteSlMode(4))
}
