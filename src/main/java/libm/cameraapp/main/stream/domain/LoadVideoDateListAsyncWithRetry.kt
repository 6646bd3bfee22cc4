/*
 * Waits out fetchVideoDateListWithRetry with the given retry settings, then delivers only the
 * final Success or Failure to onResult, not any intermediate failure.
 */
package libm.cameraapp.main.stream.domain

import libm.cameraapp.main.stream.util.CloudResult

import libp.camera.player.data.CloudDate

internal suspend fun DateEventUseCase.loadVideoDateListAsyncWithRetry(
    onResult: (CloudResult<List<CloudDate>>) -> Unit,
    timeOffset: Int,
    maxRetryCount: Int,
    retryDelayMs: Long,
    shouldRetry: (Int, String) -> Boolean
) {
    onResult(
        fetchVideoDateListWithRetry(
            timeOffset = timeOffset,
            maxRetryCount = maxRetryCount,
            retryDelayMs = retryDelayMs,
            shouldRetry = shouldRetry
        )
    )
}
