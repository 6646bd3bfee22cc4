/*
 * Shows an input dialog for naming a preset, optionally with a composable preview, and maps the
 * user's actions to Stream2Intent values. Each edit to the text goes straight out through
 * onNameChange, so the caller holds the name and must pass the updated value back in as name.
 * Confirm always sends ConfirmPresetEditor, while cancel and outside dismissal send
 * DismissPresetEditorDialog only when readOnly is false.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
internal fun PresetEditorDialog(
    visible: Boolean,
    index: Int,
    name: String,
    title: String,
    onNameChange: (String) -> Unit,
    preview: (@Composable () -> Unit)? = null,
    readOnly: Boolean = false,
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Returns before composing anything when hidden, which is why both inner dialogs below are
    // always given visible = true.
    if (!visible) return
    val dialogTitle = title
    // Placeholder is the localized preset label plus a space and the index, so index 3 yields the
    // label followed by " 3".
    val message = stringResource(R.string.equipment_rocker_preset) + " $index"
    // A null preview picks the plain input dialog. Otherwise the preview variant is used with the
    // same text, buttons and callbacks.
    if (preview == null) {
        NiViewInputDialog(
            visible = true,
            title = dialogTitle,
            value = name,
            placeholder = message,
            cancelText = stringResource(android.R.string.cancel),
            confirmText = stringResource(android.R.string.ok),
            onValueChange = onNameChange,
            onCancel = {
                if (!readOnly) onIntent(Stream2Intent.DismissPresetEditorDialog)
            },
            onConfirm = { onIntent(Stream2Intent.ConfirmPresetEditor) },
            onDismissRequest = {
                if (!readOnly) onIntent(Stream2Intent.DismissPresetEditorDialog)
            }
        )
    } else {
        NiViewPreviewInputDialog(
            visible = true,
            title = dialogTitle,
            value = name,
            placeholder = message,
            cancelText = stringResource(android.R.string.cancel),
            confirmText = stringResource(android.R.string.ok),
            onValueChange = onNameChange,
            onCancel = {
                if (!readOnly) onIntent(Stream2Intent.DismissPresetEditorDialog)
            },
            onConfirm = { onIntent(Stream2Intent.ConfirmPresetEditor) },
            preview = preview,
            onDismissRequest = {
                if (!readOnly) onIntent(Stream2Intent.DismissPresetEditorDialog)
            }
        )
    }
}
