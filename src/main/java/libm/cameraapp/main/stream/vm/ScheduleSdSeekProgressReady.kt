package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.delay

/**
 * Schedules the [StreamViewModel.SdPlaybackEvent.SeekProgressReady] event after a delay.
 */
internal suspend fun StreamViewModel.scheduleSdSeekProgressReady(delayMs: Long) {
    // Suspends the caller for the full delay; cancelling the coroutine before it ends suppresses
    // the event.
    delay(delayMs)
    tfPlaybackEvents.emit(StreamViewModel.SdPlaybackEvent.SeekProgressReady)
}
