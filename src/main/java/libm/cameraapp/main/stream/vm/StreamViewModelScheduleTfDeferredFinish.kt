/*
 * After waiting delayMs, emits a DeferredFinish playback event tagged with clipGeneration on
 * sdRequestEvents.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.delay

private suspend fun StreamViewModel.scheduleTfDeferredFinish(
    delayMs: Long,
    clipGeneration: Int
) {
    delay(delayMs)
    sdRequestEvents.emit(StreamViewModel.TfPlaybackEvent.DeferredFinish(clipGeneration))
}
