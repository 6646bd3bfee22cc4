/*
 * After 500 ms, restarts the native player if the view binding still exists.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/**
 * nativePlayer 重启
 */
internal suspend fun SplicingAct.restartNPlayerAfterDelay() {
    delay(500)
    val currentBinding = binding ?: return
    currentBinding.nPlayer.startPlay()
}
