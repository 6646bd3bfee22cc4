/*
 * Fetches one page of cloud events for a time range, type and page id, and emits it tagged with
 * loadType on viewModel.cloudRequests.
 */
package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.domain.DateEventUseCase

/**
 * 拉取云端事件列表的业务动作。
 */
internal class LoadCloudListAction(
    private val dateEventUseCase: DateEventUseCase,
    private val startTime: Long,
    private val endTime: Long,
    private val type: String,
    private val count: Int,
    private val pagedId: String,
    private val viewModel: StreamViewModel,
    private val loadType: Int
) {
    suspend fun run() {
        val result = dateEventUseCase.fetchEventList(
            startTime = startTime,
            endTime = endTime,
            type = type,
            count = count,
            pagedId = pagedId
        )
        // loadType plays no part in the request and only travels with the result inside
        // ListLoaded. There is a single attempt with no retry.
        viewModel.cloudRequests.emit(
            StreamViewModel.CloudRequestEvent.ListLoaded(loadType, result)
        )
    }
}
