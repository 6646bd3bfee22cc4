/*
 * Builds wheel-picker date state from cloud recording dates and fetches a device's cloud events
 * and recording dates. selectDates flags the matching wheel entries and picks one day with its
 * time bounds. Each fetch reads the device tid and tVersion from the host on every call, and the
 * retry variants loop over those single fetches.
 */
package libm.cameraapp.main.stream.domain

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.CloudResult
import libm.cameraapp.main.stream.util.queryCloudData
import libm.cameraapp.main.stream.util.queryCloudDates
import libm.cameraapp.main.stream.vm.StreamViewModel

import libp.camera.player.data.CloudData
import libp.camera.player.data.CloudDate
import libp.camera.tool.UtilTime
import libp.camera.ui.wheel.data.DataWheelDate

class DateEventUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope,
    private var aovEventRefresher: ((Any?) -> Unit)? = null
) {
    data class CloudDateSelection(
        val date: String,
        val startTime: Long,
        val endTime: Long
    )

    fun selectDates(
        source: List<CloudDate>,
        cloudDates: MutableList<DataWheelDate>,
        saveLabel: String,
        filter: (CloudDate) -> Boolean = { true }
    ): CloudDateSelection? {
        val filtered = source.filter(filter)
        // With nothing left after filtering, null is returned before cloudDates is reset, so the
        // wheel keeps its earlier flags.
        if (filtered.isEmpty()) return null

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        cloudDates.forEach { it.reset() }

        // Flag the year, month and day wheel entries that have recordings
        filtered.forEach { day ->
            val dateStr = sdf.format(day.time * 1000L)
            // Timestamps are seconds, hence the ×1000; a yyyy-MM-dd string in the formatter's
            // default time zone splits into three numeric parts.
            val parts = dateStr.split(Regex("-")).dropLastWhile { it.isEmpty() }.toTypedArray()
            val y = parts[0].toInt()
            val m = parts[1].toInt()
            val d = parts[2].toInt()

            // A missing year gets a new DataWheelDate appended, but months and days are only
            // looked up, so a month absent from that year's list leaves the recording unflagged.
            val yearItem = cloudDates.find { it.year == y } ?: run {
                val item = DataWheelDate(y)
                cloudDates.add(item)
                item
            }
            yearItem.months.find { it.month == m }?.let { month ->
                month.days.find { it.day == d }?.let { day ->
                    day.enabled = true
                }
                // The month is enabled even when it holds no matching day entry.
                month.enabled = true
            }
        }

        // The selection is the last date that survived the filter, so it follows the order of
        // source.
        val selectedDay = filtered.last()
        // The dotted name uses the device's default locale only when saveLabel equals this exact
        // label; any other label gives English formatting.
        val locale = if (saveLabel == "حفظ") Locale.getDefault() else Locale.ENGLISH
        val dateName = SimpleDateFormat("yyyy.MM.dd", locale).format(selectedDay.time * 1000L)
        val (startTime, endTime) = UtilTime.getDayBounds(dateName)
        
        return CloudDateSelection(dateName, startTime, endTime)
    }

    suspend fun fetchEventList(
        startTime: Long,
        endTime: Long,
        type: String,
        count: Int,
        pagedId: String
    ): CloudResult<List<CloudData>> {
        return queryCloudData(
            uid = host.device.device.tid,
            startTime = startTime,
            endTime = endTime,
            type = type,
            count = count,
            pagedId = pagedId,
            sdkVersion = host.device.device.tVersion
        )
    }

    suspend fun fetchEventListWithRetry(
        startTime: Long,
        endTime: Long,
        type: String,
        count: Int,
        pagedId: String,
        maxRetryCount: Int,
        retryDelayMs: Long,
        shouldRetry: (Int, String) -> Boolean
    ): CloudResult<List<CloudData>> {
        // attempt counts retries, not calls: with maxRetryCount 2, a request that keeps failing
        // runs three times (attempts 0, 1, 2) before its last Failure is returned; zero or
        // negative means one call.
        var attempt = 0
        while (true) {
            val result = fetchEventList(startTime, endTime, type, count, pagedId)
            when (result) {
                is CloudResult.Success -> return result
                is CloudResult.Failure -> {
                    if (attempt >= maxRetryCount) return result
                    // shouldRetry sees the failure's code and message and can end the loop early
                    // with that failure.
                    if (!shouldRetry(result.code, result.message)) return result
                    attempt++
                    if (retryDelayMs > 0) {
                        delay(retryDelayMs)
                    }
                }
            }
        }
    }

    suspend fun fetchVideoDateList(timeOffset: Int): CloudResult<List<CloudDate>> {
        return queryCloudDates(
            uid = host.device.device.tid,
            timeOffset = timeOffset,
            sdkVersion = host.device.device.tVersion
        )
    }

    suspend fun fetchVideoDateListWithRetry(
        timeOffset: Int,
        maxRetryCount: Int,
        retryDelayMs: Long,
        shouldRetry: (Int, String) -> Boolean
    ): CloudResult<List<CloudDate>> {
        // Same retry loop as fetchEventListWithRetry, applied to the recording-date query.
        var attempt = 0
        while (true) {
            val result = fetchVideoDateList(timeOffset)
            when (result) {
                is CloudResult.Success -> return result
                is CloudResult.Failure -> {
                    if (attempt >= maxRetryCount) return result
                    if (!shouldRetry(result.code, result.message)) return result
                    attempt++
                    if (retryDelayMs > 0) {
                        delay(retryDelayMs)
                    }
                }
            }
        }
    }

}
