/*
 * Asks the user to confirm deleting a device and reports the answer to the caller as a
 * Stream2Intent value.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * Stream2 删除设备确认弹窗。
 */
@Composable
fun DeleteDeviceConfirmDialog(
  show: Boolean,
  onIntent: (Stream2Intent) -> Unit
) {
  // This call runs even when show is false, leaving hiding to the visible parameter. Confirm sends
  // ConfirmDeleteDevice and cancel sends DismissDeleteDeviceDialog.
  NiViewMessageDialog(
      visible = show,
      confirmText = stringResource(R.string.ok),
      onConfirm = {
        onIntent(Stream2Intent.ConfirmDeleteDevice)
      },
      title = stringResource(R.string.confirm_delete),
      message = stringResource(R.string.equipment_host_delete_des),
      cancelText = stringResource(R.string.cancel),
      onCancel = {
        onIntent(Stream2Intent.DismissDeleteDeviceDialog)
      }
  )
}
