/*
 * Waits half a second, then clears the activity's seeking flag.
 */
package libm.cameraapp.main.stream.act

internal class LiveSpeakDelayTask(
    private val act: StreamAct
) {
    suspend fun run() {
        kotlinx.coroutines.delay(500L)
        act.setSeeking(false)
    }
}
