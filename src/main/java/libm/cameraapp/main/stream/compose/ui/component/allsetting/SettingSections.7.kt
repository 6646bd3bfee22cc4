package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.annotation.StringRes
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

/**
 * A row of power-mode cards. Any mode outside 0 to 2 shows every card unselected. The enabled flag
 * goes to each card, so one flag locks or unlocks the whole row.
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
        // Cards are placed in a fixed order, and the index passed to onModeSelect is the same
        // number tested against mode for the selected state: 0 normal, 1 auto, 2 all-time.
        powerModeCard(
            title = R.string.setting_lowpower_protect_mode_normal,
            subtitle = R.string.setting_lowpower_protect_normal_sub,
            icon = R.mipmap.mip_consumption_normal,
            selected = mode == 0,
            enabled = enabled
        ) { onModeSelect(0) }
        powerModeCard(
            title = R.string.setting_lowpower_protect_mode_auto,
            subtitle = R.string.setting_lowpower_protect_auto_sub,
            icon = R.mipmap.mip_consumption_auto,
            selected = mode == 1,
            enabled = enabled
        ) { onModeSelect(1) }
        // With hideAllTime set, only two cards show, so a mode of 2 leaves no card selected and
        // there is no way to pick it.
        if (!hideAllTime) {
            powerModeCard(
                title = R.string.setting_lowpower_protect_mode_alltime,
                subtitle = R.string.setting_lowpower_protect_alltime_sub,
                icon = R.mipmap.mip_consumption_alltime,
                selected = mode == 2,
                enabled = enabled
            ) { onModeSelect(2) }
        }
    }
}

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
            // A null or empty subtitle skips both the spacer and the text, so a row with a title
            // only has no extra 4dp gap under it.
            if (!subtitle.isNullOrEmpty()) {
                Spacer(Modifier.height(4.dp))
                LegacySettingSubText(text = subtitle)
            }
        }
        LegacySettingRightArrow(modifier = Modifier.size(24.dp))
    }
}

/**
 * A toggle row whose state is held by the caller. The switch shows checked as given, and changes
 * only reach the caller through onCheckedChange.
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
            color = AppColors.instance.darkSurface,
            fontSize = 15.sp
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = Modifier.size(52.dp, 32.dp),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppColors.instance.blueAccent,
                checkedTrackColor = AppColors.instance.blueAccent.copy(alpha = 0.38f),
                uncheckedThumbColor = AppColors.instance.background,
                uncheckedTrackColor = Color(0xFFDDDDDD)
            )
        )
    }
}
