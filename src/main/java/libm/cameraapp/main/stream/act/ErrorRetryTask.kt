/*
 * After a 2 s pause, replays the live stream, then clears the retrying flag.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/** live 出错后延迟 2 秒重试播放。 */
internal class ErrorRetryTask(private val act: StreamAct) {
    suspend fun run() {
        try {
            delay(2000)
            if (act.mBinding == null) return
            act.replay("liveErrorRetry")
        } finally {
            act.liveRetrying().set(false)
        }
    }
}
