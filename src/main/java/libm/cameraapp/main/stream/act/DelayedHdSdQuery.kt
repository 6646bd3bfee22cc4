/*
 * Waits 600 ms, then resends the hd_sd get command if the binding still exists.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/** 获取分辨率失败后延迟再次查询分辨率。 */
internal class DelayedHdSdQuery(private val act: StreamAct) {
    suspend fun run() {
        delay(600)
        if (act.mBinding == null) return
        act.livePlayerController().sendCmd("{\"data\":{\"hd_sd\":\"get\"}}")
    }
}
