/*
 * Merges the playback recording's segment files once recording ends. Invalid paths are dropped
 * first. The remaining files are split into a main group and a "-2.mp4" group, each ordered by
 * modification time. A group of two or more files is merged; a single file is only media-scanned.
 * The recorded path list is cleared on every path, and the result is shown as a toast on Main.
 */
package libm.cameraapp.main.stream.compose.presentation

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilMp4Merger

/**
 * 完成回放录制，合并视频
 *
 * 将录制的分段文件按组排序后合并为一个完整文件。
 */
internal fun CoroutineScope.finishStreamPlaybackRecord(paths: List<String>, model: Stream2ViewModel) {
    val validPaths = UtilMp4Merger.filterValidFiles(ArrayList(paths))
    if (validPaths.isEmpty()) {
        model.playbackRecordPaths.clear()
        launch(Dispatchers.Main) {
            model.showToast(model.appContext.getString(R.string.equipment_other_err))
        }
        return
    }

    // 按文件名是否含 -2.mp4 分组，各组按修改时间排序
    val mainStreamFiles = validPaths
        .filter { !it.contains("-2.mp4") }
        .sortedBy { File(it).lastModified() }
    val viceStreamFiles = validPaths
        .filter { it.contains("-2.mp4") }
        .sortedBy { File(it).lastModified() }

    // This stays true when nothing is merged, so a lone scanned file is still reported as saved.
    var mergeSuccess = true

    if (mainStreamFiles.size > 1) {
        mergeSuccess = model.mergeRecords(mainStreamFiles)
    } else if (mainStreamFiles.size == 1) {
        UtilFile.scanMedia(mainStreamFiles[0])
    }

    if (viceStreamFiles.isNotEmpty()) {
        if (viceStreamFiles.size > 1) {
            // mergeRecords sits before && so the second group is still merged after the first
            // group fails.
            mergeSuccess = model.mergeRecords(viceStreamFiles) && mergeSuccess
        } else {
            UtilFile.scanMedia(viceStreamFiles[0])
        }
    }

    model.playbackRecordPaths.clear()

    launch(Dispatchers.Main) {
        val resId = if (mergeSuccess) R.string.equipment_record_saved else R.string.equipment_other_err
        model.showToast(model.appContext.getString(resId))
    }
}
