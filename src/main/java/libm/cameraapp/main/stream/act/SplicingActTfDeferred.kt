/*
 * After a delay, decides whether the current TF playback clip should finish: it gives up if the
 * clip changed or playback is still active, reschedules when away from the clip end, and otherwise
 * finishes the clip.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay
import libp.camera.tool.UtilLog

internal suspend fun SplicingAct.scheduleTfDeferredFinishCheck(delayMs: Long, clipGen: Int) {
    delay(delayMs)
    val viewBinding = binding ?: return
    // Only act when the same clip is still the current one in TF playback.
    if (clipGen != clipGeneration || playbackMode != 1 || currentClipIndex <= -1) return
    // A null result counts as inactive, so the clip-end check still runs.
    if (viewBinding.playerView.isPlaybackActive() == true) {
        UtilLog.d(
            "SplicingAct",
            "Splicing TF deferred finish canceled: playback still active clipGen=$clipGen lastAbs=$lastAbsPosition end=$clipEnd"
        )
        // Clearing the job reference ends this check without finishing the clip.
        tfDeferredFinishJob = null
        return
    }
    if (isAwayFromClipEnd()) {
        UtilLog.d(
            "SplicingAct",
            "Splicing TF deferred finish rescheduled: not near clip end clipGen=$clipGen lastAbs=$lastAbsPosition end=$clipEnd"
        )
        // The clip is not finished here; a fresh deferred check will retry later.
        scheduleSplicingTfDeferredFinish()
        return
    }
    UtilLog.d(
        "SplicingAct",
        "Splicing TF deferred finish confirmed clipGen=$clipGen lastAbs=$lastAbsPosition end=$clipEnd"
    )
    tfDeferredFinishJob = null
    finishSplicingTfClip()
}
