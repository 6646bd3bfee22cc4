/*
 * After 500 ms, bumps nPlayerRetryCount and restarts the native player, unless the binding is
 * gone.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/**
 * nPlayer 重试
 */
internal suspend fun SplicingAct.retryNPlayerAfterDelay() {
    delay(500)
    val currentBinding = binding ?: return
    nPlayerRetryCount++
    currentBinding.nPlayer.startPlay()
}
