/*
 * Shows a one-button prompt telling the user that the device has been unbound. Only the OK button
 * reports back, by sending ConfirmDeviceUnboundDialog.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * 设备已解绑对话框
 */
@Composable
fun DeviceUnboundDialog(
    visible: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {

    // onDismissRequest is an empty lambda, so dismissing the dialog any way other than the OK
    // button sends no intent.
    NiViewMessageDialog(
        visible,
        stringResource(R.string.ok),
        { onIntent(Stream2Intent.ConfirmDeviceUnboundDialog) },
        Modifier,
        message = stringResource(R.string.http_code_4032),
        title = stringResource(R.string.prompt),
        onDismissRequest = { },
    )
}
