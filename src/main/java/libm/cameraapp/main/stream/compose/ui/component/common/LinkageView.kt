/*
 * Shows a linked preview in three parts. The first LinkageView hosts a ViewLinkageImage Android
 * view and pushes the bitmap, source ratio, scale and scroll into it on every update; its touch
 * callbacks are routed back through State holders. The second LinkageView draws a panorama bitmap
 * under a bordered selection frame and reports vertical drags and taps with the current index.
 * LinkageFrameCaptureEffect periodically grabs frames from an NPlayer's render views, stacks
 * several into one bitmap, and hands each result to onFrame.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import libp.camera.player.NPlayer
import libp.camera.ui.ViewLinkageImage

/**
 * 联动视频预览组件
 *
 * @param modifier modifier
 * @param width 宽度
 * @param height 高度
 * @param enabled 启用状态
 * @param bitmap 要显示的bitmap
 * @param ratioX 画面比例
 * @param ratioY 画面比例
 * @param scale 缩放比例
 * @param scrollX 缩放后的 X 坐标
 * @param scrollY 缩放后的 Y 坐标
 * @param onDrag 拖动回调 (distanceX, distanceY, moveX, moveY)
 * @param onFling 快速滑动回调 (velocityX, velocityY)
 * @param onAction 动作
 */
@Composable
fun LinkageView(
    modifier: Modifier = Modifier,
    width: Dp = 100.dp,
    height: Dp = 112.5.dp,
    enabled:Boolean,
    scaleEnabled: Boolean = false,
    bitmap: Bitmap? = null,
    ratioX: Float = 1f,
    ratioY: Float = 1f,
    scale: Float = 1.0f,
    sourceWidth: Int = 0,
    sourceHeight: Int = 0,
    scrollX: Float = 0f,
    scrollY: Float = 0f,
    onDrag: (Float, Float, Float, Float) -> Unit = { _, _, _, _ -> },
    onFling: (Float, Float) -> Unit = { _, _ -> },
    onAction: () -> Unit = {},
    onTap: (Float, Float) -> Unit = { _, _ -> }
) {
    // When disabled nothing is composed, so the AndroidView and its remembered state are dropped
    // and recreated from scratch when enabled turns true again.
    if (enabled) {
        // factory runs only once per view, so the listeners read these holders at event time;
        // capturing the lambdas directly would keep calling the first ones passed in, even after
        // later recompositions.
        val scaleEnabledState = rememberUpdatedState(scaleEnabled)
        val onActionState = rememberUpdatedState(onAction)
        val onDragState = rememberUpdatedState(onDrag)
        val onFlingState = rememberUpdatedState(onFling)
        val onTapState = rememberUpdatedState(onTap)
        // Holds the bitmap last pushed into the view, so update calls setImageBitmap only when a
        // bitmap that differs from it arrives, not on every recomposition.
        var lastBitmap by remember { mutableStateOf<Bitmap?>(null) }
        // update runs after factory and again whenever a value it reads changes, so scale and
        // scroll are reapplied on each such pass.
        AndroidView(
            factory = { context ->
                createLinkageImage(
                    scaleEnabledState = scaleEnabledState,
                    onActionState = onActionState,
                    onDragState = onDragState,
                    onFlingState = onFlingState,
                    onTapState = onTapState,
                    context = context
                )
            },
            update = { linkageImage ->
                applyLinkageImage(
                    bitmap = bitmap,
                    sourceWidth = sourceWidth,
                    sourceHeight = sourceHeight,
                    ratioX = ratioX,
                    ratioY = ratioY,
                    scale = scale,
                    scrollX = scrollX,
                    scrollY = scrollY,
                    lastBitmap = lastBitmap,
                    setLastBitmap = { lastBitmap = it },
                    linkageImage = linkageImage
                )
            },
            modifier = modifier
                .width(width)
                .height(height)
        )
    }
}

/**
 * Trinocular lens rail: the stacked lens panorama in a [slideWidth] x [slideHeight] card with a
 * selection frame over the visible part. The panorama runs along the card's long side, so the
 * selection moves by [selectedOffsetXPx] along it; drags, their end (total drag) and taps (their
 * position along the panorama) are reported with [currentIndex].
 */
@Composable
fun LinkageView(
    modifier: Modifier = Modifier,
    slideWidth: Dp,
    slideHeight: Dp,
    showSlide: Boolean,
    panoramaBitmap: Bitmap?,
    panoramaScale: Float = 1f,
    panoramaScaleWidth: Float = 1f,
    panoramaScaleHeight: Float = 1f,
    currentIndex: Int = 0,
    maxScrollIndex: Int = 0,
    selectedOffsetXPx: Float = 0f,
    onSelectedDragDelta: (index: Int, dragAmount: Float, maxScrollIndex: Int, selectedOffsetXPx: Float) -> Unit = { _, _, _, _ -> },
    onSelectedDragEnd: (index: Int, dragDirection: Float) -> Unit = { _, _ -> },
    onTapLevel2Lens: (index: Int, pointerOffset: Float) -> Unit = { _, _ -> },
) {
    // The gesture blocks restart only when currentIndex or maxScrollIndex change, so callbacks and
    // selectedOffsetXPx are read through these states; each drag step sees the current offset, not
    // the one from when the block started.
    val latestDragDelta by rememberUpdatedState(onSelectedDragDelta)
    val latestDragEnd by rememberUpdatedState(onSelectedDragEnd)
    val latestTap by rememberUpdatedState(onTapLevel2Lens)
    val latestSelectedOffsetXPx by rememberUpdatedState(selectedOffsetXPx)
    Box(
        modifier = modifier
            .width(slideWidth)
            .height(slideHeight)
            .pointerInput(currentIndex, maxScrollIndex) {
                // Reset on each drag start and summed with sign, e.g. steps of -10 and -15 end the
                // drag with -25, passed on as dragDirection.
                var totalDrag = 0f
                detectVerticalDragGestures(
                    onDragStart = { totalDrag = 0f },
                    onDragEnd = { latestDragEnd(currentIndex, totalDrag) },
                ) { change, dragAmount ->
                    change.consume()
                    totalDrag += dragAmount
                    latestDragDelta(currentIndex, dragAmount, maxScrollIndex, latestSelectedOffsetXPx)
                }
            }
            .pointerInput(currentIndex) {
                // Only the y coordinate is reported, because taps are located along the vertical
                // axis that drags move on.
                detectTapGestures(onTap = { latestTap(currentIndex, it.y) })
            },
        contentAlignment = Alignment.Center,
    ) {
        // Without a bitmap the card stays empty but still receives drags and taps.
        if (panoramaBitmap != null) {
            Image(
                bitmap = panoramaBitmap.asImageBitmap(),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        // graphicsLayer scales the drawing only, around its centre by default; the
                        // layout size and the gesture coordinates stay those of the card.
                        scaleX = panoramaScale
                        scaleY = panoramaScale
                    },
            )
        }
        if (showSlide) {
            // The frame moves only vertically, since selectedOffsetXPx is applied as the y offset
            // after rounding to whole pixels; with both panorama scale factors at 1 the frame is
            // exactly the card's size.
            Box(
                modifier = Modifier
                    .offset { IntOffset(0, selectedOffsetXPx.roundToInt()) }
                    .width(slideWidth * panoramaScaleHeight)
                    .height(slideHeight * panoramaScaleWidth)
                    .border(1.dp, Color.White),
            )
        }
    }
}

/**
 * Polls the player every periodMs while enabled and passes each non-null frame to the latest
 * onFrame. The effect restarts when nPlayer or enabled changes, which cancels the previous loop. A
 * null or non-NPlayer value, or enabled being false, ends it without capturing anything.
 */
@Composable
fun LinkageFrameCaptureEffect(
    nPlayer: Any?,
    enabled: Boolean,
    periodMs: Long = 1000L,
    frameWidthPx: Int = 320,
    onFrame: (Bitmap) -> Unit
) {
    val currentOnFrame by rememberUpdatedState(onFrame)

    val enabledState = enabled

    LaunchedEffect(nPlayer, enabledState) {
        val player = nPlayer as? NPlayer ?: return@LaunchedEffect
        if (!enabledState) return@LaunchedEffect
        // The first capture happens before any delay; the loop stops when the composition leaves
        // or the keys change, and delay is also a cancellation point.
        while (isActive) {
            val frame = captureLinkageFrame(player, frameWidthPx)
            if (frame != null) {
                currentOnFrame.invoke(frame)
            }
            delay(periodMs)
        }
    }
}

/**
 * Builds the view once for factory; MATCH_PARENT lets it fill the AndroidView, whose size comes
 * from the width and height modifiers.
 */
private fun createLinkageImage(
    scaleEnabledState: State<Boolean>,
    onActionState: State<() -> Unit>,
    onDragState: State<(Float, Float, Float, Float) -> Unit>,
    onFlingState: State<(Float, Float) -> Unit>,
    onTapState: State<(Float, Float) -> Unit>,
    context: Context
): ViewLinkageImage {
    return ViewLinkageImage(context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setTouchEventListener(object : ViewLinkageImage.TouchEventListener {
            override fun onScroll(distanceX: Float, distanceY: Float) {
                // Each scroll forwards the distances together with the current moveX and moveY,
                // read when the event fires.
                onDragState.value.invoke(distanceX, distanceY, moveX, moveY)
            }
            override fun onDown(): Boolean {
                // onAction fires on touch-down only while scaleEnabled is true, and that is the
                // only case in which onDown returns true.
                if (scaleEnabledState.value) {
                    onActionState.value.invoke()
                    return true
                }
                return false
            }
            override fun onFling(velocityX: Float, velocityY: Float) {
                onFlingState.value.invoke(velocityX, velocityY)
            }
            override fun onSingleTapConfirmed(e: MotionEvent) {
                onTapState.value.invoke(e.x, e.y)
            }
        })
    }
}

/**
 * Copies the composable's parameters into the view on each update; the bitmap, ratio and scale are
 * guarded, while both scroll values are always set.
 */
private fun applyLinkageImage(
    bitmap: Bitmap?,
    sourceWidth: Int,
    sourceHeight: Int,
    ratioX: Float,
    ratioY: Float,
    scale: Float,
    scrollX: Float,
    scrollY: Float,
    lastBitmap: Bitmap?,
    setLastBitmap: (Bitmap?) -> Unit,
    linkageImage: ViewLinkageImage
) {
    if (bitmap != null && bitmap != lastBitmap) {
        linkageImage.setImageBitmap(bitmap)
        setLastBitmap(bitmap)
    }
    // The source ratio is applied only once both source sizes are known; with the defaults of 0
    // the view keeps whatever ratio it already had.
    if (sourceWidth > 0 && sourceHeight > 0) {
        linkageImage.setSourceRatio(ratioX, ratioY, sourceWidth, sourceHeight)
    }
    // Skips the setter when the scale is unchanged, so repeated updates do not reassign the same
    // value.
    if (linkageImage.scale != scale) {
        linkageImage.scale = scale
    }
    linkageImage.setScrollX(scrollX)
    linkageImage.setScrollY(scrollY)
}

/**
 * Reads the render views on the main thread and does the stacking on Default. It returns null when
 * no view is ready, so the caller then skips that period.
 */
private suspend fun captureLinkageFrame(nPlayer: NPlayer, frameWidthPx: Int): Bitmap? {
    val frames = withContext(Dispatchers.Main.immediate) {
        nPlayer.renderViewList.mapNotNull { renderView ->
            if (!renderView.isAvailable || renderView.width <= 0 || renderView.height <= 0) {
                return@mapNotNull null
            }

            // Every frame is frameWidthPx wide (at least 1) and keeps the view's aspect ratio,
            // e.g. 320 wide from a 1920x1080 view gives 320*1080/1920 = 180 high.
            val captureWidth = frameWidthPx.coerceAtLeast(1)
            val captureHeight = (captureWidth.toFloat() * renderView.height / renderView.width)
                .toInt()
                .coerceAtLeast(1)
            renderView.getBitmap(captureWidth, captureHeight)
        }
    }

    if (frames.isEmpty()) return null
    // A single frame is returned as captured, without copying or recycling.
    if (frames.size == 1) return frames[0]

    // Stack the frames vertically, each centered horizontally
    return withContext(Dispatchers.Default) {
        // The output is as wide as the widest frame and as tall as all the frames together, e.g.
        // 320x180 and 320x240 give 320x420.
        val outputWidth = frames.maxOf { it.width }
        val outputHeight = frames.sumOf { it.height }
        val output = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        var offsetY = 0f
        frames.forEach { frame ->
            canvas.drawBitmap(frame, (outputWidth - frame.width) / 2f, offsetY, null)
            offsetY += frame.height
            // Each source frame is recycled after drawing, so only the stacked output reaches the
            // caller and the frames must not be used afterwards.
            if (!frame.isRecycled) frame.recycle()
        }
        output
    }
}
