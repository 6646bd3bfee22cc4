/*
 * Optionally waits, then emits ListUnavailable for SD states 0 and 4, or fetches one page of the
 * playback list for the time range and emits ListLoaded.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.delay
import libm.cameraapp.main.stream.domain.SdPlaybackUseCase

/**
 * Loads the SD playback list after a delay, guarded by an SD state precondition.
 */
internal suspend fun StreamViewModel.loadSdListAfterDelay(
    delayMs: Long,
    sdState: Long,
    sdUseCase: SdPlaybackUseCase,
    startTimeSec: Long,
    endTimeSec: Long,
    page: Int,
    pageSize: Int,
    recType: String
) {
    if (delayMs > 0) {
        delay(delayMs)
    }
    // The state is the value passed in and is not re-read after the delay; for either of these two
    // values the fetch is skipped.
    if (sdState == 0L || sdState == 4L) {
        sdRequestEvents.emit(StreamViewModel.SdRequestEvent.ListUnavailable(sdState))
        return
    }
    val result = sdUseCase.fetchSdPlaybackList(
        startTimeSec = startTimeSec,
        endTimeSec = endTimeSec,
        page = page,
        pageSize = pageSize,
        recType = recType
    )
    sdRequestEvents.emit(StreamViewModel.SdRequestEvent.ListLoaded(result))
}
