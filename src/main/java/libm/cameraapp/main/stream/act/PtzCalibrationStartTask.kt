/*
 * Starts PTZ calibration through the use case, and on a nonzero result while the binding exists,
 * shows an error toast and calls onPtzCalibrationFailed.
 */
package libm.cameraapp.main.stream.act

import libp.camera.tool.UtilToast

internal class PtzCalibrationStartTask(
    private val act: StreamAct
) {
    suspend fun run() {
        val result = act.ptzCalibrationUseCase.startCalibration()
        if (act.bindingOf() != null && result != 0) {
            UtilToast.show(act.getString(libm.cameraapp.main.R.string.equipment_other_err))
            act.onPtzCalibrationFailed()
        }
    }
}
