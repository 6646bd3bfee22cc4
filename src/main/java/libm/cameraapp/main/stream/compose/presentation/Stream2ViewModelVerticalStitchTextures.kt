/*
 * Builds one bitmap that stacks the frames of several texture views top to bottom, each centered
 * horizontally. Sizes and snapshots are read on the main thread, and drawing happens in the
 * caller's context. Any failure recycles the output and returns null.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.TextureView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libp.camera.tool.UtilLog

suspend fun Stream2ViewModel.verticalStitchTextures(
    textureViews: List<TextureView>,
    videoSizes: List<Pair<Int, Int>>?,
): Bitmap? {
    if (textureViews.isEmpty()) return null
    // Video sizes are only used when there is exactly one per texture view
    val sizes = videoSizes?.takeIf { it.size == textureViews.size }
    // Views whose resolved width or height is not positive are dropped, so targets can be shorter
    // than textureViews.
    val targets = withContext(Dispatchers.Main) {
        buildList {
            textureViews.forEachIndexed { index, view ->
                val videoSize = sizes?.getOrNull(index)
                // A non-positive video dimension falls back to the view's own, e.g. (0, 720) on a
                // 1080x600 view gives 1080x720.
                val width = videoSize?.first?.takeIf { it > 0 } ?: view.width
                val height = videoSize?.second?.takeIf { it > 0 } ?: view.height
                if (width > 0 && height > 0) {
                    add(Stream2ViewModel.ChannelCaptureTarget(view, width, height))
                }
            }
        }
    }
    if (targets.isEmpty()) return null
    // A single target is returned as its own snapshot, with no stitching canvas.
    if (targets.size == 1) {
        return withContext(Dispatchers.Main) {
            targets[0].view.getBitmap(targets[0].width, targets[0].height)
        }
    }
    // Widest frame by summed heights, e.g. 1280x720 over 640x480 gives 1280x1200.
    val targetWidth = targets.maxOf { it.width }
    val outputHeight = targets.sumOf { it.height }
    val bitmap = Bitmap.createBitmap(targetWidth, outputHeight, Bitmap.Config.ARGB_8888)
    bitmap.density = Bitmap.DENSITY_NONE
    val canvas = Canvas(bitmap)
    var destTop = 0f
    try {
        targets.forEach { target ->
            val frame = withContext(Dispatchers.Main) {
                target.view.getBitmap(target.width, target.height)
            } ?: error("Channel snapshot unavailable")
            try {
                frame.density = Bitmap.DENSITY_NONE
                // A 640-wide frame in a 1280-wide output starts at x=320.
                val destLeft = ((targetWidth - frame.width) / 2f).coerceAtLeast(0f)
                canvas.drawBitmap(frame, destLeft, destTop, null)
                destTop += frame.height.toFloat()
            } finally {
                if (!frame.isRecycled) {
                    frame.recycle()
                }
            }
        }
        return bitmap
    } catch (err: Exception) {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
        UtilLog.logError("Stream2ViewModel", "stitch channel snapshot failed: ${err.message}")
        return null
    }
}
