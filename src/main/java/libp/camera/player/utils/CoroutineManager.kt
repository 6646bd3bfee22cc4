/*
 * Runs queued suspend tasks one at a time on a single consumer coroutine. enqueueTask never blocks
 * its caller, because it launches a separate coroutine to send each task.
 */
package libp.camera.player.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

object CoroutineManager {
    private val scope = CoroutineScope(Dispatchers.Default)
    private val channel = Channel<suspend () -> Unit>()

    init {
        scope.launch {
            for (task in channel) {
                // An exception from a task is dropped, so later queued tasks still run.
                try {
                    task()
                } catch (e: Exception) {
                    // ensureActive rethrows cancellation once the scope is cancelled, which ends
                    // the loop; otherwise the failure is ignored.
                    ensureActive()
                }
            }
        }
    }

    fun enqueueTask(task: suspend () -> Unit) {
        scope.launch {
            channel.send(task)
        }
    }
}
