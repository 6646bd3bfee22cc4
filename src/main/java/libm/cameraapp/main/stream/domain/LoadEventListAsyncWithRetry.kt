/*
 * Runs fetchEventListWithRetry with the given retry budget, delay and shouldRetry filter, then
 * passes only the final result to onResult, so the callback fires after all retries end, never
 * once per attempt.
 */
package libm.cameraapp.main.stream.domain

import libm.cameraapp.main.stream.util.CloudResult

import libp.camera.player.data.CloudData

internal suspend fun DateEventUseCase.loadEventListAsyncWithRetry(
    onResult: (CloudResult<List<CloudData>>) -> Unit,
    startTime: Long,
    endTime: Long,
    type: String,
    count: Int,
    pagedId: String,
    maxRetryCount: Int,
    retryDelayMs: Long,
    shouldRetry: (Int, String) -> Boolean
) {
    onResult(
        fetchEventListWithRetry(
            startTime = startTime,
            endTime = endTime,
            type = type,
            count = count,
            pagedId = pagedId,
            maxRetryCount = maxRetryCount,
            retryDelayMs = retryDelayMs,
            shouldRetry = shouldRetry
        )
    )
}
