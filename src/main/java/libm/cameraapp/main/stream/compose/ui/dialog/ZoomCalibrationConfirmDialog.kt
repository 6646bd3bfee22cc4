/*
 * Asks the user to confirm zoom calibration, using a message that includes the minutes
 * SystemSettingPolicy.toTimeoutMinutes derives from settingValue. Cancel sends
 * DismissZoomCalibrationDialog and confirm sends ConfirmZoomCalibration through onIntent.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.presentation.mapper.SystemSettingPolicy
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun ZoomCalibrationConfirmDialog(
    visible: Boolean,
    settingValue: Int,
    onIntent: (Stream2Intent) -> Unit
) {
    NiViewMessageDialog(
        visible = visible,
        title = stringResource(R.string.prompt),
        message = stringResource(
            R.string.zoom_calibration_tips,
            SystemSettingPolicy.toTimeoutMinutes(settingValue)
        ),
        cancelText = stringResource(R.string.cancel),
        confirmText = stringResource(R.string.ok),
        onCancel = { onIntent(Stream2Intent.DismissZoomCalibrationDialog) },
        onConfirm = { onIntent(Stream2Intent.ConfirmZoomCalibration) }
    )
}
