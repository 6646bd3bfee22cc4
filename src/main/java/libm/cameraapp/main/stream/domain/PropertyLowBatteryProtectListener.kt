package libm.cameraapp.main.stream.domain

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener

/** Resumes [continuation] with the read property, or with null on error, while it is still active. */
internal class PropertyLowBatteryProtectListener(
    private val continuation: CancellableContinuation<PropertyData?>
) : OnResult1Listener<PropertyData> {
    override fun onSuccess(result: PropertyData) {
        // Guards against a second callback or a cancelled caller; resuming an already resumed
        // continuation would throw.
        if (continuation.isActive) {
            continuation.resume(result)
        }
    }

    override fun onError(errCode: Int, errMsg: String) {
        if (continuation.isActive) {
            // The error code and message are dropped; the caller only sees null.
            continuation.resume(null)
        }
    }

    override fun onStart() {}
}
