package libm.cameraapp.main.stream.domain

import libm.cameraapp.main.stream.util.sendUserData

/**
 * Sends [json] through the controller's player and passes the (code, response) pair to [onResult], if set.
 */
class SendAsyncAction(
    private val controller: LivePlayerController,
    private val json: String,
    private val onResult: ((code: Int, resp: String) -> Unit)?
) {

    suspend fun execute() {
        // Calls sendUserData directly rather than sendJsonAndAwait, but both use the same player
        // from the host.
        val (code, resp) = sendUserData(controller.hostPlayer(), json)
        // With a null onResult the command is still sent and awaited; only the result is dropped.
        onResult?.invoke(code, resp)
    }

}
