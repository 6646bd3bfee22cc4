/*
 * Turns the callbacks of a property read into one ReadPropertyResult that resumes a suspended
 * coroutine. Success carries the PropertyData, and Failure carries the error code and message.
 */
package libp.camera.player

import kotlinx.coroutines.CancellableContinuation
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import kotlin.coroutines.resume

/**
 * 设备属性读取监听 co
 */
class ReadPropertyResultListener(
    private val continuation: CancellableContinuation<ReadPropertyResult>
) : OnResult1Listener<PropertyData> {

    override fun onStart() {}

    override fun onSuccess(data: PropertyData) {
        // Only an active continuation is resumed, so a callback arriving after cancellation or
        // after a first resume is ignored.
        if (continuation.isActive) continuation.resume(ReadPropertyResult.Success(data))
    }

    override fun onError(code: Int, msg: String) {
        if (continuation.isActive) continuation.resume(ReadPropertyResult.Failure(code, msg))
    }
}
