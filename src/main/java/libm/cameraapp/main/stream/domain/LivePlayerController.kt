/*
 * Builds JSON command strings for the live player and sends them through the host's NPlayer.
 * sendJson and sendPosition send without waiting. Every other command goes through
 * sendJsonAndAwait, which suspends in sendUserData until it gets a (code, response) pair.
 * Formatted numbers use Locale.ENGLISH, so %d yields ASCII digits whatever the device locale.
 */
package libm.cameraapp.main.stream.domain

import java.util.Locale

import kotlinx.coroutines.CoroutineScope

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.sendUserData
import libm.cameraapp.main.stream.vm.StreamViewModel

import libp.camera.player.NPlayer

/**
 * Player actions for live: JSON command encode/send and response awaiting.
 * Takes the [NPlayer] from the host and provides suspend methods for each remote command.
 */
class LivePlayerController(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope
) {

    /**
     * Looks up host.player on each call, so a replaced player is picked up. It is internal so
     * SendAsyncAction can send through it.
     */
    internal fun hostPlayer(): NPlayer = host.player

    fun sendJson(json: String) {
        // Nothing is returned or awaited; use sendJsonAndAwait when the reply matters.
        hostPlayer().sendData(json, null)
    }

    fun sendPosition(pos: Int) {
        // Uses the same mt_data shape as sendPtzAction1 and sendPtzAction2 but with action 3; pos
        // 4 gives data [4].
        sendJson(String.format(Locale.ENGLISH, "{\"data\":{\"mt_data\":{\"msg_type\":\"1\",\"action\":\"3\",\"data\":[%d]}}}", pos))
    }

    suspend fun getHdSd(): Pair<Int, String> =
        sendJsonAndAwait("{\"data\":{\"hd_sd\":\"get\"}}")

    suspend fun setZoom200(): Pair<Int, String> =
        sendJsonAndAwait("{\"data\":{\"zoom\":200}}")

    suspend fun sendMtRequest(): Pair<Int, String> =
        sendJsonAndAwait("{\"data\":{\"mt_data\":{\"msg_type\":\"3\",\"action\":\"2\",\"data\":[]}}}")

    suspend fun sendPtzFingerTrack(px: Int, py: Int): Pair<Int, String> =
        sendJsonAndAwait(String.format(Locale.ENGLISH, "{\"data\":{\"ptz_finger_track\":{\"px\":%d,\"py\":%d}}}", px, py))

    suspend fun setGuard(guardPos: Int): Pair<Int, String> {
        // guardPos 0 sends action 1 with data [1]; any other value, such as 2, sends action 3 with
        // data [0].
        val json = if (guardPos == 0) {
            "{\"data\":{\"mt_data\":{\"msg_type\":\"2\",\"action\":\"1\",\"data\":[1]}}}"
        } else {
            "{\"data\":{\"mt_data\":{\"msg_type\":\"2\",\"action\":\"3\",\"data\":[0]}}}"
        }
        return sendJsonAndAwait(json)
    }

    suspend fun setHdMode(isHd: Boolean): Pair<Int, String> {
        val json = if (isHd) {
            "{\"data\":{\"hd_sd\":\"set\",\"val\":\"hd\"}}"
        } else {
            "{\"data\":{\"hd_sd\":\"set\",\"val\":\"sd\"}}"
        }
        return sendJsonAndAwait(json)
    }

    suspend fun sendPtzAction1(position: Int): Pair<Int, String> =
        sendJsonAndAwait(String.format(Locale.ENGLISH, "{\"data\":{\"mt_data\":{\"msg_type\":\"1\",\"action\":\"1\",\"data\":[%d]}}}", position))

    suspend fun sendPtzAction2(pos: Int): Pair<Int, String> =
        sendJsonAndAwait(String.format(Locale.ENGLISH, "{\"data\":{\"mt_data\":{\"msg_type\":\"1\",\"action\":\"2\",\"data\":[%d]}}}", pos))

    suspend fun formatSdCard(): Pair<Int, String> =
        sendJsonAndAwait("{\"data\":{\"tf_format\":\"set\"}}")

    /**
     * Sends JSON command and suspends for (code, response).
     */
    suspend fun sendJsonAndAwait(json: String): Pair<Int, String> =
        sendUserData(hostPlayer(), json)

    suspend fun setZoom101(): Pair<Int, String> =
        sendJsonAndAwait("{\"data\":{\"zoom\":101}}")

    suspend fun zoomTo(pos: Int): Pair<Int, String> =
        sendJsonAndAwait(String.format(Locale.ENGLISH, "{\"data\":{\"zoom_go\":%d}}", pos))

    /**
     * Kotlin Int templates produce ASCII digits, so step 200 builds exactly the setZoom200
     * command.
     */
    suspend fun setZoomStep(step: Int): Pair<Int, String> =
        sendJsonAndAwait("{\"data\":{\"zoom\":$step}}")
}
