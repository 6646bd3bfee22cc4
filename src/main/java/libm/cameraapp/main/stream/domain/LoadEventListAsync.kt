/*
 * Suspends for one cloud event-list query through fetchEventList and hands the Success or Failure
 * to onResult without retrying, in the coroutine that runs it.
 */
package libm.cameraapp.main.stream.domain

import libm.cameraapp.main.stream.util.CloudResult

import libp.camera.player.data.CloudData

internal suspend fun DateEventUseCase.loadEventListAsync(
    onResult: (CloudResult<List<CloudData>>) -> Unit,
    startTime: Long,
    endTime: Long,
    type: String,
    count: Int,
    pagedId: String
) {
    onResult(
        fetchEventList(
            startTime = startTime,
            endTime = endTime,
            type = type,
            count = count,
            pagedId = pagedId
        )
    )
}
