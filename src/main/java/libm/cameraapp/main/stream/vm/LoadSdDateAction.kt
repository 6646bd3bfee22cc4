/*
 * Loads the SD card date index for one page, running its own retry loop around the use case. The
 * final result is emitted as DateLoaded on viewModel.sdRequests.
 */
package libm.cameraapp.main.stream.vm

import java.util.Locale
import kotlinx.coroutines.delay
import libm.cameraapp.main.stream.domain.SdPlaybackUseCase

/**
 * 拉取 SD 卡日期索引的业务动作。
 */
internal class LoadSdDateAction(
    private val sdUseCase: SdPlaybackUseCase,
    private val endTimeMillis: Long,
    private val language: Locale,
    private val startTimeMillis: Long,
    private val page: Int,
    private val pageSize: Int,
    private val viewModel: StreamViewModel,
    private val maxRetryCount: Int,
    private val shouldRetry: (Int, String) -> Boolean,
    private val retryDelayMs: Long
) {
    suspend fun run() {
        // attempt counts retries only, so the fetch runs at most maxRetryCount + 1 times. For
        // example, maxRetryCount 2 gives one initial call plus up to two retries, and zero or less
        // gives no retries.
        var attempt = 0
        var lastResult = sdUseCase.fetchSdDateList(
            startTimeMillis = startTimeMillis,
            endTimeMillis = endTimeMillis,
            language = language,
            page = page,
            pageSize = pageSize
        )

        // 只在失败且“仍在重试上限内”才循环。
        while (lastResult is SdPlaybackUseCase.SdResult.Failure && attempt < maxRetryCount) {
            // If shouldRetry rejects a failure's code and message, retrying stops at once and that
            // failure is the one emitted.
            if (!shouldRetry(lastResult.code, lastResult.msg)) break
            attempt += 1
            // When retryDelayMs is zero or negative, the next attempt starts immediately.
            if (retryDelayMs > 0) delay(retryDelayMs)
            lastResult = sdUseCase.fetchSdDateList(
                startTimeMillis = startTimeMillis,
                endTimeMillis = endTimeMillis,
                language = language,
                page = page,
                pageSize = pageSize
            )
        }

        // The result is emitted once, whether it is a success or the last failure.
        viewModel.sdRequests.emit(StreamViewModel.SdRequestEvent.DateLoaded(lastResult))
    }
}
