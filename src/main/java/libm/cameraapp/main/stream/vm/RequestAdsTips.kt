/*
 * Picks a CDN host from the cloud domain, builds a language-specific ads image URL and local file
 * path, and emits AdsTipsEvent.Show on sdPlaybackEvents. Unknown domains emit nothing, and an
 * image already on disk adds a 500 ms wait before the event.
 */
package libm.cameraapp.main.stream.vm

import java.io.File
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import libp.camera.http.UtilHttp
import libp.camera.tool.UtilConst
import libp.camera.tool.UtilLog

/**
 * Builds the cloud-ads image URL based on the cloud domain and emits an
 * `AdsTipsEvent.Show` (after a small delay when the image file already exists).
 */
internal suspend fun StreamViewModel.requestAdsTips(isChineseSaveText: Boolean) {
    // Branches are tested in order, so a domain containing several markers takes the first match;
    // for example, one containing both cloud-ap and cloud-us maps to the pic-as host.
    val strLinkUrl = when {
        UtilHttp.getInstance().secDomain.contains("cloud-ap") ->
            "https://pic-as.cdn.example"
        UtilHttp.getInstance().secDomain.contains("cloud-cn") ->
            "https://pic-cn.cdn.example"
        UtilHttp.getInstance().secDomain.contains("cloud-eur") ->
            "https://pic-eu.cdn.example"
        UtilHttp.getInstance().secDomain.contains("cloud-us") ->
            "https://pic-na.cdn.example"
        else -> ""
    }
    if (strLinkUrl.isEmpty()) return

    val imageUrl: String
    val imageFile: File
    if (isChineseSaveText) {
        imageFile = File(String.format(Locale.ENGLISH, "%s/cloud_ads_cn.png", UtilConst.adsDir))
        imageUrl = String.format("%s/app_ads/cloud_ads_cn.png", strLinkUrl)
    } else {
        imageFile = File(String.format(Locale.ENGLISH, "%s/cloud_ads_en.png", UtilConst.adsDir))
        imageUrl = String.format("%s/app_ads/cloud_ads_en.png", strLinkUrl)
    }
    // Tagged with the class of the coroutine running this call
    UtilLog.logDebug(currentCoroutineContext()[Job]?.javaClass?.name, "glide loadUrl : $imageUrl")

    // For example, an existing cloud_ads_en.png gives a 500 ms delay, while a missing file emits
    // immediately.
    val delayMs = if (imageFile.exists()) 500L else 0L
    if (delayMs > 0L) delay(delayMs)

    sdPlaybackEvents.emit(
        StreamViewModel.AdsTipsEvent.Show(
            filePath = imageFile.absolutePath,
            link = imageUrl
        )
    )
}
