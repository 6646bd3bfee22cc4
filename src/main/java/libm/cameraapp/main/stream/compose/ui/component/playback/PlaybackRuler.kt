/*
 * Draws a 58dp timeline covering one day for the cloud or SD playback tab. Each recording becomes
 * a colored span measured in seconds from the day's start, and ruler moves and load-more boundary
 * hits are sent back as intents. On every recomposition PlaybackRuler works out the spans, the
 * selected offset, the smallest start offset and the current-time offset, and the AndroidView
 * update block pushes them into a ViewRunTimeRuler. In inspection mode a static Canvas sketch is
 * drawn in place of the view. The two converters clamp times into 0..86400 seconds, drop empty
 * spans, and pick a hex color from alarm bits or the record type.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import java.util.Locale
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.PlaybackTimelineLoadState
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget
import libp.camera.player.data.CloudData
import libp.camera.player.data.PlayBackData
import libp.camera.ui.ruler.DataTimeLight
import libp.camera.ui.ruler.ViewRunTimeRuler

@Composable
fun PlaybackRuler(
    modifier: Modifier = Modifier,
    playbackTab: PlaybackTab,
    selectable: Boolean,
    startTimeMillis: Long,
    index: Int,
    cloudItems: List<CloudData>,
    sdItems: List<PlayBackData>,
    isMobileSensorEvent: Boolean = false,
    allowSdSelection: Boolean = false,
    hasSelection: Boolean = false,
    loadState: PlaybackTimelineLoadState? = PlaybackTimelineLoadState.IDLE,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    // Nothing is shown while the ruler can't be selected or no tab is chosen.
    if (!selectable || playbackTab == PlaybackTab.NONE) return
    val isPreview = LocalInspectionMode.current
    // Cloud times are used as seconds. SD times are divided by 1000, so they are read as
    // milliseconds. For example, a startTimeMillis of 1_700_000_000_000 gives 1_700_000_000.
    val startTimeSeconds = startTimeMillis / 1000
    val segments = when (playbackTab) {
        PlaybackTab.CLOUD -> cloudItems.mapNotNull { cloudDataToTimeLight(it, startTimeSeconds, isMobileSensorEvent) }
        PlaybackTab.SD -> sdItems.mapNotNull { playBackDataToTimeLight(it, startTimeSeconds) }
        PlaybackTab.NONE -> emptyList()
    }
    val selectedTimeSeconds = when (playbackTab) {
        // An index outside the list gives null, which lets the once-only jump to the current time
        // happen further down. An item 3600 s after the day's start maps to 3600, and one that
        // starts before the day maps to 0.
        PlaybackTab.CLOUD -> cloudItems.getOrNull(index)?.let { (it.startTime - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()) }
        PlaybackTab.SD -> sdItems.getOrNull(index)?.let { ((it.startTime / 1000) - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()) }
        PlaybackTab.NONE -> null
    }
    val newestTimeSeconds = when (playbackTab) {
        // This is the minimum clamped start offset, not the maximum. An empty list falls back to
        // 86400 through the elvis operator.
        PlaybackTab.CLOUD -> cloudItems.minOfOrNull { (it.startTime - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()) }
        PlaybackTab.SD -> sdItems.minOfOrNull { ((it.startTime / 1000) - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()) }
        PlaybackTab.NONE -> null
    } ?: DAY_SECONDS.toLong()
    // Keyed only on startTimeMillis, so the clock is read again only when the day changes. If the
    // current time is 10:30 past a start inside today, the result is 37800. For a day that doesn't
    // contain now, the result is 86400.
    val nowTimeSeconds = remember(startTimeMillis) {
        val now = System.currentTimeMillis()
        if (startTimeMillis <= now && now <= startTimeMillis + 86_400_000L) {
            ((now - startTimeMillis) / 1000).coerceIn(0L, DAY_SECONDS.toLong())
        } else {
            DAY_SECONDS.toLong()
        }
    }
    // Reset when the tab or the day changes, so the jump to the current time happens once more for
    // the new timeline.
    var hasInitialSelection by remember(playbackTab, startTimeMillis) { mutableStateOf(false) }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(58.dp)
            .clipToBounds()
            .onGloballyPositioned { coordinates ->
                onGuideTargetBounds(StreamGuideTarget.PLAYBACK_TIMELINE, coordinates.boundsInWindow())
            }
            .background(backgroundColor),
    ) {
        if (isPreview) {
            PlaybackRulerInspectionPreview(
                hasSelection = hasSelection,
                isLoading = loadState == PlaybackTimelineLoadState.LOADING,
            )
        } else {
            // The factory builds the view once, while update runs again on recomposition. So
            // listeners are re-registered with the current tab and onIntent, and the spans are
            // replaced rather than appended. The second setSelectableRange flag is hasSelection,
            // forced false on the SD tab when allowSdSelection is set.
            AndroidView(
                factory = { context ->
                    ViewRunTimeRuler(context).apply { setBackgroundColor(android.graphics.Color.parseColor("#E4E4E4")) }
                },
                modifier = Modifier.fillMaxWidth().height(58.dp),
                update = { ruler ->
                fun notifyRulerChanged(timeSeconds: Long) {
                    // The ruler's value is passed on unchanged as the tab-relative second offset.
                    onIntent(Stream2Intent.PlaybackRulerChanged(playbackTab, timeSeconds))
                }
                fun notifyLoadMoreBoundary() {
                    onIntent(Stream2Intent.PlaybackTimelineLoadMore(playbackTab))
                }
                ruler.setOnChangedListener { value -> notifyRulerChanged(value) }
                ruler.setOnLoadMoreBoundaryListener { notifyLoadMoreBoundary() }
                ruler.timePartList.clear()
                ruler.timePartList.addAll(segments)
                ruler.setSelectableRange(
                    newestTimeSeconds,
                    hasSelection && (playbackTab != PlaybackTab.SD || !allowSdSelection),
                    loadState == PlaybackTimelineLoadState.LOADING,
                )
                // Without a selected item, jump to the current time only once.
                when {
                    // A selected item always sets the position, on every update.
                    selectedTimeSeconds != null -> {
                        ruler.setMoving(false)
                        ruler.setTimeIndex(selectedTimeSeconds)
                    }
                    // Once the initial jump has happened, later updates leave the ruler where the
                    // user scrolled it.
                    hasInitialSelection -> Unit
                    else -> {
                        ruler.setMoving(false)
                        ruler.setTimeIndex(nowTimeSeconds)
                        // Writing this remembered state inside update marks it true, so later
                        // passes skip the jump.
                        hasInitialSelection = true
                    }
                }
                ruler.postInvalidate()
                },
            )
        }
    }
}

@Composable
private fun PlaybackRulerInspectionPreview(
    hasSelection: Boolean,
    isLoading: Boolean,
) {
    // The sketch uses fixed geometry: tick marks from 25dp down, labels at 13dp and a marker bar
    // centered at 41dp.
    Canvas(modifier = Modifier.fillMaxWidth().height(58.dp)) {
        val width = size.width
        val centerX = width / 2
        val markerY = 41.dp.toPx()
        val markerHeight = 22.dp.toPx()

        if (hasSelection) {
            // The shaded left half is a little darker while loading: 0.24 instead of 0.20 alpha.
            val selectedFillAlpha = if (isLoading) 0.24f else 0.20f
            drawRect(
                color = Color.Black.copy(alpha = selectedFillAlpha),
                topLeft = Offset(0f, markerY - markerHeight / 2),
                size = Size(centerX, markerHeight),
            )
        }

        val beforeCenterLine = Color(0xFF777777)
        val inspectionTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = android.graphics.Color.parseColor("#333333")
            textSize = 10.dp.toPx()
            textAlign = Paint.Align.CENTER
        }
        // Nine ticks over eight equal steps cover both edges. Even indices are long ticks with
        // labels, and index / 2 turns 0,2,4,6,8 into 12:00 to 16:00.
        val step = width / 8f
        repeat(9) { index ->
            val x = step * index
            val main = index % 2 == 0
            drawLine(
                color = beforeCenterLine,
                start = Offset(x, 25.dp.toPx()),
                end = Offset(x, if (main) 43.dp.toPx() else 37.dp.toPx()),
                strokeWidth = 1.dp.toPx(),
            )
            if (main) {
                drawContext.canvas.nativeCanvas.drawText(String.format(Locale.ENGLISH, "%02d:00", 12 + index / 2), x, 13.dp.toPx(), inspectionTextPaint)
            }
        }
        // The green bar starts 8dp right of the center line and stops 12dp before the right edge.
        drawLine(color = Color(0xFF12B583), start = Offset(centerX + 8.dp.toPx(), markerY), end = Offset(width - 12.dp.toPx(), markerY), strokeWidth = markerHeight)
        drawLine(color = Color(0xFF333333), start = Offset(centerX, 0f), end = Offset(centerX, size.height), strokeWidth = 2.dp.toPx())
    }
}

/**
 * Both ends are clamped into the day before comparing. A clip that ends before the day starts
 * clamps to 0..0 and is dropped, and one spilling past midnight is cut at 86400.
 */
private fun cloudDataToTimeLight(cloudData: CloudData, startTimeSeconds: Long, isMobileSensorEvent: Boolean): DataTimeLight? {
    val startSecond = (cloudData.startTime - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()).toInt()
    val endSecond = (cloudData.endTime - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()).toInt()
    // Zero-length and reversed spans give null, so mapNotNull leaves them out.
    if (endSecond <= startSecond) return null
    return DataTimeLight(startSecond, endSecond, alarmTypeColor(cloudData, isMobileSensorEvent))
}

private fun playBackDataToTimeLight(playBackData: PlayBackData, startTimeSeconds: Long): DataTimeLight? {
    // Here the start and end are in milliseconds, so each is divided by 1000 before the day's
    // start is subtracted.
    val startSecond = ((playBackData.startTime / 1000) - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()).toInt()
    val endSecond = ((playBackData.endTime / 1000) - startTimeSeconds).coerceIn(0L, DAY_SECONDS.toLong()).toInt()
    if (endSecond <= startSecond) return null
    return DataTimeLight(startSecond, endSecond, recordTypeColor(playBackData.recordType))
}

/**
 * Bit 0x20000 is checked first, so it wins when both bits are set. Its color depends on
 * isMobileSensorEvent, and the result is null when neither bit is set.
 */
private fun alarmTypeColor(cloudData: CloudData, isMobileSensorEvent: Boolean): String? {
    return when {
        cloudData.alarmType and 0x20000L != 0L -> if (isMobileSensorEvent) "#F781BF" else "#FF7F00"
        cloudData.alarmType and 1L != 0L -> "#F5B353"
        else -> null
    }
}

/**
 * The record type is matched without regard to case. Unknown types share the amber color used for
 * alarm bit 1.
 */
private fun recordTypeColor(recordType: String): String {
    return when (recordType.lowercase()) {
        "alltime" -> "#12B583"
        "key" -> "#8E8EF8"
        "live" -> "#28C0DF"
        "other", "aov" -> "#00DE46"
        else -> "#F5B353"
    }
}

/**
 * This matches the #E4E4E4 set on the native ruler view.
 */
private val backgroundColor = Color(0xFFE4E4E4)
/**
 * The number of seconds in a day, used as the upper clamp bound and as the fallback offset
 * everywhere.
 */
private const val DAY_SECONDS = 86_400
