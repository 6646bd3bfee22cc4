/*
 * Requests the cloud date index, leaving the retries to DateEventUseCase. The result, whether
 * success or failure, is then published as a DateLoaded event on viewModel.cloudRequests.
 */
package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.domain.DateEventUseCase

/**
 * 拉取云端日期索引的业务动作。
 */
internal class LoadCloudDateAction(
    private val dateEventUseCase: DateEventUseCase,
    private val timeOffset: Int,
    private val maxRetryCount: Int,
    private val retryDelayMs: Long,
    private val shouldRetry: (Int, String) -> Boolean,
    private val viewModel: StreamViewModel
) {
    suspend fun run() {
        // 重试与判定逻辑交由 UseCase 处理，这里只分发结果事件。
        val result = dateEventUseCase.fetchVideoDateListWithRetry(
            timeOffset = timeOffset,
            maxRetryCount = maxRetryCount,
            retryDelayMs = retryDelayMs,
            shouldRetry = shouldRetry
        )
        // The event is emitted once, only after the use case has finished all of its attempts.
        viewModel.cloudRequests.emit(StreamViewModel.CloudRequestEvent.DateLoaded(result))
    }
}
