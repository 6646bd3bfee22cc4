/*
 * Two message dialogs of the SD card flow that keep no state of their own: each button only sends
 * a Stream2Intent, and the caller decides through visible which dialog shows.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * The SD card action: formatting sends SdFormatActionClick, cancelling DismissSdFormatAction.
 */
@Composable
fun SdFormatActionDialog(
    visible: Boolean,
    onIntent: (Stream2Intent) -> Unit,
) {
    // No message here, only the card title with the format and cancel buttons.
    NiViewMessageDialog(
        visible = visible,
        confirmText = stringResource(R.string.sd_format),
        onConfirm = { onIntent(Stream2Intent.SdFormatActionClick) },
        modifier = Modifier,
        title = stringResource(R.string.equipment_info_sdcard),
        cancelText = stringResource(R.string.cancel),
        onCancel = { onIntent(Stream2Intent.DismissSdFormatAction) },
    )
}

/**
 * Confirms the format, asked for by the user or because the card needs it; confirming sends
 * SdFormatConfirmClick, cancelling DismissSdFormatDialogClick.
 */
@Composable
fun SdFormatConfirmDialog(
    visible: Boolean,
    isNeedFormatConfirm: Boolean,
    onIntent: (Stream2Intent) -> Unit,
) {
    // The title reads sd_format when the card needs formatting (isNeedFormatConfirm true),
    // otherwise sd_format_des_1; the sd_format_des_2 message and the ok button are the same in
    // both cases.
    NiViewMessageDialog(
        visible = visible,
        confirmText = stringResource(R.string.ok),
        onConfirm = { onIntent(Stream2Intent.SdFormatConfirmClick) },
        modifier = Modifier,
        title = stringResource(if (isNeedFormatConfirm) R.string.sd_format else R.string.sd_format_des_1),
        message = stringResource(R.string.sd_format_des_2),
        cancelText = stringResource(R.string.cancel),
        onCancel = { onIntent(Stream2Intent.DismissSdFormatDialogClick) },
    )
}
