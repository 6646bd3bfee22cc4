package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.domain.DevicePropertyPath

// Setting sections of the allsetting screen: the icon, switch and
// selectable rows, and the callbacks that send their changes as
// write intents.

@Composable
private fun LegacySelectIcon(selected: Boolean, modifier: Modifier = Modifier) {
    // Tint is Unspecified so the drawable keeps its own colours for both states.
    Icon(
        painter = painterResource(if (selected) R.drawable.vector_item_select else R.drawable.vector_item_select_normal),
        contentDescription = null,
        modifier = modifier.size(24.dp),
        tint = Color.Unspecified,
    )
}

/**
 * Sends the LED indicator as a generic toggle write keyed by its property path, while the two
 * volumes below use their own intent types.
 */
private fun emitLedIndicatorToggle(onIntent: (Stream2Intent) -> Unit, enabled: Boolean) =
    onIntent(Stream2Intent.WriteToggle(DevicePropertyPath.LedIndicator, enabled))

/**
 * Passes volume on unchanged; no range is checked here.
 */
private fun emitAlarmVolume(onIntent: (Stream2Intent) -> Unit, volume: Int) =
    onIntent(Stream2Intent.WriteAlarmVolume(volume))

private fun emitTalkVolume(onIntent: (Stream2Intent) -> Unit, volume: Int) =
    onIntent(Stream2Intent.WriteTalkVolume(volume))

@Composable
private fun LegacySwitchRow(
    title: Int,
    subtitle: Int? = null,
    checked: Boolean,
    enabled: Boolean = true,
    paddingTop: Dp = 24.dp,
    paddingStart: Dp = 24.dp,
    paddingEnd: Dp = 24.dp,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = paddingStart, top = paddingTop, end = paddingEnd, bottom = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column takes the width left after the fixed 52dp switch, so long titles wrap
        // instead of pushing the switch off the row.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            LegacySettingTitleText(stringResource(title))
            // Without a subtitle the 4dp spacer is skipped too, so a title-only row has no
            // trailing gap.
            if (subtitle != null) {
                Spacer(modifier = Modifier.height(4.dp))
                LegacySettingSubText(stringResource(subtitle))
            }
        }
        // Reports every toggle through onCheckedChange without changing checked itself, so the
        // switch only moves once the caller passes the new value back in; when enabled is false
        // the switch ignores taps.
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

@Composable
private fun AovModeSelectRow(
    title: Int,
    description: Int,
    icon: Int,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the 24dp top gap is also part of the tap area; when
    // enabled is false the row ignores taps but still draws its selection state.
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
        // Shows only whether this mode is selected; selecting happens through the row's onClick,
        // so callers decide which row is selected.
        LegacySelectIcon(selected = selected)
    }
}
