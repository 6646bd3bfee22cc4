/*
 * After 500 ms, bumps playbackRetryCount and calls restartPlayback, unless the binding is gone.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/**
 * 播放重试
 */
internal suspend fun SplicingAct.retryPlaybackAfterDelay() {
    delay(500)
    if (binding == null) return
    playbackRetryCount++
    restartPlayback()
}
