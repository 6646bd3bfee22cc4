/*
 * Sends a finger-track PTZ request for point (px, py) and shows an error toast when the returned
 * status is nonzero.
 */
package libm.cameraapp.main.stream.act

import libp.camera.tool.UtilToast

internal class GestureCalibrateTask(
    private val act: StreamAct,
    private val px: Int,
    private val py: Int
) {
    suspend fun run() {
        val result = act.livePlayerController.sendPtzFingerTrack(px, py)
        // This is checked after the suspend call returns, and a null binding skips the toast.
        if (act.bindingOf() == null) return
        if (result.first != 0) {
            UtilToast.show(act.getString(libm.cameraapp.main.R.string.equipment_other_err))
        }
    }
}
