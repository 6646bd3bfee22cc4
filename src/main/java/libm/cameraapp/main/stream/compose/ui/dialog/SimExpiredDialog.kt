/*
 * Shows a SIM-expired prompt with cancel and confirm buttons, visible while the caller's show flag
 * is true; neither button hides it directly, they only send intents through onIntent.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun SimExpiredDialog(
    show: Boolean,
    showRecharge: Boolean,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    val title = stringResource(R.string.prompt)
    val message = stringResource(R.string.sim_expired)
    val neg = stringResource(R.string.cancel)
    // Only the confirm label changes with showRecharge: either label still sends
    // ConfirmSimExpiredDialog, so the receiver of that intent decides whether recharging happens.
    val posRes = if (showRecharge) R.string.sim_recharge else R.string.ok
    val pos = stringResource(posRes)
    NiViewMessageDialog(
        visible = show,
        title = title,
        message = message,
        cancelText = neg,
        confirmText = pos,
        onConfirm = { onIntent(Stream2Intent.ConfirmSimExpiredDialog) },
        onCancel = { onIntent(Stream2Intent.DismissSimExpiredDialog) },
    )
}
