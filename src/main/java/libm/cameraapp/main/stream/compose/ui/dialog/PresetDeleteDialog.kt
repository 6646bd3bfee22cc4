/*
 * Shows a confirmation dialog for deleting a preset, with the preset's name as the message, and
 * turns the user's choice into Stream2Intent values sent to onIntent.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
internal fun PresetDeleteDialog(
    visible: Boolean,
    presetName: String,
    readOnly: Boolean = false,
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Confirm always sends ConfirmPresetDelete, but cancel and outside dismissal send
    // DismissPresetDeleteDialog only when readOnly is false; otherwise they send nothing.
    NiViewMessageDialog(
        visible = visible,
        confirmText = stringResource(R.string.ok),
        onConfirm = { onIntent(Stream2Intent.ConfirmPresetDelete) },
        title = stringResource(R.string.ui_delete),
        message = presetName,
        cancelText = stringResource(android.R.string.cancel),
        onCancel = { if (!readOnly) onIntent(Stream2Intent.DismissPresetDeleteDialog) },
        onDismissRequest = {
            if (!readOnly) onIntent(Stream2Intent.DismissPresetDeleteDialog)
        }
    )
}
