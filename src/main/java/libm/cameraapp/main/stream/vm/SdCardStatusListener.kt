/*
 * Bridges a user-data callback into a suspended coroutine by resuming it with the mask and data
 * pair.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.CancellableContinuation
import libp.camera.player.listener.OnUserDataListener
import kotlin.coroutines.resume

internal class SdCardStatusListener(
    private val continuation: CancellableContinuation<Pair<Int, String>>,
) : OnUserDataListener {
    override fun onUserData(mask: Int, data: String) {
        // Ignores callbacks after the first resume or after cancellation, since resuming an
        // already-resumed continuation throws.
        if (continuation.isActive) {
            continuation.resume(mask to data)
        }
    }
}
