package libm.cameraapp.main.stream.compose.ui.component.allsetting

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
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
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacyPanel
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacySettingSubText
import libm.cameraapp.main.stream.compose.ui.component.allsetting.LegacySettingTitleText
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import libm.cameraapp.main.ui.view.SensitivitySelector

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
                topPadding = 20.dp,
                onCheckedChange = { checked ->
                    onIntent(Stream2Intent.WriteSmdActive(checked))
                }
            )
            // The human indicator row appears only while the PIR switch rows are shown, the device
            // reports a humanIndicator value, and the caller has not hidden it.
            if (deviceProperty.humanIndicator != null && !hideHumanIndicator) {
                LegacySwitchRow(
                    title = R.string.setting_human_indicator,
                    checked = deviceProperty.humanIndicator == 1,
                    enabled = true,
                    onCheckedChange = { checked ->
                        onIntent(Stream2Intent.WriteHumanIndicator(checked))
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
            // With showHuman the plain PIR title is used, otherwise the PIR-plus-human title; the
            // sensitivity labels switch between near/far and low/high on the same flag.
            val detectAreaText = stringResource(
                if (showHuman) R.string.setting_pir
                else R.string.setting_pir_human
            )
            // Both the title text and the help icon open the same detection guide, so either one
            // can be tapped.
            LegacySettingTitleText(
                text = detectAreaText,
                modifier = Modifier.clickable {
                    onIntent(Stream2Intent.OpenDetectionGuide)
                }
            )
            Icon(
                painter = painterResource(R.mipmap.mip_ic_ts),
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 5.dp)
                    .size(18.dp)
                    .clickable {
                        onIntent(Stream2Intent.OpenDetectionGuide)
                    },
                tint = Color.Unspecified
            )
        }

        // A value held in originalValueMap wins over the device's reported pirSensit, so the
        // slider keeps showing the pending value until the device reports back; with neither
        // present the level falls back to 0 (off).
        val pirSensitivityValue = originalValueMap[DevicePropertyPath.PirSensit] ?: deviceProperty.pirSensit ?: 0
        // Clamped to 0..3 so that an out-of-range reading still indexes one of the four labels and
        // stays inside the seek bar range; a reported 5 shows as 3.
        val pirSensitivity = pirSensitivityValue.coerceIn(0, 3)
        // One label per level in 0..3, so this list must keep exactly four entries in the order of
        // the range; level 0 is always "off".
        val pirSensitivityLabels = listOf(
            R.string.off,
            if (showHuman) R.string.near else R.string.low,
            R.string.middle,
            if (showHuman) R.string.far else R.string.high
        )
        // seekBarMode and the 12.dp spacing are passed by position, so they must stay in the order
        // of legacySeekBarRow's parameters.
        legacySeekBarRow(
            value = pirSensitivity,
            range = 0..3,
            labels = pirSensitivityLabels,
            enabled = true,
            seekBarMode,
            12.dp,
            onValueChange = { value -> onIntent(Stream2Intent.WritePirSensitivity(value)) }
        )

        // The same fallback chain and clamp as pirSensitivity, so the preview image always shows
        // the same level as the seek bar above it.
        PirSensitivityImage(
            level = (originalValueMap[DevicePropertyPath.PirSensit] ?: deviceProperty.pirSensit ?: 0).coerceIn(0, 3)
        )
    }
}

// Factory for the sensitivity preview view.
private fun createSensitivitySelector(context: Context): SensitivitySelector =
    SensitivitySelector(context)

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
        // The weight lets the text column take all the width the switch does not need, so long
        // titles wrap instead of pushing the switch off the row.
        Column(
            modifier = Modifier.weight(1f).padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LegacySettingTitleText(text = stringResource(title))
            // Each optional line gets its own 4.dp gap above it only when it is present, so no
            // empty space is left when sub or tip is null.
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
