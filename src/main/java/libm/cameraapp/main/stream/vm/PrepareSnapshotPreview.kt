package libm.cameraapp.main.stream.vm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Decodes the snapshot image file, resizes and saves it when a target size is given,
 * and emits the preview event.
 */
internal suspend fun StreamViewModel.prepareSnapshotPreview(
    file: String,
    resizeWidth: Int?,
    resizeHeight: Int?,
    quality: Int
) {
    // Returns null for a missing or undecodable file; the null bitmap is still emitted below.
    val bmp = BitmapFactory.decodeFile(file)
    // Resizing needs both dimensions; with either missing the file is left untouched.
    if (bmp != null && resizeWidth != null && resizeHeight != null) {
        var os: OutputStream? = null
        try {
            // Calculate zoom
            val matrix = Matrix()
            // Width and height scale independently, so the aspect ratio follows the target, e.g.
            // 1920x1080 to 640x640 gives 0.333 and 0.593.
            val scaleWidth = resizeWidth * 1.0f / bmp.width
            val scaleHeight = resizeHeight * 1.0f / bmp.height
            matrix.postScale(scaleWidth, scaleHeight) // Zoom in or out
            // Create a compressed image
            val resizeBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
            // save files
            os = BufferedOutputStream(FileOutputStream(file))
            resizeBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        } catch (e: java.lang.Exception) {
            // Any failure leaves the preview flow going: the event below still fires with the
            // original decoded bitmap.
            e.printStackTrace()
        } finally {
            try {
                // Null when the failure happened before the stream was opened.
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    snapshotEvents.emit(StreamViewModel.SnapshotEvent.PreviewPrepared(file, bmp))
}
