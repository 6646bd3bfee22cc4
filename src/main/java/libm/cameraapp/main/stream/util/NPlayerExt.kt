package libm.cameraapp.main.stream.util

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import libp.camera.player.NPlayer
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.player.listener.OnResult2Listener

/**
 * Extension to convert NPlayer property read callback to suspend function.
 */
suspend fun NPlayer.readProperty(): PropertyResult = suspendCancellableCoroutine { continuation ->
    readAllProperty(object : OnResult1Listener<PropertyData> {
        override fun onStart() { }
        override fun onSuccess(data: PropertyData) {
            // A result delivered after cancellation is dropped instead of throwing.
            if (continuation.isActive) continuation.resume(PropertyResult.Success(data))
        }
        override fun onError(rCode: Int, message: String) {
            // Read errors become PropertyResult.Failure with the SDK code and message.
            if (continuation.isActive) continuation.resume(PropertyResult.Failure(rCode, message))
        }
    })
}

/**
 * Runs an action with an OnResult2Listener and suspends until it reports code and message.
 */
suspend fun awaitActionResult(action: (OnResult2Listener) -> Unit): Pair<Int, String?> = 
    suspendCancellableCoroutine { continuation ->
        action(OnResult2Listener { rCode, message ->
            if (continuation.isActive) continuation.resume(rCode to message)
        })
    }

/**
 * Extension to send custom user data command to device.
 * Wraps callback-based [NPlayer.sendUserDataJson] in a suspend function.
 */
suspend fun NPlayer.sendUserData(
    json: String
): Pair<Int, String> = suspendCancellableCoroutine { continuation ->
    sendUserDataJson(json) { code, data ->
        if (continuation.isActive) continuation.resume(code to data)
    }
}

/**
 * Runs an action with an OnResult2Listener and suspends until it reports code and message - returning Pair.
 */
suspend fun awaitActionResultPair(action: (OnResult2Listener) -> Unit): Pair<Int, String?> = 
    suspendCancellableCoroutine { continuation ->
        action(OnResult2Listener { rCode, message ->
            if (continuation.isActive) continuation.resume(rCode to message)
        })
    }
