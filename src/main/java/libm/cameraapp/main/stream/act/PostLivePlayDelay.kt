/*
 * Waits 500 ms, then calls applyDate with the tag postLivePlay if the view binding still exists.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

internal class PostLivePlayDelay(private val act: StreamAct) {
    suspend fun run() {
        delay(500)
        if (StreamAct.bindingOf(act) == null) return
        StreamAct.applyDate(act, "postLivePlay")
    }
}
