/*
 * Downloads every URL of one cloud clip, one after another, and returns how many of them produced
 * a file path.
 */
package libm.cameraapp.main.stream.compose.presentation

import libp.camera.data.data.UserDevice
import libp.camera.player.data.CloudData
import libp.camera.player.utils.VideoDownUtil

internal suspend fun Stream2ViewModel.downloadCloudItem(
    urls: List<String>,
    device: UserDevice,
    data: CloudData
): Int {
    val paths = ArrayList<String?>()
    urls.forEachIndexed { index, url ->
        paths.add(
            runCatching {
                VideoDownUtil.getInstance()
                    .downloadCloudVideo(url, device.device.id, data.startTime.toLong(), data.endTime.toLong(), index)
            }.getOrNull()
        )
    }
    // Null and empty paths both count as failures; with three URLs where only the first yields a
    // path, the result is 1.
    return paths.count { !it.isNullOrEmpty() }
}
