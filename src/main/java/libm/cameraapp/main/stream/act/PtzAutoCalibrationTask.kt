/*
 * Runs automatic PTZ calibration, and on a nonzero result with a live binding, shows an error
 * toast and reports the failure to the activity.
 */
package libm.cameraapp.main.stream.act

import libp.camera.tool.UtilToast

internal class PtzAutoCalibrationTask(
    private val act: StreamAct
) {
    suspend fun run() {
        val result = act.ptzCalibrationUseCase.startAutoCalibration()
        if (act.bindingOf() != null && result != 0) {
            UtilToast.show(act.getString(libm.cameraapp.main.R.string.equipment_other_err))
            act.onPtzCalibrationFailed()
        }
    }
}
