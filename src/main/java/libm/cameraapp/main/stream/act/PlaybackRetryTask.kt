/*
 * Retries playback after a 500 ms pause by moving the record index forward one step and
 * restarting.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

internal class PlaybackRetryTask(private val act: StreamAct) {
    suspend fun run() {
        delay(500)
        // A null binding means the screen is gone, so the index is left untouched.
        if (StreamAct.bindingOf(act) == null) return
        val idx = StreamAct.getRecordIndex(act)
        act.setRecordIndex(idx + 1)
        StreamAct.restartPlayback(act)
    }
}
