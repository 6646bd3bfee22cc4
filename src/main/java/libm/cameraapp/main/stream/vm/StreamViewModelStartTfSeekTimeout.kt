/*
 * After delayMs, emits a SeekTimeout playback event carrying seq on sdRequestEvents.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.delay

private suspend fun StreamViewModel.startTfSeekTimeout(
    delayMs: Long,
    seq: Int
) {
    delay(delayMs)
    sdRequestEvents.emit(StreamViewModel.TfPlaybackEvent.SeekTimeout(seq))
}
