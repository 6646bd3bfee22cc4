package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import kotlin.math.max
import kotlin.math.roundToInt

// Draws a battery outline with a small cap on the right; the fill is hidden while on USB power (state 5).
private fun DrawScope.drawBatteryLevel(state: Int, level: Float) {
    val strokeWidth = 1.dp.toPx()
    val capWidth = 2.dp.toPx()
    val capOffset = 2.dp.toPx()
    val capGap = 1.dp.toPx()
    val bodyLeft = strokeWidth
    val bodyTop = strokeWidth
    // Leaves room on the right for the cap and its gap. For a 24dp-wide canvas, the body is 24 - 2
    // - 1 - 1 = 20dp and its stroke box is 19dp.
    val bodyWidth = (size.width - capOffset - capGap - strokeWidth)
    val bodyHeight = (size.height - strokeWidth)
    // Clamped at zero so a canvas smaller than the strokes never yields a negative size.
    val bodyStrokeSize = Size(
        max(bodyWidth - strokeWidth, 0f),
        max(bodyHeight - strokeWidth, 0f),
    )

    // No fill is drawn on USB power or at level 0. Level acts as a fraction of the inner width,
    // and at 0.2 or below the fill turns red.
    if (state != 5 && level > 0f) {
        val fillInset = 2.dp.toPx()
        // The fill sits 2dp inside the stroke box on every side. This is why the box is shrunk by
        // twice the inset.
        val fillWidth = max(bodyStrokeSize.width - (fillInset * 2), 0f)
        val fillHeight = max(bodyStrokeSize.height - (fillInset * 2), 0f)
        val fillColor = if (level <= 0.2f) Color.Red else AppColors.instance.getBlueAccent()
        drawRoundRect(
            color = fillColor,
            topLeft = Offset(fillInset + strokeWidth, fillInset + strokeWidth),
            size = Size((fillWidth * level), fillHeight),
            cornerRadius = CornerRadius(1.dp.toPx(), 1.dp.toPx()),
        )
    }

    drawRoundRect(
        color = AppColors.instance.getBlueAccent(),
        topLeft = Offset(bodyLeft, bodyTop),
        size = bodyStrokeSize,
        cornerRadius = CornerRadius(capWidth, capWidth),
        style = Stroke(width = strokeWidth),
    )

    // The cap starts a quarter of the way down and is half the body's height, so it stays
    // vertically centred on the body.
    drawRoundRect(
        color = AppColors.instance.getBlueAccent(),
        topLeft = Offset(bodyWidth + capGap, (bodyStrokeSize.height / 4) + strokeWidth),
        size = Size(capOffset, bodyStrokeSize.height / 2),
        cornerRadius = CornerRadius(capWidth, capWidth),
        style = Stroke(width = strokeWidth),
    )
}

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
    val appColor = AppColors.instance
    // Clickable comes before padding, so the padded area is also tappable. The border colour alone
    // marks selection.
    Column(
        modifier =
            Modifier
                .weight(1f)
                .background(appColor.getBackground(), shape)
                .border(1.dp, if (selected) appColor.getBlueAccent() else appColor.getGray300(), shape)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(title),
            color = appColor.getDarkSurface(),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.height(12.dp))
        // An unspecified tint keeps the drawable's own colours.
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(35.dp),
            tint = Color.Unspecified,
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(hint),
            color = appColor.getGray500(),
            fontSize = 13.sp,
        )
    }
}

@Composable
private fun BatterySummary(
    batteryPercent: Float?,
    batteryState: Int?,
) {
    // A null or negative percent or state returns before the Card is built, so the whole summary
    // is hidden. The percent is rounded first, so 99.6 shows as 100.
    val shownBatteryLevel = batteryPercent?.roundToInt()?.takeIf { it >= 0 } ?: return
    // Only the low byte carries the charge state.
    val shownBatteryState = batteryState?.takeIf { it >= 0 }?.and(0xff) ?: return
    // Order matters: the USB (5), charging (3) and charge-ended (4) states win over any level. A
    // level of 100 or more reads as normal before the low-power check at 20 or below.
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
                containerColor = AppColors.instance.getBackground(),
            ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        BatterySummaryContent(shownBatteryLevel, shownBatteryState, batteryDescRes)
    }
}

@Composable
fun PushSection(
    deviceProperty: PropertyDataUiState,
    option1Supported: Boolean,
    option2Supported:Boolean,
    option3Supported:Boolean,
    option4Supported:Boolean,
    onIntent: (DeviceSettingIntent) -> Unit
) {
    LegacyPanel {
        // PushSectionContent receives the options positionally as 1, 4, then the property and
        // callback, then 2 and 3.
        PushSectionContent(option1Supported,option4Supported,deviceProperty,onIntent,option2Supported,option3Supported)
    }
}
