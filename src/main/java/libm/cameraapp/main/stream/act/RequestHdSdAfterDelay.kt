/*
 * After 600 ms, sends an HD/SD get request unless the binding has gone.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/**
 * 发起 HD_SD 请求
 */
internal suspend fun SplicingAct.requestHdSdAfterDelay() {
    delay(600)
    if (binding == null) return
    livePlayerController.sendJson("{\"data\":{\"hd_sd\":\"get\"}}")
}
