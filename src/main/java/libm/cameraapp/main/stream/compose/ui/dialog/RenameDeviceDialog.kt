/*
 * Wraps NiViewInputDialog to edit a device name, keeping the draft text locally and sending it
 * only on confirm. Cancel sends DismissRenameDialog, and confirm sends RenameDevice with the text
 * exactly as typed, even if it is empty.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun RenameDeviceDialog(
    visible: Boolean,
    initialName: String,
    onIntent: (Stream2Intent) -> Unit
) {
    if (!visible) return

    // Hiding returns early and drops this state, so each reopening starts again from initialName.
    var currentName by remember(visible) { mutableStateOf(initialName) }

    NiViewInputDialog(
        visible = true,
        title = stringResource(R.string.equipment_info_name),
        value = currentName,
        placeholder = stringResource(R.string.equipment_info_name),
        cancelText = stringResource(R.string.cancel),
        confirmText = stringResource(R.string.ok),
        onValueChange = { currentName = it },
        onCancel = { onIntent(Stream2Intent.DismissRenameDialog) },
        onConfirm = {
            onIntent(Stream2Intent.RenameDevice(currentName))
        }
    )
}
