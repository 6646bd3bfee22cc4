/*
 * Turns the player library's callback-style delete result into a suspended coroutine result.
 * onSuccess and onError both log through the repository and resume the continuation with Success
 * or Failure. A status of 0 becomes Success, and any other code, for example 3, becomes Failure(3,
 * "delete cloud events failed").
 */
package libm.cameraapp.main.stream.data

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

import libp.camera.player.listener.OnResult1Listener

internal class DeleteCloudItemsResultListener(
    private val continuation: CancellableContinuation<NPlayerCommandResult>,
    private val repository: NPlayerRepositoryImpl,
) : OnResult1Listener<Int> {
    override fun onStart() = Unit

    override fun onSuccess(data: Int) {
        handleResult(data)
    }

    override fun onError(code: Int, msg: String) {
        repository.logResponse("deleteCloudItems", "code=$code, message=$msg")
        if (continuation.isActive) {
            continuation.resume(NPlayerCommandResult.Failure(code, msg))
        }
    }

    internal fun handleResult(data: Int) {
        // Returns early once the continuation is cancelled or already resumed, so a late or
        // repeated callback neither logs nor resumes a second time.
        if (!continuation.isActive) return
        repository.logResponse("deleteCloudItems", "code=$data")
        val result = if (data == 0) {
            NPlayerCommandResult.Success
        } else {
            NPlayerCommandResult.Failure(data, "delete cloud events failed")
        }
        continuation.resume(result)
    }
}
