/*
 * Handles talk, snapshot and recording on the stream screen, in live view and in SD or cloud
 * playback. Talk goes in two steps: onSpeakClick stops a running talk or requests the microphone
 * permission as an effect, and onPermissionResult then calls startTalk, which checks for other
 * talkers first. A snapshot is written as a PNG and shown through snapshotPreviewJob. Live
 * recording is one call. Playback recording gathers segment paths in playbackRecordPaths, adds one
 * segment per clip through recordNextPlaybackSegment, and merges them on stop. recordCallbacks
 * turns the player's callbacks into isRecording and recordingTime.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.permission.ComposePermission
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.data.PlayerMode
import libm.cameraapp.main.stream.data.RecordCallbacks
import libm.cameraapp.main.stream.util.awaitActionResult
import libp.camera.player.NPlayer
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilMp4Merger

/*
 * 对讲、截图与录像（实况与回放）
 */

// ---------------------------------------------------------------- talk

/** Speak toggles the talk: a running talk stops; otherwise the microphone permission is resolved first. */
internal fun Stream2ViewModel.onSpeakClick() {
    val state = uiState.value
    if (state.isSpeaking) {
        viewModelScope.launch {
            // isSpeaking is cleared only after the stop call returns.
            repository.stopLiveTalk()
            uiState.update { it.copy(isSpeaking = false) }
        }
        return
    }
    // Talk starts only in live mode once the live playback is ready; otherwise the click does
    // nothing.
    if (state.playerMode != PlayerMode.LIVE || !state.livePlayback.phase.isReady) return
    // The answer comes back through onPermissionResult, which starts the talk.
    effects.tryEmit(Stream2Effect.ResolvePermission(ComposePermission.MICROPHONE))
}

internal fun Stream2ViewModel.onPermissionResult(permission: ComposePermission, granted: Boolean) {
    // Any permission answer clears the rationale first.
    uiState.update { it.copy(permissionRationale = null) }
    if (!granted) {
        // Each permission supplies its own denial message.
        effects.tryEmit(Stream2Effect.ShowToastResL(permission.deniedResId))
        return
    }
    // Only the microphone permission leads anywhere here; other granted permissions only clear the
    // rationale.
    if (permission == ComposePermission.MICROPHONE) viewModelScope.launch { startTalk() }
}

/** 检测呼叫人数: talk starts only when nobody else is talking to the camera. */
private suspend fun Stream2ViewModel.startTalk() {
    // If the current player isn't an NPlayer, talk does not start and no message is shown.
    val player = pagingItems() as? NPlayer ?: return
    // The device answers a result code and the talker count as text.
    val (code, talkers) = awaitActionResult { listener -> player.getTalkerNumber(listener) }
    when {
        code != 0 -> showToast(appContext.getString(R.string.equipment_other_err))
        (talkers?.toIntOrNull() ?: 0) >= 1 -> showToast(appContext.getString(R.string.equipment_other_intercom))
        // isSpeaking is set only when the start command succeeds.
        repository.startLiveTalk() == NPlayerCommandResult.Success -> uiState.update { it.copy(isSpeaking = true) }
        else -> showToast(appContext.getString(R.string.equipment_other_err))
    }
}

// ---------------------------------------------------------------- snapshot

/**
 * Saves the picture as <snap dir>/<uid>_<deviceId>_<millis>.png (the album's folder), media-scanned,
 * and shows it as the preview for a second. Several live lenses are stitched top to bottom.
 */
internal fun Stream2ViewModel.onSnapshotClick() {
    // Nothing happens without a current device.
    val userDevice = currentUserDevice() ?: return
    val state = uiState.value
    // In IDLE mode there is no picture to capture.
    if (state.playerMode == PlayerMode.IDLE) return
    // Locale.ENGLISH keeps the digits ASCII: with uid 7, device id 12 and millis 1000, the file is
    // <snap dir>/7_12_1000.png.
    val file = String.format(
        Locale.ENGLISH, "%s%s%d_%d_%d.png",
        UtilFile.getSnapDir(), File.separator, currentUid(), userDevice.device.id, System.currentTimeMillis(),
    )
    viewModelScope.launch {
        val player = pagingItems() as? NPlayer
        // Stitching is used only for a multi-channel live view on an NPlayer; every other case
        // takes a single picture through the repository.
        val preview: Bitmap? = if (state.playerMode == PlayerMode.LIVE && state.isMoreChannel && player != null) {
            val views = takeStreamMultiChannelSnapshot(player)
            // A null stitch result leaves the preview null, and the error toast below is shown.
            verticalStitchTextures(views, channelVideoSizesForStitch(player, views.size))?.also { bitmap ->
                withContext(Dispatchers.IO) {
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                // The gallery scan runs only after the stream is closed.
                UtilFile.scanMedia(file)
            }
        } else {
            // saveSnapshot takes the live picture, uploadSnapshot the playback one; both scan the file.
            val result = if (state.playerMode == PlayerMode.LIVE) {
                repository.saveSnapshot(currentUid(), userDevice, file)
            } else {
                repository.uploadSnapshot(currentUid(), userDevice, file)
            }
            // Decoding happens on IO; a failed capture gives a null preview.
            if (result == NPlayerCommandResult.Success) withContext(Dispatchers.IO) { BitmapFactory.decodeFile(file) } else null
        }
        if (preview == null) {
            showToast(appContext.getString(R.string.equipment_other_err))
            return@launch
        }
        // Cancelling the earlier hide timer gives each new snapshot its full second on screen.
        snapshotPreviewJob?.cancel()
        uiState.update { it.copy(isSnapshotPreviewVisible = true, snapshotPreviewBitmap = preview) }
        snapshotPreviewJob = viewModelScope.launch {
            // Only visibility is cleared; the bitmap stays in the state.
            delay(1000L)
            uiState.update { it.copy(isSnapshotPreviewVisible = false) }
        }
    }
}

// ---------------------------------------------------------------- record

/** Record starts or stops the recording of the mode shown: live, or SD/cloud playback. */
internal fun Stream2ViewModel.onRecordClick() {
    val userDevice = currentUserDevice() ?: return
    val state = uiState.value
    when (state.playerMode) {
        PlayerMode.LIVE -> if (state.isRecording) {
            repository.stopLocalRecording()
            // The timer text resets together with the flag.
            uiState.update { it.copy(isRecording = false, recordingTime = "00:00:00") }
        } else {
            // The callback below captures this list, which is filled from result.paths once the
            // start call returns.
            val paths = ArrayList<String>()
            // startLocalRecording is the live recording; a finished one is scanned, each channel's file.
            val result = repository.startLocalRecording(currentUid(), userDevice, recordCallbacks { success ->
                if (success) paths.forEach(UtilFile::scanMedia)
                showToast(appContext.getString(if (success) R.string.equipment_record_saved else R.string.equipment_other_err))
            })
            // Only a started recording adds its per-channel paths; a failure shows a toast.
            if (result.started) paths += result.paths else showToast(appContext.getString(R.string.equipment_other_err))
        }
        PlayerMode.SD_PLAYBACK, PlayerMode.CLOUD_PLAYBACK -> if (state.isRecording) {
            repository.stopPlaybackRecording()
            uiState.update { it.copy(isRecording = false, recordingTime = "00:00:00") }
            // The paths are copied before the merge is launched, because a new recording clears
            // playbackRecordPaths while the merge still runs on IO.
            val paths = ArrayList(playbackRecordPaths)
            viewModelScope.launch(Dispatchers.IO) { finishStreamPlaybackRecord(paths, this@onRecordClick) }
        } else {
            // Each playback recording begins with an empty segment list.
            playbackRecordPaths.clear()
            // startLiveRecording records the playback stream (its first segment).
            val result = repository.startLiveRecording(currentUid(), userDevice, recordCallbacks {})
            // The first segment's paths start the list that is merged later.
            if (result.started) playbackRecordPaths += result.paths else showToast(appContext.getString(R.string.equipment_other_err))
        }
        PlayerMode.IDLE -> Unit
    }
}

/**
 * While playback is recorded and moves on to the next recording, the segment so far is closed and
 * the next one starts; the segments are merged when the recording stops.
 */
fun Stream2ViewModel.recordNextPlaybackSegment() {
    val userDevice = currentUserDevice() ?: return
    val state = uiState.value
    // Segments are added only while a recording runs in SD or cloud playback; live and idle modes
    // return.
    if (!state.isRecording || state.playerMode.isLive || state.playerMode == PlayerMode.IDLE) return
    val result = repository.startPlaybackRecord(currentUid(), userDevice, recordCallbacks {})
    // Only a started segment joins the list merged on stop.
    if (result.started) playbackRecordPaths += result.paths
}

/**
 * Each callback writes into uiState; onStart is what turns isRecording on.
 */
private fun Stream2ViewModel.recordCallbacks(onFinished: (Boolean) -> Unit) = RecordCallbacks(
    onStart = { uiState.update { it.copy(isRecording = true) } },
    onPositionUpdated = { millis ->
        val seconds = millis / 1000
        val time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        uiState.update { it.copy(recordingTime = time) }
    },
    onResult = { success, _ -> onFinished(success) },
)

/**
 * Joins one channel's segments into the first segment's file (the merger deletes the segments it
 * joined) and scans it. A first segment that failed to join is kept, and the joined file goes beside it.
 */
fun Stream2ViewModel.mergeRecords(files: List<String>): Boolean {
    val target = files.first()
    // The merge writes to a side file so the first segment isn't overwritten while it is being
    // read.
    val merged = "$target.merging"
    val joined = UtilMp4Merger.mergeFiles(files, merged)
    // If the first segment still exists after the merge, the result is named beside it; for
    // example, /a/1.mp4 becomes /a/1_merged.mp4.
    val output = if (File(target).exists()) "${target.removeSuffix(".mp4")}_merged.mp4" else target
    // On a failed merge or rename, the partial side file is removed and the function answers
    // false.
    if (!joined || !File(merged).renameTo(File(output))) {
        File(merged).delete()
        return false
    }
    UtilFile.scanMedia(output)
    return true
}
