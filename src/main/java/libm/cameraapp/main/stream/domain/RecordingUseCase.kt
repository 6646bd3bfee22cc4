/*
 * Builds timestamped MP4 paths for recordings of one or two channels and controls recording
 * through the host activity's player. createAndTrackPaths wraps createRecordPaths and also appends
 * the full paths to recordedFiles. Calling createRecordPaths directly leaves the list untouched.
 */
package libm.cameraapp.main.stream.domain

import java.io.File

import kotlinx.coroutines.CoroutineScope

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.vm.StreamViewModel

import libp.camera.tool.UtilFile

class RecordingUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope,
    private var postRecordHook: ((Int, String?) -> Unit)? = null,
) {
    /**
     * This list gains one entry per single-channel createAndTrackPaths call and two per
     * multi-channel call, and nothing here removes entries.
     */
    val recordedFiles = ArrayList<String>()

    data class RecordPaths(
        val dir: String,
        val name: String,
        val name2: String?,
        val full1: String,
        val full2: String?,
    )

    fun createRecordPaths(uid: Long, devId: Long, isMoreChannel: Boolean): RecordPaths {
        val dir = UtilFile.getRecordDir()
        // For example, uid 7, devId 9 and time 1000 ms give "7_9_1000". Two calls with the same
        // ids in the same millisecond produce the same names.
        val baseName = "${uid}_${devId}_${System.currentTimeMillis()}"
        // Multi-channel names get "-1" and "-2" suffixes. A single channel gets no suffix and null
        // second fields.
        val path = if (isMoreChannel) {
            RecordPaths(
                dir,
                "$baseName-1.mp4",
                "$baseName-2.mp4",
                "$dir${File.separator}$baseName-1.mp4",
                "$dir${File.separator}$baseName-2.mp4"
            )
        } else {
            RecordPaths(dir, "$baseName.mp4", null, "$dir${File.separator}$baseName.mp4", null)
        }
        return path
    }

    fun createAndTrackPaths(uid: Long, devId: Long, isMoreChannel: Boolean): RecordPaths {
        val result = createRecordPaths(uid, devId, isMoreChannel)
        recordedFiles.add(result.full1)
        result.full2?.let { recordedFiles.add(it) }
        return result
    }

    fun stopActiveRecording() {
        // stopRecord is called only while isRecording reports an active recording.
        if (host.player.isRecording()) {
            host.player.stopRecord()
        }
    }

    fun finishRecording() {
        // This call is not guarded by isRecording.
        host.player.finishRecord()
    }
}
