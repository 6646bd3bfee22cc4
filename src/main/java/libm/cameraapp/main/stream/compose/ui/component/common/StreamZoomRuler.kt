/*
 * Draws a vertical zoom ruler in Compose and turns vertical touches on it into a tick index, with
 * index 0 at the top. The composable records its container size, builds a ZoomRulerGeometry from
 * that size, the density and the labels, and both the Canvas drawing and the touch mapping read
 * that one geometry, so ticks, indicator and touch all use the same pixel positions. The incoming
 * curPos is copied into local state except while a drag is running. A drag reports each index
 * through onPositionChanged and, on a normal release, the last one through onPositionCommitted.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import android.graphics.Paint
import android.graphics.Rect
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.ceil
import kotlin.math.roundToInt
import libp.camera.ui.R

/**
 * 变焦标尺组件。
 *
 * 根据传入的主刻度数量和显示值列表绘制竖向刻度及当前位置指示线。
 * 刻度总数为 (number - 1) * 10 + 1，每 10 个刻度为一个主刻度。
 * 当 isFake=true 时，除 1 以外的默认编号显示为 2 倍。
 *
 * @param number 基础主刻度数量（真实值）
 * @param curPos 当前位置索引（0 ~ (number - 1) * 10）
 * @param isIndicatorVisible 指示线是否可见
 * @param displayValues 主刻度旁显示的数值，按 number - majorIndex - 1 取值；缺失时回退到默认编号
 * @param isFake 是否为虚拟焦距，true 时除 1 以外的默认编号翻倍
 * @param lineColor 标尺线颜色
 * @param modifier Compose 修饰符
 * @param onPositionChanged 位置变化回调（索引范围 0 ~ (number - 1) * 10）
 * @param onPositionCommitted 拖动结束时提交最终位置的回调
 * @param onTouchBlocked 返回 true 时忽略本次触摸
 */
@Composable
fun StreamZoomRuler(
    number: Int,
    curPos: Int,
    isIndicatorVisible: Boolean,
    displayValues: List<Int>? = null,
    isFake: Boolean = false,
    lineColor: Color = Color.White,
    modifier: Modifier = Modifier,
    onPositionChanged: (Int) -> Unit = {},
    onPositionCommitted: (Int) -> Unit = {},
    onTouchBlocked: () -> Boolean = { false },
) {
    // 设备像素密度，用于把 dp 指标转换成像素
    val density = LocalDensity.current.density
    val indicatorPainter = painterResource(R.mipmap.mip_time_rule_line)
    // The pointerInput coroutine restarts only when number or geometry change, so these wrappers
    // let it call the newest lambdas without restarting a gesture in progress.
    val currentOnPositionChanged by rememberUpdatedState(onPositionChanged)
    val currentOnPositionCommitted by rememberUpdatedState(onPositionCommitted)
    val currentOnTouchBlocked by rememberUpdatedState(onTouchBlocked)
    // Starts at Zero until onSizeChanged runs, so the first geometry has a zero tick step and the
    // indicator stays hidden until a real size arrives.
    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    // Keyed on number, so a new number recreates the position already clamped: with number 4 the
    // range is 0..30, and a curPos of 35 becomes 30.
    val localCurPos = remember(number) { mutableIntStateOf(clampPosition(curPos, number)) }
    val localIndicatorVisible = remember { mutableStateOf(isIndicatorVisible) }
    // Keyed on number, so changing number also clears a stale drag flag.
    val isDragging = remember(number) { mutableStateOf(false) }

    val geometry = remember(
        isFake,
        containerSize.value,
        number,
        displayValues,
        density
    ) {
        createRulerGeometry(
            widthPx = containerSize.value.width.toFloat(),
            heightPx = containerSize.value.height.toFloat(),
            number = number,
            displayValues = displayValues,
            isFake = isFake,
            density = density
        )
    }

    // While a finger is down, external curPos values are ignored so they do not pull the indicator
    // away from the finger; the effect reruns only when number or curPos change.
    LaunchedEffect(number, curPos) {
        if (!isDragging.value) {
            localCurPos.intValue = clampPosition(curPos, number)
        }
    }
    // A touch forces the indicator visible, and it stays visible until isIndicatorVisible itself
    // changes.
    LaunchedEffect(isIndicatorVisible) {
        localIndicatorVisible.value = isIndicatorVisible
    }

    Box(
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { containerSize.value = it }
            .pointerInput(number, geometry) {
                awaitEachGesture {
                    // requireUnconsumed = false lets the ruler react even when something else
                    // already consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // A blocked touch is consumed and ignored: no drag flag is set and no callback
                    // runs until the next gesture.
                    if (currentOnTouchBlocked()) {
                        down.consume()
                        return@awaitEachGesture
                    }
                    isDragging.value = true

                    fun updatePositionFromTouch(y: Float) {
                        val clampedPosition = offsetToPosition(
                            offsetPx = y,
                            geometry = geometry,
                            number = number
                        )
                        localCurPos.intValue = clampedPosition
                        localIndicatorVisible.value = true
                        currentOnPositionChanged(clampedPosition)
                    }

                    // The first press already jumps the indicator to the touched tick, before any
                    // movement.
                    updatePositionFromTouch(down.position.y)
                    down.consume()

                    var shouldCommit = true
                    while (true) {
                        val event = awaitPointerEvent()
                        // Only the pointer that started the gesture is followed; other fingers are
                        // ignored.
                        val pointer = event.changes.firstOrNull { it.id == down.id }
                        // If the tracked pointer no longer appears in an event, the drag ends
                        // without a commit.
                        if (pointer == null) {
                            shouldCommit = false
                            break
                        }
                        // A normal lift ends the loop with shouldCommit still true.
                        if (pointer.pressed.not()) {
                            break
                        }
                        updatePositionFromTouch(pointer.position.y)
                        pointer.consume()
                    }
                    // Cleared before the commit, so a curPos the parent sets in response is
                    // applied by the effect above.
                    isDragging.value = false
                    if (shouldCommit) {
                        currentOnPositionCommitted(localCurPos.intValue)
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // 绘制刻度线段
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawRulerTicks(
                geometry = geometry,
                widthPx = size.width,
                number = number,
                displayValues = displayValues,
                isFake = isFake,
                lineColor = lineColor,
                density = density
            )
        }

        // 绘制当前位置指示线
        if (localIndicatorVisible.value && number > 0 && containerSize.value != IntSize.Zero) {
            // The 2dp image is shifted up by density (1dp in pixels) so that it is centred on the
            // tick line; the offset lambda reads the position at placement time.
            Image(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(2.dp)
                    .offset {
                        // 根据位置索引计算指示线的位置
                        IntOffset(
                            x = 0,
                            y = (positionToOffset(localCurPos.intValue, geometry, number) - density).roundToInt()
                        )
                    },
                // 图片拉伸填满指示线区域
                painter = indicatorPainter,
                contentDescription = null,
                contentScale = ContentScale.FillBounds
            )
        }
    }
}

/**
 * Works in two passes: it measures the widest label at 12dp and the suffix at 8dp to get the
 * unscaled tick spacing, derives a text scale from that spacing, then measures again at the scaled
 * sizes to get the final top margin and tick step. Because at least one label is always built,
 * maxByOrNull always finds one.
 */
private fun createRulerGeometry(
    widthPx: Float,
    heightPx: Float,
    number: Int,
    displayValues: List<Int>?,
    isFake: Boolean,
    density: Float
): ZoomRulerGeometry {
    val calibrationNumberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12f * density }
    val calibrationSuffixPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 8f * density }
    val labels = (0 until number.coerceAtLeast(1)).map { majorIndex ->
        labelValueAt(
            number = number,
            majorIndex = majorIndex,
            displayValues = displayValues,
            isFake = isFake
        )
    }
    val calibrationText = labels.maxByOrNull { it.toString().length }?.toString() ?: "40"
    val calibrationNumberRect = measureTextBounds(calibrationNumberPaint, calibrationText)
    val calibrationDecimalRect = measureTextBounds(calibrationNumberPaint, "4")
    val calibrationSuffixRect = measureTextBounds(calibrationSuffixPaint, "x")
    val maxTickCount = maxTickCount(number)
    // The top margin is 1.25 times the label height and the bottom margin is 1.8 times (half a
    // digit height plus the suffix height). For example, with a height of 400, a top of 20 and a
    // bottom of 28.8, 351.2 pixels remain; number 4 gives 30 steps, so each step is about 11.7 and
    // the major spacing about 117.
    val top = calibrationNumberRect.height() / 2f * 2.5f
    val bottom =
        (calibrationDecimalRect.height() / 2f + calibrationSuffixRect.height()) * 1.8f
    val availableTickHeight = (heightPx - top - bottom).coerceAtLeast(0f)
    val calibrationTickHeight = if (maxTickCount > 0) {
        availableTickHeight / maxTickCount
    } else {
        0f
    }
    val majorTickSpacing = calibrationTickHeight * 10f
    // The long tick spans a third of the width, the medium tick 5/7 of that, and the short tick
    // half of it.
    val rawLongLineLength = widthPx / 3f
    val scale = computeRulerScale(
        majorTickSpacingPx = majorTickSpacing,
        numberAdvancePx = calibrationNumberRect.width().toFloat(),
        suffixAdvancePx = calibrationSuffixRect.width().toFloat(),
        labelGapPx = density * 2f
    )
    val numberTextSizePx = 12f * density * scale
    val suffixTextSizePx = 8f * density * scale
    val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = numberTextSizePx }
    val suffixPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = suffixTextSizePx }
    val numberRect = measureTextBounds(numberPaint, calibrationText)
    val decimalRect = measureTextBounds(numberPaint, "4")
    val suffixRect = measureTextBounds(suffixPaint, "x")
    // These margins are computed from the scaled text, so smaller text gives smaller margins and a
    // slightly larger tick step than in the first pass.
    val minPositionPx = numberRect.height() / 2f * 2.5f
    val availableHeightPx = (heightPx - minPositionPx - (decimalRect.height() / 2f + suffixRect.height()) * 1.8f).coerceAtLeast(0f)
    val tickStepPx = if (maxTickCount > 0) {
        availableHeightPx / maxTickCount
    } else {
        0f
    }
    return ZoomRulerGeometry(
        minPositionPx = minPositionPx,
        tickStepPx = tickStepPx,
        numberTextSizePx = numberTextSizePx,
        suffixTextSizePx = suffixTextSizePx,
        suffixTextRect = suffixRect,
        longLineLengthPx = rawLongLineLength,
        middleLineLengthPx = rawLongLineLength / 7f * 5f,
        shortLineLengthPx = rawLongLineLength / 2f
    )
}

/**
 * 按主刻度间距与数字、后缀的外接宽度计算实际绘制比例。
 *
 * 文本两侧需留出 [labelGapPx]，结果限制在 [minScale] ~ 1 之间。
 */
fun computeRulerScale(
    majorTickSpacingPx: Float,
    numberAdvancePx: Float,
    suffixAdvancePx: Float,
    labelGapPx: Float,
    minScale: Float = 0.6666667f
): Float {
    // A zero, negative or non-finite spacing gives the smallest scale. Otherwise, with a spacing
    // of 40, a gap of 6 and text widths 30+10, the result is 34/40 = 0.85; a spacing of 20 gives
    // 0.35, which is raised to the 0.6667 minimum.
    if (!majorTickSpacingPx.isFinite() || majorTickSpacingPx <= 0f) {
        return minScale
    }
    val combinedTextWidth = (numberAdvancePx + suffixAdvancePx).coerceAtLeast(0f)
    // With no measurable text there is nothing to shrink, so full size is used.
    if (combinedTextWidth <= 0f) {
        return 1f
    }
    val availableWidth = (majorTickSpacingPx - labelGapPx).coerceAtLeast(0f)
    return (availableWidth / combinedTextWidth).coerceIn(minScale, 1f)
}

/**
 * Any number of 1 or less leaves only position 0.
 */
internal fun clampPosition(position: Int, number: Int): Int =
    position.coerceIn(0, maxTickCount(number))

private fun DrawScope.drawRulerTicks(
    geometry: ZoomRulerGeometry,
    widthPx: Float,
    number: Int,
    displayValues: List<Int>?,
    isFake: Boolean,
    lineColor: Color,
    density: Float
) {
    // When number is 0 or less nothing is drawn, not even the edge lines.
    if (number <= 0) return

    val maxTickCount = maxTickCount(number)

    val tickHeightPx = geometry.tickStepPx

    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor.toArgb()
        textSize = geometry.numberTextSizePx
    }
    val suffixPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = lineColor.toArgb()
        textSize = geometry.suffixTextSizePx
    }

    val tickThickness = density * 0.8f

    // Draws maxTickCount + 1 ticks: every 10th is long and labelled, every other 5th is medium,
    // and the rest are short. Each tick ends at the horizontal centre and extends to the left,
    // while labels sit to the right.
    for (index in 0..maxTickCount) {
        val y = geometry.minPositionPx + index * tickHeightPx
        val isMajorTick = index % 10 == 0
        val isMediumTick = index % 5 == 0

        val lineLength = when {
            isMajorTick -> geometry.longLineLengthPx
            isMediumTick -> geometry.middleLineLengthPx
            else -> geometry.shortLineLengthPx
        }

        drawRect(
            color = lineColor,
            topLeft = Offset(widthPx / 2f - lineLength, y),
            size = Size(lineLength, tickThickness)
        )

        if (isMajorTick) {
            val majorIndex = index / 10
            val value = labelValueAt(
                number = number,
                majorIndex = majorIndex,
                displayValues = displayValues,
                isFake = isFake
            )
            val showLabel = shouldDrawLabel(
                number = number,
                value = value,
                hasDisplayValues = displayValues != null,
                isFake = isFake
            )
            if (showLabel) {
                val text = value.toString()
                val bounds = measureTextBounds(paint, text)
                // The text is rotated by -90°, so the bounds height is its horizontal extent and
                // the width its vertical one; adding half the width to y centres the number on the
                // tick.
                val textX = widthPx / 2f + bounds.height() + 3f * density
                val textY = y + bounds.width() / 2f + tickThickness
                drawRotatedText(paint, text, textX, textY)
                // Rotated text extends upward from its origin, so starting the suffix one suffix
                // width lower puts the x just below the number.
                drawRotatedText(suffixPaint, "x", textX, textY + geometry.suffixTextRect.width() - 1f)
            }
        }
    }
    // Top and bottom edge lines span the full width minus one thickness on each side.
    drawRect(
        color = lineColor,
        topLeft = Offset(tickThickness, 0f),
        size = Size(widthPx - 2f * tickThickness, tickThickness)
    )
    drawRect(
        color = lineColor,
        topLeft = Offset(tickThickness, size.height - tickThickness),
        size = Size(widthPx - 2f * tickThickness, tickThickness)
    )
}

/**
 * Rotates around the given point so the text reads bottom to top from there; save and restore keep
 * the rotation from affecting later drawing.
 */
private fun DrawScope.drawRotatedText(
    paint: Paint,
    text: String,
    x: Float,
    y: Float
) {
    drawContext.canvas.nativeCanvas.apply {
        save()
        rotate(-90f, x, y)
        drawText(text, x, y, paint)
        restore()
    }
}

/**
 * Rounds up to the next tick. With a top of 20 and a step of 11.7, y = 50 gives 2.56, so index 3;
 * any touch above the first tick gives 0 and any touch below the last gives maxTickCount.
 */
private fun offsetToPosition(
    offsetPx: Float,
    geometry: ZoomRulerGeometry,
    number: Int
): Int {
    val maxTickCount = maxTickCount(number)
    if (maxTickCount == 0 || geometry.tickStepPx <= 0f) return 0
    val fraction = ((offsetPx - geometry.minPositionPx) / geometry.tickStepPx).coerceAtLeast(0f)
    return ceil(fraction).toInt().coerceIn(0, maxTickCount)
}

/**
 * The reverse mapping: with the same numbers, index 3 is drawn at 20 + 3 × 11.7 = 55.1.
 */
private fun positionToOffset(
    position: Int,
    geometry: ZoomRulerGeometry,
    number: Int
): Float {
    val maxTickCount = maxTickCount(number)
    if (maxTickCount == 0) return geometry.minPositionPx
    return geometry.minPositionPx + position.coerceIn(0, maxTickCount) * geometry.tickStepPx
}

/**
 * All labels are shown when display values are given, when the ruler is fake, or when number is at
 * most 10; otherwise only 1 and even values are shown. With number 12 this means 12, 10, …, 2, 1,
 * and 11, 9, … are hidden.
 */
internal fun shouldDrawLabel(
    number: Int,
    value: Int,
    hasDisplayValues: Boolean,
    isFake: Boolean
): Boolean {
    return hasDisplayValues || isFake || number <= 10 || value == 1 || value % 2 == 0
}

/**
 * getTextBounds gives the tight bounds of the drawn glyphs, which is what the spacing and offsets
 * above use.
 */
private fun measureTextBounds(paint: Paint, text: String): Rect {
    return Rect().also { rect ->
        paint.getTextBounds(text, 0, text.length, rect)
    }
}

internal fun labelValueAt(
    number: Int,
    majorIndex: Int,
    displayValues: List<Int>?,
    isFake: Boolean
): Int {
    // 主刻度从上到下为 number..1：顶部最大，底部最小
    val defaultValue = number - majorIndex
    // displayValues is indexed from the bottom, so entry 0 labels the lowest major tick. With
    // number 5 and majorIndex 1 the default is 4 and entry 3 is used; a shorter list falls back to
    // 4, or to 8 when fake. The bottom label stays 1 even when fake.
    val labelIndex = defaultValue - 1
    return displayValues?.getOrNull(labelIndex) ?: if (isFake && labelIndex > 0) {
        defaultValue * 2
    } else {
        defaultValue
    }
}

/**
 * Ten ticks per gap between major ticks: number 4 gives 30, and any number of 1 or less gives 0.
 */
internal fun maxTickCount(number: Int): Int = ((number - 1) * 10).coerceAtLeast(0)
