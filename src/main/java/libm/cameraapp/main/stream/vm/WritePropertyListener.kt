/*
 * Bridges a callback-style property write to a suspended coroutine: success resumes it with the
 * PropertyData, and an error resumes it with the code and message.
 */
package libm.cameraapp.main.stream.vm

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener

class WritePropertyListener internal constructor(
    private val continuation: CancellableContinuation<StreamViewModel.WritePropertyResult>
) : OnResult1Listener<PropertyData> {
    override fun onStart() = Unit

    override fun onSuccess(data: PropertyData) {
        // Checking isActive skips callbacks that arrive after cancellation or an earlier resume,
        // because resuming twice would throw.
        if (continuation.isActive) {
            continuation.resume(StreamViewModel.WritePropertyResult.Success(data))
        }
    }

    override fun onError(code: Int, msg: String) {
        if (continuation.isActive) {
            continuation.resume(StreamViewModel.WritePropertyResult.Failure(code, msg))
        }
    }
}
