/*
 * Suspends for one recording-date query and hands its result, success or failure, to onResult.
 */
package libm.cameraapp.main.stream.domain

import libm.cameraapp.main.stream.util.CloudResult

import libp.camera.player.data.CloudDate

internal suspend fun DateEventUseCase.loadVideoDateListAsync(
    onResult: (CloudResult<List<CloudDate>>) -> Unit,
    timeOffset: Int
) {
    onResult(fetchVideoDateList(timeOffset))
}
