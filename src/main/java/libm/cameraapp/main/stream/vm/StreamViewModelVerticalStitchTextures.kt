/*
 * Captures each TextureView's frame on the main thread, passes frames with a usable size through
 * cropBitmapFor, and stacks the results top to bottom into one ARGB_8888 bitmap that the caller
 * owns. Per-view sizes apply only when the list has exactly one entry per view; otherwise frames
 * are taken at full view size. Intermediate bitmaps are recycled before the result is returned.
 */
package libm.cameraapp.main.stream.vm

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.TextureView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun StreamViewModel.verticalStitchTextures(
        videoSizes: List<Pair<Int, Int>?>?, // 外部传入的裁剪尺寸
        textureViews: List<TextureView>
    ): Bitmap? {
        // 校验尺寸列表合法性
        val validVideoSizes = videoSizes?.takeIf { it.size == textureViews.size }

        val croppedBitmaps = textureViews.mapIndexedNotNull { index, tv ->
            val size = validVideoSizes?.getOrNull(index)

            // 主线程获取Bitmap
            val bitmap = withContext(Dispatchers.Main) {
                if (size != null && size.first > 0 && size.second > 0) {
                    tv.getBitmap(
                        size.first,
                        size.second
                    )
                } else {
                    // 无有效尺寸时用TextureView全尺寸
                    tv.getBitmap()
                }
            } ?: return@mapIndexedNotNull null

            // 直接使用bitmap（已按裁剪尺寸生成）
            bitmap
        }

        // Returns null when there are no views or no view yields a frame, so maxOf below never
        // sees an empty list.
        if (croppedBitmaps.isEmpty()) return null

        // 按尺寸裁剪每张图
        val finalBitmaps = croppedBitmaps.mapIndexed { index, bitmap ->
            val size = validVideoSizes?.getOrNull(index)

            if (size != null && size.first > 0 && size.second > 0) {
                val stitchCroppedBitmap = cropBitmapFor(bitmap, size.first, size.second)
                // 回收原始裁剪图（避免冗余内存）
                if (stitchCroppedBitmap != bitmap && !bitmap.isRecycled) {
                    // The uncropped frame is freed only when cropBitmapFor returned a different
                    // bitmap, since recycling a shared one would break the drawing below.
                    bitmap.recycle()
                }
                stitchCroppedBitmap
            } else {
                bitmap
            }
        }

        // 强制设置密度为0
        finalBitmaps.forEach { it.setDensity(0) }

        // 计算最大宽度
        val maxW = finalBitmaps.maxOf { it.width }

        var startY = 0
        val totalH = finalBitmaps.sumOf { it.height }

        // 创建最终拼接图
        val result = Bitmap.createBitmap(maxW, totalH, Bitmap.Config.ARGB_8888)
        // 强制设置结果图Density为0
        result.density = 0

        val canvas = Canvas(result)

        // 拼接绘制
        finalBitmaps.forEach { bitmap ->
            val startX = maxOf((maxW - bitmap.width) / 2f, 0f) // 水平居中
            canvas.drawBitmap(bitmap, startX, startY.toFloat(), null)
            startY += bitmap.height
        }

        // 最后回收所有中间Bitmap（仅回收未被回收的）
        finalBitmaps.forEach {
            if (!it.isRecycled) it.recycle()
        }

        return result
    }
