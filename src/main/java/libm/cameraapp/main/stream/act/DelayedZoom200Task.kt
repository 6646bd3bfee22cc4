/*
 * Suspends for 500 ms, then sends the zoom 200 command through the live player controller.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/** 延迟 500ms 后下发 zoom 200。 */
internal class DelayedZoom200Task(private val act: StreamAct) {
    suspend fun run() {
        delay(500)
        act.livePlayerController().sendCmd("{\"data\":{\"zoom\":200}}")
    }
}
