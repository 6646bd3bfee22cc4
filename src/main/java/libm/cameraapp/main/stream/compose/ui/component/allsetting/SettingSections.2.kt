package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState

import libp.camera.player.type.SdState

@Composable
fun BitRateCard(
    itemData: BitRateItem,
    onValueChange: (Int, Int) -> Unit
) {
    SettingsCard {
        SingleSelectSettingItem(
            title = stringResource(itemData.nameRes),
            currentValue = itemData.currentValue,
            options = itemData.options.values.toList(),
            onValueChange = { onValueChange(itemData.propertyCode, it) }
        )
    }
}

@Composable
fun AllSettingBottomButtons(
    onRestoreDefault: () -> Unit
) {
    // Held in remember, so the dialog flag resets if this composable leaves composition.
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
                    contentColor = AppColors.instance.text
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
 * Usage card for the SD card: percent or GiB text, a progress bar, an optional refresh button, and
 * a status overlay.
 */
@Composable
private fun SdCardInfoCard(
    state: PropertyDataUiState,
    sdStateCode: Int,
    showPercent: Boolean,
    showButton: Boolean,
    onClick: () -> Unit
) {
    // A nonzero UNKNOWN code falls back to the state's sdState, so the explicit sdStateCode wins
    // whenever it is known; sdcard stays null when both are absent.
    val sdcard = (sdStateCode.takeIf { it != SdState.UNKNOWN.code } ?: state.sdState?.toInt())
        ?.let { SdState.fromIntCode(it) }

    val sdCur = state.sdTotal ?: 0L
    val sdRem = state.sdRemain ?: 0L
    // Clamped at zero so a remaining size reported above the total cannot give a negative used
    // amount or a negative bar width.
    val sdUsed = (sdCur - sdRem).coerceAtLeast(0L)
    // A missing or zero total yields 0f rather than dividing by zero. Example: total 1000, remain
    // 250 gives used 750 and 0.75.
    val usedPercent = if (sdCur > 0) sdUsed.toFloat() / sdCur else 0f

    // Only formatting and no-card states get an overlay message; every other state, including
    // null, shows the usage row.
    val leftTipStatus = when (sdcard) {
        SdState.FORMATTING -> stringResource(libm.cameraapp.main.R.string.sd_formatting)
        SdState.NO_CARD -> stringResource(libm.cameraapp.main.R.string.no_sd)
        else -> null
    }

    // Branch order matters: the percent form is tried first, and an unknown total or negative
    // remaining leaves the label empty.
    val sdRTipStatus = when {
        sdCur > 0 && sdRem >= 0 && showPercent -> {
            val percent = (usedPercent * 100).toInt()
            // Truncation would print "0 %" for any nonzero use under one percent, so that case
            // shows "<1 %" instead. Locale.ENGLISH keeps the digits ASCII.
            if (percent < 1) "<1 %" else String.format(Locale.ENGLISH, "%d %%", percent)
        }

        // Sizes are divided by 1024 twice, so a value counted in KiB prints as GiB. Example: total
        // 31457280 prints 30.00G.
        sdCur > 0 && sdRem >= 0 -> String.format(
            Locale.ENGLISH,
            "%.2fG/%.2fG",
            (sdRem / (1024.0 * 1024.0)),
            (sdCur / (1024.0 * 1024.0))
        )

        else -> ""
    }

    // Read-only adds a warning line above the card but still renders the usage card below it.
    if (sdcard == SdState.READ_ONLY) {
        Text(
            text = stringResource(libm.cameraapp.main.R.string.sdcard_state_7),
            color = AppColors.instance.pinkAlert,
            fontSize = 13.sp,
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 0.dp)
        )
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 0.dp),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.instance.background),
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
                    // Without the button the text's weight still fills the row, so the layout does
                    // not shift.
                    if (showButton) {
                        IconButton(onClick = onClick) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = stringResource(libm.cameraapp.main.R.string.format),
                                tint = AppColors.instance.text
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

            // Drawn last inside the Box with matchParentSize so it covers the usage row and bar
            // with an opaque background while the card keeps its measured size.
            leftTipStatus?.let { status ->
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .background(AppColors.instance.background),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = status,
                        color = AppColors.instance.gray500,
                        fontSize = 18.sp
                    )
                }
            }
        }
    }
}

/**
 * Label and description stacked in one clickable column; the whole padded area takes the tap.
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
