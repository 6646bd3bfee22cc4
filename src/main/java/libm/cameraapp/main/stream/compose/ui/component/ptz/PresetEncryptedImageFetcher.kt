/*
 * Serves preset images that are stored encrypted: it downloads the bytes over HTTP, decrypts them
 * with UtilAes and decodes a bitmap no larger than needed, then hands it to the image loader as a
 * drawable. Factory creates one fetcher per request, carrying that request's EncryptedPresetImage
 * and Options. Every failure along this path (a bad HTTP status, an empty body, a failed decrypt
 * or an undecodable bitmap) throws IllegalStateException.
 */
package libm.cameraapp.main.stream.compose.ui.component.ptz

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.decode.DataSource
import coil.fetch.DrawableResult
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.request.Options
import coil.size.Dimension
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilOkhttp

class PresetEncryptedImageFetcher(
    private val data: EncryptedPresetImage,
    private val options: Options,
) : Fetcher {
    /**
     * The blocking execute() call runs on the IO dispatcher, and use closes the response even when
     * one of the checks below throws.
     */
    override suspend fun fetch(): FetchResult = withContext(Dispatchers.IO) {
        val response = UtilOkhttp.getInstance().newCall(data.url).execute()
        response.use {
            if (!it.isSuccessful) {
                throw IllegalStateException("Preset image request failed: ${it.code}")
            }

            // A missing body and a zero-length body are rejected the same way, so decrypt never
            // gets empty input.
            val encryptedBytes = it.body?.bytes()
            if (encryptedBytes == null || encryptedBytes.isEmpty()) {
                throw IllegalStateException("Preset image response is empty")
            }

            val plainBytes = UtilAes.decrypt(encryptedBytes)
            if (plainBytes == null || plainBytes.isEmpty()) {
                throw IllegalStateException("Preset image decrypt failed")
            }

            // A size that is not Dimension.Pixels (such as Undefined) becomes null, and
            // decodeSampled then targets the image's own size along that axis.
            val bitmap = decodeSampled(
                data = plainBytes,
                width = (options.size.width as? Dimension.Pixels)?.px,
                height = (options.size.height as? Dimension.Pixels)?.px,
                config = options.config,
            )
                ?: throw IllegalStateException("Preset image bitmap decode failed")

            DrawableResult(
                drawable = BitmapDrawable(options.context.resources, bitmap.bitmap),
                isSampled = bitmap.isSampled,
                dataSource = DataSource.NETWORK,
            )
        }
    }

    private fun decodeSampled(
        data: ByteArray,
        width: Int?,
        height: Int?,
        config: Bitmap.Config,
    ): DecodedBitmap? {
        // This first pass reads only the dimensions without allocating pixels. A non-positive
        // width or height means the bytes are not a decodable image.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(data, 0, data.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null
        }

        val targetWidth = (width ?: bounds.outWidth).coerceAtLeast(1)
        val targetHeight = (height ?: bounds.outHeight).coerceAtLeast(1)
        // Largest power-of-two sample size that still covers the target size.
        var inSampleSize = 1
        // Example: a 4000x3000 source with a 1000x1000 target. Halving gives 2000x1500, which
        // still covers the target, so the size becomes 2. Halving again gives 1000x750, where 750
        // < 1000, so the loop stops and the image decodes at 2000x1500.
        while (bounds.outWidth / (inSampleSize * 2) >= targetWidth &&
            bounds.outHeight / (inSampleSize * 2) >= targetHeight
        ) {
            inSampleSize *= 2
        }

        val decodeOptions = BitmapFactory.Options().apply {
            this.inSampleSize = inSampleSize
            inPreferredConfig = config
        }
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, decodeOptions) ?: return null
        // isSampled is true only when the bitmap was decoded below full resolution.
        return DecodedBitmap(bitmap = bitmap, isSampled = inSampleSize > 1)
    }

    private data class DecodedBitmap(
        val bitmap: Bitmap,
        val isSampled: Boolean,
    )

    class Factory : Fetcher.Factory<EncryptedPresetImage> {
        override fun create(
            data: EncryptedPresetImage,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher {
            return PresetEncryptedImageFetcher(
                data = data,
                options = options,
            )
        }
    }
}
