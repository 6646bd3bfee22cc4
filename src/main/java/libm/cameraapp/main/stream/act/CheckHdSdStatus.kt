/*
 * Queries the HD/SD state from the live player controller and, on a nonzero result code, schedules
 * a delayed re-request.
 */
package libm.cameraapp.main.stream.act

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import libp.camera.tool.UtilLog

/**
 * HD_SD 状态检查
 */
internal suspend fun SplicingAct.checkHdSdStatus() {
    val controller = livePlayerController
    val (code, msg) = controller.getHdSd()
    // Stop if the view binding is already gone.
    if (binding == null) return
    UtilLog.logDebug("SplicingAct", " isUserDataHDSD : $isUserDataHdSd , get hs_sd code : $code , msg : $msg")
    if (code != 0) {
        lifecycleScope.launch { requestHdSdAfterDelay() }
    }
}
