/*
 * Sets the PTZ zoom baseline. Code zero returns silently; any other code shows an error toast and
 * runs the shared failure handler.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.tool.UtilToast

internal class ZoomCalibrationStart(private val act: StreamAct) {

    suspend fun run() {

        val pcuc = getPtzCalibrationUseCase(act)

        val code = pcuc.setZoomBaseline()

        act.bindingOf() ?: return

        if (code == 0)
            return

        UtilToast.show(act.getString(R.string.equipment_other_err))
        onPtzCommandFailed(act)
    }

}
