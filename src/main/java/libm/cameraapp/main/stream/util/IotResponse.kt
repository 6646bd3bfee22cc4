package libm.cameraapp.main.stream.util

import libp.camera.player.data.SendResponseData

/**
 * Result of the NIot suspend wrappers (command or alarm).
 */
sealed class IotResponse {
    /**
     * Success wraps the SendResponseData passed to onSuccess.
     */
    data class Success(val data: SendResponseData) : IotResponse()
    /**
     * Failure holds the raw rCode and message from onError.
     */
    data class Failure(val code: Int, val msg: String) : IotResponse()
}
