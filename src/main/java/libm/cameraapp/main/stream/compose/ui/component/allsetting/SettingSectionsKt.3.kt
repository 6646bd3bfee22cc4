package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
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
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import libm.cameraapp.main.ui.view.SensitivitySelector

object SettingSectionsKt {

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
        Column(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .padding(start = 20.dp, top = 12.dp, end = 20.dp)
        ) {
            SettingWidgetsKt.SettingTitle(
                stringResource(R.string.setting_work_model) + ":"
            )
            // This row is marked selected only when workModel is 0, and the next row only when it
            // is 2. Any other value leaves both rows unselected.
            AovModeSelectRow(
                R.string.setting_ai_sb_model,
                R.string.ai_detection_realtime,
                R.mipmap.mip_model_ai_sb,
                workModel == 0,
                chargeFlicker,
                { sendWorkModeZero(onWorkModeZero) }
            )
            SettingWidgetsKt.SettingDivider()
            AovModeSelectRow(
                R.string.setting_full_time_model,
                R.string.power_realtime_rule,
                R.mipmap.mip_model_all_time,
                workModel == 2,
                chargeFlicker,
                { sendWorkModeTwo(onWorkModeZero) }
            )
            SettingWidgetsKt.SettingDivider()
            // The label shows the raw delay with an "s" suffix, so 5 becomes "5s".
            legacySeekBarTitleRow(R.string.setting_aov_fps, "${aovDelayTime}s", 10.dp)
            // The 1..10 range must match the fixed "1s" and "10s" end labels drawn below.
            legacySeekBarRow(
                aovDelayTime,
                1..10,
                emptyList(),
                chargeFlicker,
                aovWkFreq,
                0.dp,
                onAovDelayChanged
            )
            // The 6.dp horizontal padding places the end labels at the ends of the slider track.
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
     * Sends the fixed mode 0, the same value the first row tests for its selected state.
     */
    private fun sendWorkModeZero(function: (Int) -> Unit) {
        function(0)
    }

    /**
     * Sends the fixed mode 2, the same value the second row tests for its selected state.
     */
    private fun sendWorkModeTwo(function: (Int) -> Unit) {
        function(2)
    }

    @Composable
    fun PirSensitivityImage(level: Int) {
        Icon(
            painterResource(
                when (level) {
                    // Levels outside 1..3, including 0 and negatives, fall through to mip_pir_0.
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
        // Level is read as a percentage and clamped to 0..1. For example, 45 gives 0.45, 150 gives
        // 1.0 and -20 gives 0.0.
        val fraction = (level / 100f).coerceIn(0f, 1f)
        Box(modifier, contentAlignment = Alignment.Center) {
            Canvas(Modifier.Companion.fillMaxSize()) {
                drawBatteryLevel(chargeState, fraction, this)
            }
            // Only charge states 3 and 5 overlay an icon on the bar. Every other state shows the
            // bar alone.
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

    private fun writeSmdActiveToggle(
        function: (Stream2Intent) -> Unit,
        smdActiveState: Boolean
    ) {
        // The toggle value is forwarded unchanged under the SmdActive property path.
        function(Stream2Intent.WriteToggle(DevicePropertyPath.SmdActive, smdActiveState))
    }

    private fun bindSensitivitySelector(
        pirSensitState: MutableIntState,
        onIntent: (Stream2Intent) -> Unit,
        selector: SensitivitySelector
    ) {
        // The current index is applied before the listener is attached, so any callback raised
        // while seeding cannot reach this listener and send a write back to the device.
        selector.setSelectedIndex(readIntState(pirSensitState))
        selector.setEnabled(true)
        // The listener's Int? parameter is cast to Int, so a null index would throw here rather
        // than be passed on.
        selector.setOnSensitivityChangeListener(SensitivitySelector.OnSensitivityChangeListener { nextIndex: Int? -> onPirSensitivityChanged(onIntent, pirSensitState, nextIndex as Int) })
    }

    private fun onDetectionGuideClick(function: (Stream2Intent) -> Unit) {
        function(Stream2Intent.JumpToDetectionGuide)
    }

    private fun writeHumanIndicatorToggle(function: (Stream2Intent) -> Unit, humanIndicatorState: Boolean) {
        // The toggle value is forwarded unchanged under the HumanIndicator property path.
        function(Stream2Intent.WriteToggle(DevicePropertyPath.HumanIndicator, humanIndicatorState))
    }

    private fun writePirSensit(function: (Stream2Intent) -> Unit, sensitivity: Int) {
        function(Stream2Intent.WritePirSensit(sensitivity))
    }

    private fun onPirSensitivityChanged(
        onIntent: (Stream2Intent) -> Unit,
        pirSensitState: MutableIntState,
        nextIndex: Int
    ) {
        // The local state is updated before the intent is sent, so the selector's value and the
        // written sensitivity always carry the same index.
        writeIntState(pirSensitState, nextIndex)
        onIntent(Stream2Intent.WritePirSensit(nextIndex))
    }
}
