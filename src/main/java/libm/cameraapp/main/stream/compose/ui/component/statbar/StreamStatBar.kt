/*
 * Draws the stream screen's status bar, with battery, charging and signal indicators on the left
 * and a group of tab buttons on the right that turn taps into Stream2Intent values passed to
 * onIntent. ActionPanelTabBar uses its flags to decide which pieces appear and whether to use the
 * detailed tab items or the compact stat items. Items given a StreamGuideTarget report their
 * window bounds through onBounds. A Canvas draws the battery gauge from a 0–1 level. The low byte
 * of the battery state picks an overlay image, and its second byte drives separate charging icons.
 * All state arrives through parameters.
 */
package libm.cameraapp.main.stream.compose.ui.component.statbar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.ActionPanelTab
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

import libp.camera.ui.R as UiR

/**
 * Fixed height of the whole bar, including its 3 dp vertical padding, so the icons and labels lay
 * out inside 50 dp.
 */
val barHeight = 56.dp

/**
 * Stateless bar: every visible part depends only on the arguments, and taps are reported through
 * onIntent rather than handled here.
 */
@Composable
fun ActionPanelTabBar(
    modifier: Modifier = Modifier,
    batteryPercent: Float,
    batteryState: Int,
    showBattery: Boolean,
    signalLevel: Int,
    is4g: Boolean,
    showDetailed: Boolean = false,
    tab: ActionPanelTab = ActionPanelTab.PTZ,
    showShortcuts: Boolean = false,
    showSd: Boolean = false,
    showCloud: Boolean = false,
    showPtz: Boolean = false,
    showPullDown: Boolean = true,
    showLabel: Boolean = false,
    onBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit = {},
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(barHeight)
            .background(colorResource(R.color.white))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Left group, holding the battery, charging and signal indicators in that order.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            if (showBattery) {
                Box(
                    modifier = Modifier.clickable(onClick = { onIntent(Stream2Intent.ConsumptionSettingClick) }),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Only the low byte reaches the indicator, so -1 arrives as 0xFF and 0x0203
                    // arrives as 0x03, which gets the mip_power_charging overlay.
                    BatteryIndicator(
                        percent = batteryPercent,
                        state = batteryState and 0xFF,
                    )
                }
            }
            // Charging flags are kept in the second byte of the battery state
            val chargeState =
                if (batteryState < 0) 0 else ((batteryState shr 8) and 0xFF)
            // Kotlin binds the infix and tighter than ==, so this reads as (chargeState and 0x01)
            // == 0x01. For batteryState 0x0203, chargeState is 0x02, so solarCharging is false and
            // usbCharging is true.
            val solarCharging = chargeState and 0x01 == 0x01
            val usbCharging = (chargeState shr 1) and 0x01 == 0x01
            // The spacer is added only when at least one charging icon follows, so an idle battery
            // leaves no gap. Both icons can show at once.
            if (solarCharging || usbCharging) {
                Spacer(modifier = Modifier.width(6.dp))
                if (solarCharging) {
                    StatBarCircleIcon {
                        Icon(
                            painter = painterResource(R.drawable.vector_solar_charging),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                }
                if (usbCharging) {
                    StatBarCircleIcon {
                        Icon(
                            painter = painterResource(R.drawable.vector_power_usb),
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                }
            }
            // A level of exactly 0 hides the signal indicator entirely. Any other value, including
            // positive ones, shows an icon.
            if (signalLevel != 0) {
                Spacer(modifier = Modifier.width(6.dp))
                StatBarCircleIcon { SignalIndicator(level = signalLevel, is4g = is4g) }
            }
        }
        // The weighted spacer takes all leftover width, pushing the tab group against the right
        // padding.
        Spacer(modifier = Modifier.weight(1f))
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // The detailed mode emits ActionPanelTabClick with the item's own tab and highlights
            // the label of the current tab. The compact mode sends a separate intent per item and
            // never shows a selection.
            if (showDetailed) {
                if (showPtz) DetailedTabItem(
                    icon = R.mipmap.mip_ptz,
                    label = stringResource(R.string.ui_ptz),
                    selected = tab == ActionPanelTab.PTZ,
                    showLabel = showLabel,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.ActionPanelTabClick(ActionPanelTab.PTZ)) },
                )
                // Cloud and SD are the only detailed items with a guide target, so only their
                // bounds reach onBounds.
                if (showCloud) DetailedTabItem(
                    icon = R.mipmap.mip_live_play_cloud,
                    label = stringResource(R.string.ui_cloud_playback),
                    selected = tab == ActionPanelTab.CLOUD_PLAYBACK,
                    showLabel = showLabel,
                    target = StreamGuideTarget.ACTION_PANEL_CLOUD,
                    onBounds = onBounds,
                    onClick = {
                        onIntent(Stream2Intent.ActionPanelTabClick(ActionPanelTab.CLOUD_PLAYBACK))
                    },
                )
                if (showSd) DetailedTabItem(
                    icon = R.mipmap.mip_live_play_sd,
                    label = stringResource(R.string.ui_storage_card),
                    selected = tab == ActionPanelTab.SD_CARD,
                    showLabel = showLabel,
                    target = StreamGuideTarget.ACTION_PANEL_SD,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.ActionPanelTabClick(ActionPanelTab.SD_CARD)) },
                )
                if (showShortcuts) DetailedTabItem(
                    icon = R.mipmap.mip_stream_quick_setting,
                    label = stringResource(R.string.ui_quick),
                    selected = tab == ActionPanelTab.SHORTCUTS,
                    showLabel = showLabel,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.ActionPanelTabClick(ActionPanelTab.SHORTCUTS)) },
                )
                // The pull-down item is never selected, and its wider 14 dp end padding separates
                // it from the right edge. It has no counterpart in the compact mode.
                if (showPullDown) DetailedTabItem(
                    icon = R.mipmap.mip_play_detailed_close,
                    label = stringResource(R.string.ui_pull_down),
                    selected = false,
                    showLabel = showLabel,
                    endPadding = 14.dp,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.DetailedToggleClick) },
                )
            } else {
                // In the compact mode every target is null, so no bounds are reported while this
                // branch is shown.
                if (showPtz) StatBarItem(
                    icon = R.mipmap.mip_ptz,
                    label = stringResource(R.string.ui_ptz),
                    contentDescription = stringResource(R.string.ui_ptz),
                    showLabel = showLabel,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.ShakeClick) },
                )
                if (showCloud) StatBarItem(
                    icon = R.mipmap.mip_live_play_cloud,
                    label = stringResource(R.string.ui_cloud_playback),
                    contentDescription = stringResource(R.string.ui_cloud_playback),
                    showLabel = showLabel,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.CloudClick) },
                )
                if (showSd) StatBarItem(
                    icon = R.mipmap.mip_live_play_sd,
                    label = stringResource(R.string.ui_storage_card),
                    contentDescription = stringResource(R.string.ui_storage_card),
                    showLabel = showLabel,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.SdClick) },
                )
                if (showShortcuts) StatBarItem(
                    icon = R.mipmap.mip_stream_quick_setting,
                    label = stringResource(R.string.ui_quick),
                    contentDescription = stringResource(R.string.ui_quick),
                    showLabel = showLabel,
                    target = null,
                    onBounds = onBounds,
                    onClick = { onIntent(Stream2Intent.ShortcutsClick) },
                )
            }
        }
    }
}

/**
 * Compact bar button: an icon with an optional label below it, and a separate accessibility
 * description.
 */
@Composable
private fun StatBarItem(
    icon: Int,
    label: String,
    contentDescription: String,
    showLabel: Boolean,
    target: StreamGuideTarget?,
    onBounds: (StreamGuideTarget, Rect) -> Unit,
    onClick: () -> Unit,
) {
    // onGloballyPositioned and clickable come before padding, so the reported rectangle and the
    // touch area both include the padding around the icon.
    Column(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                target?.let { onBounds(it, coordinates.boundsInWindow()) }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(start = 6.dp, top = 3.dp, end = 8.dp, bottom = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = contentDescription,
            modifier = Modifier.size(28.dp),
        )
        if (showLabel) {
            Text(text = label, color = Color.Black, fontSize = 12.sp)
        }
    }
}

@Composable
private fun StatBarCircleIcon(content: @Composable BoxScope.() -> Unit) {
    // Circular card-colored backdrop. The 1 dp horizontal and 2 dp vertical padding keep the
    // circle close around a 24 dp icon.
    Box(
        modifier = Modifier
            .background(
                color = AppColors.cardBackground,
                shape = CircleShape
            )
            .padding(start = 1.dp, top = 2.dp, end = 1.dp, bottom = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Composable
private fun SignalIndicator(level: Int, is4g: Boolean) {
    // Conditions are checked top down, so the thresholds are inclusive. -95 and -90 give the first
    // icon, -85 and -80 the second, and -79 the third. The is4g flag only switches between the
    // mipmap and the vector icon families.
    val iconRes = when {
        level <= -90 -> if (is4g) R.mipmap.mip_signal_4g_1 else R.drawable.vector_signal_wifi_1
        level <= -80 -> if (is4g) R.mipmap.mip_signal_4g_2 else R.drawable.vector_signal_wifi_2
        else -> if (is4g) R.mipmap.mip_signal_4g_3 else R.drawable.vector_signal_wifi_3
    }
    Image(
        painter = painterResource(iconRes),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
    )
}

/**
 * Same layout as StatBarItem, except that the label doubles as the content description, the end
 * padding is adjustable, and the label changes color when selected.
 */
@Composable
private fun DetailedTabItem(
    icon: Int,
    label: String,
    selected: Boolean,
    showLabel: Boolean,
    endPadding: Dp = 8.dp,
    target: StreamGuideTarget?,
    onBounds: (StreamGuideTarget, Rect) -> Unit,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                target?.let { onBounds(it, coordinates.boundsInWindow()) }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            )
            .padding(start = 6.dp, top = 3.dp, end = endPadding, bottom = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Image(
            painter = painterResource(icon),
            contentDescription = label,
            modifier = Modifier.size(28.dp),
        )
        if (showLabel) {
            // Selected labels use the card background color. All others are black.
            Text(
                text = label,
                color = if (selected) AppColors.cardBackground else Color.Black,
                fontSize = 12.sp,
            )
        }
    }
}

@Composable
private fun BatteryIndicator(percent: Float, state: Int) {
    // Percent is expected on a 0–100 scale. 150 is clamped to 1, -5 to 0, and 45 gives 0.45.
    val level = (percent / 100f).coerceIn(0f, 1f)
    Box(
        modifier = Modifier
            .height(22.dp)
            .width(40.dp)
            .background(
                AppColors.cardBackground,
                RoundedCornerShape(10.dp)
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The 32×18 dp canvas sits centered in a 40×22 dp pill, leaving a 4 dp border of pill
        // color at each side and 2 dp above and below.
        Box(
            modifier = Modifier.size(width = 32.dp, height = 18.dp),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawBatteryIcon(state, level, this)
            }
            // Overlay images are drawn on top of the canvas. Any state other than 0x03 or 0x05
            // shows the plain gauge.
            when (state) {
                0x03 -> Image(
                    painter = painterResource(id = UiR.mipmap.mip_power_charging),
                    contentDescription = null,
                    modifier = Modifier.size(width = 7.5.dp, height = 8.8.dp),
                )

                0x05 -> Image(
                    painter = painterResource(id = UiR.mipmap.mip_power_usb),
                    contentDescription = null,
                    modifier = Modifier.size(width = 16.5.dp, height = 6.6.dp),
                )
            }
        }
    }
}

/**
 * Geometry for the 32×18 dp canvas in BatteryIndicator: the body runs from x = 1 to 29.5 dp (28.5
 * dp wide) and from y = 2 to 16 dp (14 dp tall). A 1.5 dp terminal sits to the right of it.
 */
private fun drawBatteryIcon(state: Int, level: Float, scope: DrawScope) {
    with(scope) {
        val strokePx = 1.dp.toPx()
        val margin = 2.dp.toPx()
        val terminalWidth = 1.5.dp.toPx()
        val bodyRight = size.width - terminalWidth - strokePx
        val bodyBottom = size.height - margin
        val bodyWidth = bodyRight - strokePx
        val bodyHeight = bodyBottom - margin

        // The fill is skipped for state 0x05, which shows the mip_power_usb overlay instead, and
        // for an empty level.
        if (state != 0x05 && level > 0f) {
            val fillInset = 2.dp.toPx()
            // With a 2 dp inset, the fill can reach 24.5×10 dp. At level 0.5 it is 12.25 dp wide.
            val fillWidth = bodyWidth - fillInset * 2
            val fillHeightMax = bodyHeight - fillInset * 2
            // The fill is red at 20% and below and white above. For example, 0.2 gives red and
            // 0.21 gives white.
            drawRect(
                color = if (level > 0.2f) Color.White else Color.Red,
                topLeft = Offset(strokePx + fillInset, margin + fillInset),
                size = Size((fillWidth * level).coerceAtLeast(0f), fillHeightMax.coerceAtLeast(0f)),
            )
        }

        // The outline is drawn after the fill so that its stroke stays visible over the fill
        // edges.
        drawRoundRect(
            color = Color.White,
            topLeft = Offset(strokePx, margin),
            size = Size(bodyWidth, bodyHeight),
            cornerRadius = CornerRadius(strokePx, strokePx),
            style = Stroke(width = strokePx),
        )
        // The terminal is centered vertically on the body: it starts a quarter of the body height
        // down (5.5 dp) and is half the body tall (7 dp).
        drawRoundRect(
            color = Color.White,
            topLeft = Offset(bodyRight, margin + bodyHeight / 4f),
            size = Size(terminalWidth, bodyHeight / 2f),
            cornerRadius = CornerRadius(strokePx, strokePx),
            style = Stroke(width = strokePx),
        )
    }
}
