/*
 * Lays out a portrait screen with a live video viewport on top and a panorama bitmap preview
 * below, overlaid with a draggable selection box drawn from the same zoom and pan. Zoom and pan
 * are not held here: they come in as parameters, and pinches, pans, taps and box drags go out
 * through callbacks, so the caller must feed new values back for anything to move. The measured
 * pixel sizes of the live viewport and of the preview container are kept in shared state, and a
 * size report is made only once both are non-zero, from whichever side changes. Zoom is clamped to
 * 1..3 wherever it is drawn, and pan values place a point given as fractions of the picture.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import libp.camera.player.NPlayer

/**
 * 竖屏：上 4:3 实时画面（可缩放平移）+ 下 3.2:1 全景预览 + 选区框。
 */
@Composable
fun SplicingPortraitVideoLayout(
    player: Any?,
    bitmap: Bitmap?,
    zoom: Float,
    panX: Float,
    panY: Float,
    selectionEnabled: Boolean,
    onViewportChanged: (viewW: Int, viewH: Int, videoW: Int, videoH: Int) -> Unit,
    onTransformGesture: (scale: Float, panX: Float, panY: Float, viewW: Int, viewH: Int, videoW: Int, videoH: Int) -> Unit,
    onSelectionDrag: (panXDelta: Float, panYDelta: Float) -> Unit,
    onVideoTap: (tapX: Float, tapY: Float, viewW: Int, viewH: Int) -> Unit = { _, _, _, _ -> },
    tapFeedbackEnabled: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // Last measured pixel size of the live viewport; it stays zero until the first layout, which
    // the report guards check.
    val viewportState = remember { mutableStateOf(IntSize.Zero) }
    // Last measured pixel size of the panorama preview container, written by
    // onContainerSizeChanged.
    val containerState = remember { mutableStateOf(IntSize.Zero) }
    // Reading containerState here makes this composable recompose when the container size changes,
    // and the wrapped State then carries that size into the remembered lambdas below without
    // recreating them.
    val selectionViewportState = rememberUpdatedState(readSelectionViewport(containerState))
    // The caller's callbacks are held in updated State so that the lambdas remembered below call
    // the newest ones, since the invoke helpers read ref.value at call time.
    val selctiononViewportChangedState = rememberUpdatedState(onViewportChanged)
    val selectTransformGesture = rememberUpdatedState(onTransformGesture)

    Column(modifier = modifier.fillMaxWidth().background(Color.Black)) {
        // Runs with the live viewport size. It stores the size, then forwards (viewW, viewH,
        // preview width, preview height) only once the preview also has a non-zero size, so the
        // caller never gets a half-measured layout.
        val onViewportChanged =
            remember(selectionViewportState, selctiononViewportChangedState) {
                { vw: Int, vh: Int ->
                    writeVideoSize(viewportState, IntSize(vw, vh))
                    val sv = readSelectionViewport(selectionViewportState)
                    if (sv.width > 0 && sv.height > 0) {
                        invokeViewportChanged(
                            selctiononViewportChangedState,
                            vw,
                            vh,
                            sv.width,
                            sv.height,
                        )
                    }
                }
            }
        // Adds the preview container size to each gesture event; unlike the size paths, this does
        // not check that size for zero.
        val onTransformGesture =
            remember(selectionViewportState, selectTransformGesture) {
                { scale: Float, panX: Float, panY: Float, vw: Int, vh: Int ->
                    val sv = readSelectionViewport(selectionViewportState)
                    invokeTransformGesture(selectTransformGesture, scale, panX, panY, vw, vh, sv.width, sv.height)
                }
            }
        // The live viewport spans the full width at width/height = 1/0.75, a 4:3 shape.
        SplicingLiveViewport(
            player = player,
            zoom = zoom,
            panX = panX,
            panY = panY,
            onSizeChanged = onViewportChanged,
            onTransformGesture = onTransformGesture,
            onVideoTap = onVideoTap,
            tapFeedbackEnabled = tapFeedbackEnabled,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f / 0.75f),
        )
        // Mirror of onViewportChanged for the preview side, so the order in which the two
        // onSizeChanged callbacks fire does not matter. Example: viewport 1080x810 measured while
        // the container is still zero gives no report; the container then arriving at 1080x337
        // reports (1080, 810, 1080, 337).
        val onContainerSizeChanged =
            remember(selctiononViewportChangedState) {
                { size: IntSize ->
                    writeSelectionViewport(containerState, size)
                    val fv = readVideoSize(viewportState)
                    if (fv.width > 0 && fv.height > 0 && size.width > 0 && size.height > 0) {
                        invokeViewportChanged(
                            selctiononViewportChangedState,
                            fv.width,
                            fv.height,
                            size.width,
                            size.height,
                        )
                    }
                }
            }
        // Sits 20 dp below the live view with a fixed 3.2:1 shape; onSizeChanged comes after
        // aspectRatio, so it reports the inner box without the padding.
        BoxWithConstraints(
            modifier = Modifier.padding(top = 20.dp)
                .fillMaxWidth().aspectRatio(3.2f).onSizeChanged(onContainerSizeChanged),
        ) {
            layoutPortraitContent(
                bitmap = bitmap,
                selectionEnabled = selectionEnabled,
                zoom = zoom,
                panX = panX,
                panY = panY,
                onSelectionDrag = onSelectionDrag,
                scope = this,
            )
        }
    }
}

private fun readVideoSize(state: MutableState<IntSize>): IntSize = state.value

private fun writeVideoSize(
    state: MutableState<IntSize>,
    size: IntSize,
) {
    state.value = size
}

/**
 * Reads the State at call time, so a lambda remembered once still reaches the newest callback
 * passed to the composable.
 */
private fun invokeViewportChanged(
    ref: State<(Int, Int, Int, Int) -> Unit>,
    vw: Int,
    vh: Int,
    sv: Int,
    sh: Int,
) {
    val callback = ref.value
    callback(vw, vh, sv, sh)
}

private fun readSelectionViewport(ref: State<IntSize>): IntSize = ref.value

private fun writeSelectionViewport(ref: MutableState<IntSize>, size: IntSize) {
    ref.value = size
}

private fun invokeTransformGesture(
    ref: State<(Float, Float, Float, Int, Int, Int, Int) -> Unit>,
    scale: Float,
    panX: Float,
    panY: Float,
    vw: Int,
    vh: Int,
    sv: Int,
    sh: Int,
) {
    val callback = ref.value
    callback(scale, panX, panY, vw, vh, sv, sh)
}

/**
 * Draws the player view scaled and shifted so that the point at fractions (panX, panY) of the
 * video sits at the viewport centre, with the tap feedback on top.
 */
@Composable
private fun layoutLiveViewportContent(
    player: Any?,
    zoom: Float,
    panX: Float,
    panY: Float,
    tapFeedbackPoint: MutableState<Offset?>,
    tapFeedbackTrigger: MutableState<Int>,
    scope: BoxWithConstraintsScope,
) {
    val effectiveZoom = zoom.coerceIn(1f, 3f)
    // Any other player value, including null, leaves the viewport black with only the tap
    // feedback.
    if (player is NPlayer) {
        // 画面按 3.2:1 铺满高度，平移量以放大后的像素尺寸计算
        val translationXPx = scope.constraints.maxHeight * 3.2f * effectiveZoom * (0.5f - panX)
        // graphicsLayer scales about the view centre, so a point at fraction panX of the scaled
        // width lies (panX − 0.5)·width·zoom from the centre, and this shift cancels it. Example:
        // maxHeight 810, zoom 2, panX 0.3 gives width 2592 and a shift of 810·3.2·2·0.2 = 1036.8
        // px to the right; panX 0.5 gives 0, a centred picture.
        val translationYPx = scope.constraints.maxHeight.toFloat() * effectiveZoom * (0.5f - panY)
        // The factory hands back the given player view itself instead of building one.
        // fillMaxHeight with aspectRatio(3.2, matchHeightConstraintsFirst = true) makes it 3.2
        // times as wide as the viewport is tall, which is wider than the 4:3 viewport, and the
        // parent's clipToBounds cuts off the rest.
        AndroidView(
            factory = { ct -> player as NPlayer },
            modifier = Modifier
                .fillMaxHeight().aspectRatio(3.2f, true)
                .graphicsLayer {
                    scaleX = effectiveZoom
                    scaleY = effectiveZoom
                    translationX = translationXPx
                    translationY = translationYPx
                },
        )
    }
    // Reading both states here recomposes this content on each fed-back tap, including a repeat
    // tap at the same point, because the trigger count always changes.
    scope.VideoTapFeedbackIcon(tapFeedbackPoint.value, tapFeedbackTrigger.value)
}

/**
 * Draws the panorama preview and, when selection is on and the bitmap is usable, a bordered box
 * sized and placed from the same zoom and pan as the live view.
 */
@Composable
private fun layoutPortraitContent(
    bitmap: Bitmap?,
    selectionEnabled: Boolean,
    zoom: Float,
    panX: Float,
    panY: Float,
    onSelectionDrag: (Float, Float) -> Unit,
    scope: BoxWithConstraintsScope,
) {
    SplicingPanoramaPreview(bitmap = bitmap, modifier = Modifier.fillMaxSize())
    if (selectionEnabled && bitmap != null && !bitmap.isRecycled) {
        val effectiveZoom = zoom.coerceIn(1f, 3f)
        // 选区宽高占预览区域的比例
        val fracW = 0.41666666f / effectiveZoom
        val fracH = 1f / effectiveZoom
        val halfW = fracW / 2f
        val halfH = fracH / 2f
        // Clamping the centre by half the box keeps the box inside the preview even when pan lies
        // outside that range. Example: zoom 2 gives fracW ≈ 0.2083 and halfW ≈ 0.1042, so panX
        // 0.05 becomes centreX 0.1042 and a left edge at 0. The range is never empty because fracW
        // and fracH never exceed 1.
        val centerX = panX.coerceIn(halfW, 1f - halfW)
        val centerY = panY.coerceIn(halfH, 1f - halfH)
        val boxW = scope.maxWidth * fracW
        val boxH = scope.maxHeight * fracH
        // Offsets place the top-left corner in dp, taken from the clamped centre.
        val offsetX = scope.maxWidth * (centerX - halfW)
        val offsetY = scope.maxHeight * (centerY - halfH)
        // Pixel bounds used to turn drag deltas into fractions. They key pointerInput, so the
        // detector restarts with new bounds after a resize.
        val maxPx = scope.constraints.maxWidth
        val maxPy = scope.constraints.maxHeight
        Box(
            modifier = Modifier
                .offset(x = offsetX, y = offsetY)
                .width(boxW)
                .height(boxH)
                .border(2.dp, Color(0xFF12B782))
                .pointerInput(maxPx, maxPy) {
                    // Each drag delta is sent as a fraction of the preview size; for example, a 54
                    // px drag across a 1080 px wide preview gives 0.05. The change is consumed so
                    // outer handlers do not also act on it, and zero bounds send nothing.
                    detectDragGestures { change, drag ->
                        change.consume()
                        if (maxPx > 0 && maxPy > 0) {
                            onSelectionDrag(drag.x / maxPx, drag.y / maxPy)
                        }
                    }
                },
        )
    }
}

@Composable
private fun SplicingLiveViewport(
    player: Any?,
    zoom: Float,
    panX: Float,
    panY: Float,
    onSizeChanged: (Int, Int) -> Unit,
    onTransformGesture: (Float, Float, Float, Int, Int) -> Unit,
    onVideoTap: (Float, Float, Int, Int) -> Unit,
    tapFeedbackEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Pixel size of this viewport, shared by the size report, the transform detector and the tap
    // detector.
    val viewportSize = remember { mutableStateOf(IntSize.Zero) }
    val sizerChanged = rememberUpdatedState(onSizeChanged)
    val transformGesture = rememberUpdatedState(onTransformGesture)
    val latestOnVideoTap = rememberUpdatedState(onVideoTap)
    val latestIsTapFeedbackEnabled = rememberUpdatedState(tapFeedbackEnabled)
    val tapFeedbackPoint = remember { mutableStateOf<Offset?>(null) }
    // Counter bumped on each fed-back tap so the feedback icon sees a new value even when the tap
    // point repeats.
    val tapFeedbackTrigger = remember { mutableStateOf(0) }
    // Stores the size before reporting it, so gesture handlers that run after a resize read the
    // new size.
    val onSizeChanged =
        remember(sizerChanged) {
            { newSize: IntSize ->
                writeSizeValue(viewportSize, newSize)
                invokeSizeChanged(sizerChanged, newSize.width, newSize.height)
            }
        }
    BoxWithConstraints(
        modifier =
            modifier
                .clipToBounds()
                .background(Color.Black)
                .onSizeChanged(onSizeChanged)
                .pointerInput(readSizeValue(viewportSize)) {
                    // Keyed on the size read at composition, this detector restarts when the
                    // viewport is resized. With panZoomLock off, pinch and pan come together in
                    // every event: gestureZoom is the factor for that event alone (1 with no
                    // pinch), and pan is the pixel delta since the last event, not a running
                    // total.
                    detectTransformGestures(panZoomLock = false) { _, pan, gestureZoom, _ ->
                        val s = readSizeValue(viewportSize)
                        if (s.width > 0 && s.height > 0) {
                            invokeTransformGesture(transformGesture, gestureZoom, pan.x, pan.y, s.width, s.height)
                        }
                    }
                }
                .pointerInput(Unit) {
                    // Tap detection runs as a separate detector beside the transform one;
                    // requireUnconsumed = false lets it see a down even if another handler
                    // consumed it.
                    awaitEachGesture {
                        val down = awaitFirstDown(requireUnconsumed = false)
                        var pointerId = down.id
                        val downPos = down.position
                        var dragDetected = false
                        while (true) {
                            val event = awaitPointerEvent()
                            // Only the first pointer is followed; if its change drops out of an
                            // event, the gesture ends without a tap.
                            val pointer = event.changes.find { it.id == pointerId } ?: break
                            // 移动超过 touchSlop 视为拖动，抬起时不触发点击
                            if ((pointer.position - downPos).getDistance() > viewConfiguration.touchSlop) {
                                // Once the pointer has gone beyond touch slop, the gesture stays a
                                // drag even if the pointer comes back near the start.
                                dragDetected = true
                            }
                            // The up is checked while ignoring consumption, because the transform
                            // detector may already have consumed this change.
                            if (pointer.changedToUpIgnoreConsumed()) {
                                val s = readSizeValue(viewportSize)
                                // A tap reports the down position, not the up position, in
                                // viewport pixels together with the viewport size; nothing is sent
                                // before the first layout.
                                if (!dragDetected && s.width > 0 && s.height > 0) {
                                    if (invokeTapFeedbackEnabled(latestIsTapFeedbackEnabled)) {
                                        writeTapFeedbackPoint(tapFeedbackPoint, downPos)
                                        writeTapFeedbackTrigger(tapFeedbackTrigger, readTapFeedbackTrigger(tapFeedbackTrigger) + 1)
                                    }
                                    invokeVideoTap(latestOnVideoTap, downPos.x, downPos.y, s.width, s.height)
                                }
                                break
                            }
                        }
                    }
                },
        contentAlignment = Alignment.Center,
    ) {
        layoutLiveViewportContent(
            player = player,
            zoom = zoom,
            panX = panX,
            panY = panY,
            tapFeedbackPoint = tapFeedbackPoint,
            tapFeedbackTrigger = tapFeedbackTrigger,
            scope = this,
        )
    }
}

private fun readSizeValue(ref: MutableState<IntSize>): IntSize = ref.value
private fun writeSizeValue(ref: MutableState<IntSize>, size: IntSize) {
    ref.value = size
}

private fun invokeSizeChanged(ref: State<(Int, Int) -> Unit>, width: Int, height: Int) {
    val callback = ref.value
    callback(width, height)
}

private fun invokeTapFeedbackEnabled(ref: State<Boolean>): Boolean = ref.value

private fun writeTapFeedbackPoint(
    ref: MutableState<Offset?>,
    point: Offset?
) {
    ref.value = point
}
private fun readTapFeedbackTrigger(ref: MutableState<Int>): Int = ref.value

private fun writeTapFeedbackTrigger(ref: MutableState<Int>, value: Int) {
    ref.value = value
}

/**
 * Overload for the viewport's five-argument callback; the layout-level overload above also carries
 * the preview size.
 */
private fun invokeTransformGesture(
    ref: State<(Float, Float, Float, Int, Int) -> Unit>,
    zoom: Float,
    panX: Float,
    panY: Float,
    width: Int,
    height: Int,
) {
    val callback = ref.value
    callback(zoom, panX, panY, width, height)
}

private fun invokeVideoTap(
    ref: State<(Float, Float, Int, Int) -> Unit>,
    x: Float,
    y: Float,
    width: Int,
    height: Int,
) {
    val callback = ref.value
    callback(x, y, width, height)
}


/**
 * Stretches the whole bitmap over the available area without keeping its aspect ratio; a null or
 * recycled bitmap leaves only the black background.
 */
@Composable
private fun SplicingPanoramaPreview(bitmap: Bitmap?, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        if (bitmap != null && !bitmap.isRecycled) {
            // The ImageBitmap wrapper is created once per bitmap instance rather than on every
            // draw.
            val imageBitmap = remember(bitmap) { bitmap.asImageBitmap() }
            Canvas(modifier = Modifier.fillMaxSize()) {
                drawBitmapInCanvas(imageBitmap, bitmap, this)
            }
        }
    }
}

private fun drawBitmapInCanvas(imageBitmap: ImageBitmap, bitmap: Bitmap, drawScope: DrawScope,) {
    // The destination starts at the top-left, and its size is the canvas size truncated to whole
    // pixels, so up to one pixel at the right and bottom edges can stay uncovered.
    drawScope.drawImage(
        image = imageBitmap,
        srcOffset = IntOffset.Zero,
        srcSize = IntSize(bitmap.width, bitmap.height),
        dstSize = IntSize(drawScope.size.width.toInt(), drawScope.size.height.toInt()),
    )
}
