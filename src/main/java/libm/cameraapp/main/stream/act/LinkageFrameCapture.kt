/*
 * Scales a TextureView frame to a requested width while keeping the video's aspect ratio.
 */
package libm.cameraapp.main.stream.act

import android.graphics.Bitmap
import android.view.TextureView

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** 按视频尺寸比例截取联动通道画面 Bitmap。 */
internal fun captureLinkageFrame(
    videoSizes: List<Pair<Int, Int>>?,
    index: Int,
    textureView: TextureView,
    targetWidth: Int,
): Bitmap? {
    val size = videoSizes?.getOrNull(index)
    // A missing index or a non-positive dimension falls back to the view's own size.
    val width = size?.first?.takeIf { it > 0 } ?: textureView.width
    val height = size?.second?.takeIf { it > 0 } ?: textureView.height
    if (width <= 0 || height <= 0) return null
    // Example: width 320 for 1920x1080 gives 320*1080/1920 = 180. The result is clamped to at
    // least 1 px.
    val targetHeight = (targetWidth * height * 1f / width).roundToInt().coerceAtLeast(1)
    return textureView.getBitmap(targetWidth, targetHeight)
}
