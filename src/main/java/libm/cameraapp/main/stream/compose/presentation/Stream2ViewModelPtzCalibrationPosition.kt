package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.data.NPlayerCommandResult

internal suspend fun Stream2ViewModel.onPtzCalibrationPosition(position: Int): Boolean {
    val result = commandUseCase.saveCalibrationPoint(position)
    // Only a Failure result shows an error; any other result returns silently with no
    // confirmation. The caller marks the point saved on true.
    if (result is NPlayerCommandResult.Failure) {
        showToast(appContext.getString(R.string.equipment_other_err))
    }
    return result !is NPlayerCommandResult.Failure
}
