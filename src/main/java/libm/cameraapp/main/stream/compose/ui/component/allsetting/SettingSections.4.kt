package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * A write happens only when the row becomes checked. Unchecking sends nothing, so selecting
 * another mode is the only way to leave mode 5.
 */
private fun writeSlModeFiveOnCheck(onChange: (Stream2Intent) -> Unit, checked: Boolean) {
    if (checked) {
        onChange(Stream2Intent.WriteSlMode(5))
    }
}

/**
 * Same rule as the mode 5 helper: only a true check sends a write, and an uncheck is ignored.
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
    // 0 becomes 1 and 1 becomes 0. Any other mode, for example 3, is passed through unchanged.
    val next = when (mode) {
        0 -> 1
        1 -> 0
        else -> mode
    }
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
    // The slider keeps its own drag position, so the thumb moves smoothly without writing on every
    // frame. The caller sees a value only when the drag finishes.
    val sliderBarValue = remember { mutableFloatStateOf(value.toFloat()) }
    // This re-syncs to the external value whenever it changes. Bumping seekKey forces a reset even
    // when value is unchanged, for example to snap back after a write the caller rejected.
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
        val rangeF = valueRange.first.toFloat()..valueRange.last.toFloat()
        // Slider steps counts the stops strictly between the two ends. A range of 0..4 gives 3
        // steps, which makes 5 integer positions. A one-value range gives 0 steps rather than a
        // negative count.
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
                activeTrackColor = AppColors.instance.blueAccent,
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
                // The label at index i belongs to the value valueRange.first + i. The labels line
                // up with the stops only when options has one entry per value in the range.
                options.forEachIndexed { index, titleId ->
                    val isSelectItem =
                        sliderBarValue.floatValue.toInt() == valueRange.first + index
                    Text(
                        text = stringResource(titleId),
                        color = if (isSelectItem) {
                            AppColors.instance.blueAccent
                        } else {
                            AppColors.instance.gray500
                        },
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

@Composable
private fun SlModeRow(
    titleRes: Int,
    subRes: Int?,
    checked: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: (Boolean) -> Unit,
) {
    // An already-checked row cannot be clicked again. These rows only select and never deselect,
    // so onClick always receives true.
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
            // The spacer is added only together with the subtitle, so a title-only row carries no
            // extra gap.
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
    // Same rule as SlModeRow: a disabled or already-selected row ignores taps.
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
    // This row has no click handler and no selection icon. It only shows a title with an optional
    // subtitle.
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

@Composable
private fun LegacySelectIcon(selected: Boolean) {
    // Color.Unspecified keeps the icon's own colors instead of tinting it with the content color.
    Icon(
        painter = painterResource(
            if (selected) R.mipmap.icon_set_status_y else R.mipmap.icon_set_status_n,
        ),
        contentDescription = null,
        tint = Color.Unspecified,
        modifier = Modifier.width(16.dp).height(16.dp),
    )
}

@Composable
private fun LegacySwitchRow(
    title: String,
    sub: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 20.dp, end = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LegacySettingTitleText(title)
            Spacer(Modifier.height(4.dp))
            LegacySettingSubText(sub)
        }
        // The switch is fully controlled: it shows only the checked argument it is given. The
        // caller must update that state in onCheckedChange, or the toggle will spring back.
        Switch(
            checked = checked,
            onCheckedChange,
            modifier = Modifier.height(26.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.instance.white,
                checkedTrackColor = AppColors.instance.blueAccent,
                uncheckedThumbColor = AppColors.instance.white,
                uncheckedTrackColor = Color(0x33000000),
                uncheckedBorderColor = Color(0x0D000000),
                checkedBorderColor = AppColors.instance.blueAccent,
            ),
        )
    }
}
