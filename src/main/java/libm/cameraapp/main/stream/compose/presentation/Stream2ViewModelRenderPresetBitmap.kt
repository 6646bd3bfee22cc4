/*
 * Renders a preset bitmap, sized to the captured video dimensions when both are positive, falling
 * back to the plain bitmap otherwise.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.graphics.Bitmap

internal suspend fun renderPresetBitmap(captureInfo: Stream2ViewModel.PresetCaptureInfo): Bitmap? {
    val bitmapView = captureInfo.bitmapView ?: return null
    return if (captureInfo.width > 0 && captureInfo.height > 0) {
        bitmapView.getBitmap(captureInfo.width, captureInfo.height) ?: bitmapView.bitmap
    } else {
        bitmapView.bitmap
    }
}
