package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.domain.DevicePropertyPath

@Composable
private fun LegacySystemSliderRow(
    titleRes: Int,
    value: Int,
    enabled: Boolean,
    refreshKey: Int = 0,
    onValueChange: (Int) -> Unit
) {
    // Local float state lets the thumb move freely while dragging; the device value is only read
    // here and in the effect below.
    var sliderValue by remember { mutableFloatStateOf(value.toFloat()) }
    // Re-sync the local slider position whenever the device value or the refresh key changes
    LaunchedEffect(value, refreshKey) {
        // A refresh bump re-applies the device value even when it is unchanged, snapping back a
        // drag that was never confirmed.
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
                activeTrackColor = AppColors.primary,
                inactiveTrackColor = Color(0xFFF2F2F3)
            )
        )
    }
}

@Composable
fun AovPirSection(
    deviceProperty: PropertyDataUiState,
    refreshKey: Int,
    optimisticValues: Map<DevicePropertyPath, Int> = emptyMap(),
    onIntent: (Int) -> Unit
) {
    LegacyPanel {
        LegacySettingTitleText(
            stringResource(R.string.detection_type),
            modifier = Modifier.padding(start = 10.dp, top = 15.dp, end = 10.dp)
        )
        // The switch states read 1 as on; any other value, including null, shows as off.
        LegacySwitchRow(
            deviceProperty.pirSwitch == 1,
            true,
            { onIntent(if (it) 1 else 0) }
        )
        // A 1 dp thin line separates the main switch from the per-target switches.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, top = 15.dp, end = 10.dp)
                .height(1.dp)
                .background(Color(0xFFEBEBEB))
        )
        LegacyIconSwitchRow(
            R.string.setting_pir_human,
            R.mipmap.mip_pir_person,
            deviceProperty.pirPerson == 1,
            true,
            { onIntent(if (it) 1 else 0) }
        )
        LegacyIconSwitchRow(
            R.string.setting_pir_car,
            R.mipmap.mip_pir_car,
            deviceProperty.pirCar == 1,
            true,
            { onIntent(if (it) 1 else 0) }
        )
        LegacyIconSwitchRow(
            R.string.setting_pir_pet,
            R.mipmap.mip_pir_pet,
            deviceProperty.pirPet == 1,
            true,
            { onIntent(if (it) 1 else 0) }
        )
        LegacySettingTitleText(
            stringResource(R.string.detection_sensitivity),
            modifier = Modifier.padding(start = 10.dp, top = 24.dp, end = 10.dp)
        )
        val optimisticSensitivity = optimisticValues[DevicePropertyPath.PirSensit]
        // Optimistic value first, then the device value; the selector has five levels (0..4)
        var sensitivity by remember(deviceProperty.pirSensitivity, refreshKey) {
            // Remember is keyed on the device value and refreshKey only, so a later change to the
            // optimistic map alone does not reset the level. Example: optimistic 7 gives 4, and
            // with neither value present the level is 0.
            mutableIntStateOf((optimisticSensitivity ?: deviceProperty.pirSensitivity ?: 0).coerceIn(0, 4))
        }
        LaunchedEffect(deviceProperty.pirSensitivity, refreshKey) {
            // When the device reports null, the level keeps its last value instead of falling back
            // to 0.
            deviceProperty.pirSensitivity?.let { sensitivity = it.coerceIn(0, 4) }
        }
        // Keying on refreshKey discards the selector view and builds a new one from the factory,
        // so a refresh also drops any state held inside the view itself.
        key(refreshKey) {
            AndroidView(
                factory = { context -> SensitivitySelector(context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 10.dp, top = 10.dp, end = 10.dp)
                    .height(70.dp),
                update = { selector ->
                    selector.setSelectedIndex(sensitivity)
                    selector.setOnSelectListener { index ->
                        sensitivity = index
                        // The chosen level goes out as soon as it is picked, with nothing to mark
                        // which property it belongs to; every switch in this panel calls the same
                        // onIntent.
                        onIntent(index)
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
