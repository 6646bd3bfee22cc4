/*
 * Shows a prompt dialog that asks the user to confirm a device reboot. Confirming sends
 * ConfirmDevReboot through onIntent, and the cancel or dismiss path sends DismissDevRebootDialog.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun DevRebootConfirmDialog(
    visible: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    val visibility = visible
    val title = stringResource(R.string.prompt)
    val message = stringResource(R.string.dev_reboot)
    val cancel = stringResource(R.string.cancel)
    val confirm = stringResource(R.string.ok)

    // The arguments are passed by position, so their order must match the parameter order of
    // NiViewMessageDialog. The first lambda is the confirm action and the last is the dismiss
    // action.
    NiViewMessageDialog(
        visibility,
        confirm,
        { onIntent(Stream2Intent.ConfirmDevReboot) },
        Modifier,
        title,
        message,
        cancel,
        { onIntent(Stream2Intent.DismissDevRebootDialog) },
    )
}
