/*
 * Asks the user to confirm enabling the sound-and-light alarm, shown while show is true.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun SlAlarmConfirmDialog(
    show: Boolean,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    // Buttons only send SlAlarmConfirmClick or DismissSlAlarmConfirmDialog; with the default empty
    // onIntent they do nothing.
    NiViewMessageDialog(
        visible = show,
        title = stringResource(R.string.prompt),
        message = stringResource(R.string.ui_enable_sound_light_alarm),
        cancelText = stringResource(R.string.cancel),
        confirmText = stringResource(R.string.ok),
        onConfirm = { onIntent(Stream2Intent.SlAlarmConfirmClick) },
        onCancel = { onIntent(Stream2Intent.DismissSlAlarmConfirmDialog) },
    )
}
