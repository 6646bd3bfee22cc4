/*
 * Emits a LinkageFrameTick effect every periodMs until the coroutine is no longer active; the
 * first tick follows one full period.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import libm.cameraapp.main.stream.state.StreamEffect

private suspend fun StreamViewModel.startLinkageFramePolling(periodMs: Long) {
        while (currentCoroutineContext().isActive) {
            delay(periodMs)

            emitEffect(StreamEffect.LinkageFrameTick)
        }
}
