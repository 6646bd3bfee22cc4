/*
 * Wraps the host player's SD-card queries for recorded dates and playback clips as suspend
 * functions and callbacks, and flags recorded dates in a wheel date model. Each fetch method turns
 * one listener-based player request into a single SdResult through suspendCancellableCoroutine.
 * The load methods launch a fetch in the shared scope and pass the result to a callback, and the
 * WithRetry variants repeat failed fetches. A click throttle keeps one flag that each dispatch
 * call resets.
 */
package libm.cameraapp.main.stream.domain

import java.util.Locale

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.vm.StreamViewModel

import libp.camera.player.data.PlayBackData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.ui.wheel.data.DataWheelDate

class SdPlaybackUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope
) {

    /**
     * Success carries its payload untyped as Any?, so a receiver reads it back as the list type
     * named by T; Failure carries the player's error code and message.
     */
    sealed class SdResult<T> {
        data class Success<T>(val data: Any?) : SdResult<T>()
        data class Failure<T>(val code: Int, val msg: String) : SdResult<T>()
    }

    data class SdDateSelection(
        var date: String,
        var startTime: Long,
        var endTime: Long
    )

    /**
     * Returns null and leaves sdDates untouched when source is empty; otherwise it returns the
     * last entry of source, so the result depends on the order of source.
     */
    fun selectSdDates(
        source: List<String>,
        sdDates: MutableList<DataWheelDate>
    ): String? {
        if (source.isEmpty()) {
            return null
        }

        /**
         * Existing entries are reset first so that only the dates in this source stay enabled
         * after a repeated call.
         */
        sdDates.forEach { it.reset() }
        source.forEach { dateStr ->
            // each entry reads year.month.day
            val parts = dateStr.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // An entry with fewer than three dot-separated parts throws an index exception, and a
            // non-numeric part throws NumberFormatException.
            val year = parts[0].toInt()
            val month = parts[1].toInt()
            val day = parts[2].toInt()

            // A year that is not yet in the list is created and appended, and its months are then
            // searched like any other year.
            var yearItem = sdDates.find { it.year == year }
            if (yearItem == null) {
                yearItem = DataWheelDate(year)
                sdDates.add(yearItem)
            }

            for (m in yearItem.months) {
                if (m.month == month) {
                    for (d in m.days) {
                        if (d.day == day) {
                            d.enabled = true
                            break
                        }
                    }
                    // The month is enabled once it matches, even if none of its days matched; a
                    // month that is not found leaves nothing enabled for that entry.
                    m.enabled = true
                    break
                }
            }
        }
        return source.last()
    }

    /**
     * Shared by every dispatchSdItemClick call on this instance.
     */
    private var clickAllowed = true
    fun dispatchSdItemClick(
        position: Int,
        cooldownMillis: Long = 500,
        whenAllowed: (Int) -> Unit
    ) {
        // Clicks during the cooldown are dropped, but each call still clears the flag and starts
        // its own timer. For example, with 500 ms, clicks at 0 and 300 ms run only the first, the
        // first timer re-enables at 500 ms, and the second timer sets it true again at 800 ms.
        if (clickAllowed) {
            whenAllowed(position)
        }
        clickAllowed = false
        scope.launch {
            delay(cooldownMillis)
            clickAllowed = true
        }
    }

    fun loadSdDateListAsync(
        onResult: (SdResult<ArrayList<String>>) -> Unit,
        endTimeMillis: Long,
        language: Locale,
        startTimeMillis: Long,
        page: Int,
        pageSize: Int
    ) {
        // onResult runs in the coroutine launched on scope, after the fetch resumes.
        scope.launch {
            val result = fetchSdDateList(endTimeMillis, language, startTimeMillis, page, pageSize)
            onResult(result)
        }
    }

    /**
     * Suspends until the player reports back; the start and end times go to the player in the
     * opposite order to this signature's parameters.
     */
    suspend fun fetchSdDateList(
        endTimeMillis: Long,
        language: Locale,
        startTimeMillis: Long,
        page: Int,
        pageSize: Int
    ): SdResult<ArrayList<String>> = suspendCancellableCoroutine { cont ->
        host.player.requestSdDateList(
            startTimeMillis,
            endTimeMillis,
            page,
            pageSize,
            language,
            object : OnResult1Listener<ArrayList<String>> {
                // Start notifications are ignored; only success or error ends the suspension.
                override fun onStart() {
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    // The isActive check drops a callback that arrives after cancellation or after
                    // an earlier resume, so the continuation is never resumed twice.
                    if (cont.isActive) {
                        cont.resume(
                            SdResult.Failure(
                                errorCode,
                                errorMsg
                            )
                        )
                    }
                }

                override fun onSuccess(data: ArrayList<String>) {
                    if (cont.isActive) {
                        cont.resume(SdResult.Success(data))
                    }
                }
            }
        )
    }

    fun loadSdPlaybackListAsync(
        onResult: (SdResult<ArrayList<PlayBackData>>) -> Unit,
        startTimeSec: Long,
        endTimeSec: Long,
        page: Int,
        pageSize: Int,
        recType: String
    ) {
        scope.launch {
            val result = fetchSdPlaybackList(startTimeSec, endTimeSec, page, pageSize, recType)
            onResult(result)
        }
    }

    /**
     * Same bridge as fetchSdDateList, but the range is in seconds and recType is passed through to
     * the player.
     */
    suspend fun fetchSdPlaybackList(
        startTimeSec: Long,
        endTimeSec: Long,
        page: Int,
        pageSize: Int,
        recType: String
    ): SdResult<ArrayList<PlayBackData>> = suspendCancellableCoroutine { cont ->
        host.player.requestSdPlaybackList(
            startTimeSec,
            endTimeSec,
            page,
            pageSize,
            recType,
            object : OnResult1Listener<ArrayList<PlayBackData>> {
                override fun onStart() {
                }

                override fun onError(errorCode: Int, errorMsg: String) {
                    if (cont.isActive) {
                        cont.resume(
                            SdResult.Failure(
                                errorCode,
                                errorMsg
                            )
                        )
                    }
                }

                override fun onSuccess(data: ArrayList<PlayBackData>) {
                    if (cont.isActive) {
                        cont.resume(SdResult.Success(data))
                    }
                }
            }
        )
    }

    /**
     * Makes at most maxRetryCount + 1 fetches: with maxRetryCount 2, failures at attempts 0 and 1
     * retry, and a third failure is reported. A value of 0 or less means a single fetch.
     */
    fun loadSdDateListAsyncWithRetry(
        onResult: (SdResult<ArrayList<String>>) -> Unit,
        endTimeMillis: Long,
        language: Locale,
        startTimeMillis: Long,
        page: Int,
        pageSize: Int,
        maxRetryCount: Int,
        shouldRetry: (errorCode: Int, errorMsg: String) -> Boolean,
        retryDelayMs: Long
    ) {
        scope.launch {
            var attempt = 0
            while (true) {
                when (val result = fetchSdDateList(endTimeMillis, language, startTimeMillis, page, pageSize)) {
                    is SdResult.Success -> {
                        onResult(result)
                        return@launch
                    }

                    is SdResult.Failure -> {
                        // Because of short-circuiting, shouldRetry is not consulted once the retry
                        // budget is spent; a false answer reports the failure at once.
                        if (attempt >= maxRetryCount || !shouldRetry(result.code, result.msg)) {
                            onResult(result)
                            return@launch
                        }
                    }
                }
                // A delay of zero or less retries immediately.
                attempt++
                if (retryDelayMs > 0) {
                    delay(retryDelayMs)
                }
            }
        }
    }

    /**
     * Same retry loop as loadSdDateListAsyncWithRetry, applied to the playback list request.
     */
    fun loadSdPlaybackListAsyncWithRetry(
        onResult: (SdResult<ArrayList<PlayBackData>>) -> Unit,
        startTimeSec: Long,
        endTimeSec: Long,
        page: Int,
        pageSize: Int,
        recType: String,
        maxRetryCount: Int,
        shouldRetry: (errorCode: Int, errorMsg: String) -> Boolean,
        retryDelayMs: Long
    ) {
        scope.launch {
            var attempt = 0
            while (true) {
                when (val result = fetchSdPlaybackList(startTimeSec, endTimeSec, page, pageSize, recType)) {
                    is SdResult.Success -> {
                        onResult(result)
                        return@launch
                    }

                    is SdResult.Failure -> {
                        if (attempt >= maxRetryCount || !shouldRetry(result.code, result.msg)) {
                            onResult(result)
                            return@launch
                        }
                    }
                }
                attempt++
                if (retryDelayMs > 0) {
                    delay(retryDelayMs)
                }
            }
        }
    }
}
