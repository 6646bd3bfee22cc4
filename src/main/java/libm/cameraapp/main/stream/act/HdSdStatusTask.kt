/*
 * Asks the player controller for hd_sd and logs the code and message. Any nonzero code starts a
 * delayed re-query.
 */
package libm.cameraapp.main.stream.act

import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.launch

import libp.camera.tool.UtilLog

/** 查询设备分辨率（hd_sd），失败时走 [DelayedHdSdQuery] 延迟重查。 */
internal class HdSdStatusTask(private val act: StreamAct) {
    suspend fun run() {
        val r = act.livePlayerController().getHdSd()
        // The first element of getHdSd's pair is the status code and the second is a message.
        val codeHd = r.first
        val msgHd = r.second
        if (act.mBinding == null) return
        UtilLog.debug(
            "StreamAct",
            " 获取分辨率 : ${act.currentHdSd()} , get hs_sd ret code : $codeHd, msg : $msgHd",
        )
        // Launched rather than awaited, so this returns before the 600 ms retry runs.
        if (codeHd != 0) act.lifecycleScope.launch { DelayedHdSdQuery(act).run() }
    }
}
