/*
 * Turns NIot command and alarm sends into suspend functions that each start one request and wait
 * for its OnResult1Listener. They resume with IotResponse.Success holding the SendResponseData, or
 * with IotResponse.Failure holding rCode and message. A cancelled caller resumes with
 * CancellationException, and later callbacks are ignored.
 */
package libm.cameraapp.main.stream.util

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import libp.camera.player.NIot
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener

/**
 * Sends an IoT command.
 * Converts callback to suspend function.
 */
suspend fun sendIotRequest(tid: String, data: String): IotResponse = suspendCancellableCoroutine { continuation ->
    NIot.sendCommand(tid, data, object : OnResult1Listener<SendResponseData> {
        override fun onSuccess(result: SendResponseData) {
            // isActive keeps a second callback, or one that comes after cancellation, from
            // resuming again, which would throw.
            if (continuation.isActive) continuation.resume(IotResponse.Success(result))
        }
        override fun onError(rCode: Int, message: String) {
            if (continuation.isActive) continuation.resume(IotResponse.Failure(rCode, message))
        }
        // onStart carries no response, so it does not resume the coroutine.
        override fun onStart() {}
    })
}

/**
 * Sends an IoT alarm.
 * Converts callback to suspend function.
 */
suspend fun sendIotAlarm(tid: String, alarmType: String): IotResponse = suspendCancellableCoroutine { continuation ->
    NIot.sendAlarm(tid, alarmType, object : OnResult1Listener<SendResponseData> {
        override fun onSuccess(result: SendResponseData) {
            if (continuation.isActive) continuation.resume(IotResponse.Success(result))
        }
        override fun onError(rCode: Int, message: String) {
            if (continuation.isActive) continuation.resume(IotResponse.Failure(rCode, message))
        }
        override fun onStart() {}
    })
}
