/*
 * Turns the player's callback-style talk requests into suspend functions by passing each one
 * through awaitActionResult, whose result pair carries a status code first and a text value
 * second. The Async variants launch the suspend forms in the given scope and pass the status code
 * to onDone.
 */
package libm.cameraapp.main.stream.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.awaitActionResult

import libp.camera.player.NPlayer
import libp.camera.player.listener.OnResult2Listener

class TalkUseCase(
    private val host: StreamHostActivity,
    private val scope: CoroutineScope,
) {
    /**
     * This is read from the host on every access, so each call uses whatever player the host holds
     * at that moment.
     */
    private val player: NPlayer get() = host.getPlayer()

    private fun fetchTalkerNumber(listener: OnResult2Listener) = player.getTalkerNumber(listener)
    private fun requestStartTalk(listener: OnResult2Listener) = player.liveStartTalk(listener)
    private fun requestStopTalk(listener: OnResult2Listener) = player.liveStopTalk(listener)

    suspend fun getTalkerNumber(): Int? {
        val result = awaitActionResult { listener -> fetchTalkerNumber(listener) }
        // A zero status means success, and the second value is parsed as the count: "3" gives 3,
        // while a missing or non-numeric value gives 0. Any other status gives null.
        return if (result.first.toInt() == 0) {
            result.second?.toIntOrNull() ?: 0
        } else {
            null
        }
    }

    suspend fun startTalk(): Int {
        val result = awaitActionResult { listener -> requestStartTalk(listener) }
        return result.first.toInt()
    }

    fun startTalkAsync(onDone: (Int) -> Unit) {
        scope.launch { onDone(startTalk()) }
    }

    suspend fun stopTalk(): Int {
        val result = awaitActionResult { listener -> requestStopTalk(listener) }
        return result.first.toInt()
    }

    fun stopTalkAsync(onDone: (Int) -> Unit) {
        scope.launch { onDone(stopTalk()) }
    }
}
