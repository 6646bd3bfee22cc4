/*
 * Immutable pair of calibration flags, both false by default.
 */
package libm.cameraapp.main.stream.state

data class PtzUiState(
    val isCalibrationShown: Boolean = false,
    val isCalibrationFinishShown: Boolean = false
)
