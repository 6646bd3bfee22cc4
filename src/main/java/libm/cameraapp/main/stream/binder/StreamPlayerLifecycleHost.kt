/*
 * Holds no state. Each method takes the current player and its flags as arguments, then either
 * runs caller callbacks in a fixed order or returns a decision object the caller must act on. The
 * curPlayer value is compared with 0, 1 and 2. Preparing, stopping and live retry act only for 0.
 * SD play, preparing, error and the TF decisions act only for 1. The error and prepared handlers
 * act only for 2. The TF play-time and finish decisions are pure functions, and the clear flags
 * they return must be applied by the caller.
 */
package libm.cameraapp.main.stream.binder

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Facade for player lifecycle callbacks.
 */
internal class StreamPlayerLifecycleHost {

    /**
     * Returns false on both paths. Any player other than 2 gets onInvalidPlayer instead of
     * onError.
     */
    fun handlePlayerError(
        curPlayer: Int,
        onInvalidPlayer: () -> Unit,
        onError: () -> Unit
    ): Boolean {
        if (curPlayer != 2) {
            onInvalidPlayer()
            return false
        }
        onError()
        return false
    }

    /**
     * durationProvider is called only when curPlayer is 2, and its value goes straight to
     * onPrepared.
     */
    fun handlePlayerPrepared(
        curPlayer: Int,
        onInvalidPlayer: () -> Unit,
        durationProvider: () -> Long,
        onPrepared: (Long) -> Unit
    ) {
        if (curPlayer != 2) {
            onInvalidPlayer()
            return
        }
        onPrepared(durationProvider())
    }

    /**
     * Counts 0 and 1 retry; a count of 2 or more warns instead.
     */
    fun retryOnError(
        curPlayer: Int,
        errRetryCount: Int,
        onRetry: () -> Unit,
        onWarn: () -> Unit
    ) {
        if (curPlayer != 0) return
        if (errRetryCount < 2) onRetry() else onWarn()
    }

    /**
     * The order is fixed: properties are read first, then the optional TF check, then retry is
     * marked ready before the SIM package and MCC checks. Fake loading is hidden last, whatever
     * the flags are.
     */
    fun handleSimCheck(
        useLiveChannelCheckTf: Boolean,
        shouldCheckSimPackage: Boolean,
        isForeignSim: Boolean,
        onReadAllProperty: () -> Unit,
        onCheckTf: () -> Unit,
        onMarkRetryReady: () -> Unit,
        onCheckSimPackage: () -> Unit,
        onCheckMcc: () -> Unit,
        onHideFakeLoading: () -> Unit
    ) {
        onReadAllProperty()
        if (useLiveChannelCheckTf) {
            onCheckTf()
        }
        onMarkRetryReady()
        if (shouldCheckSimPackage) {
            onCheckSimPackage()
        }
        if (isForeignSim) {
            onCheckMcc()
        }
        onHideFakeLoading()
    }

    /**
     * progressMs is the time in milliseconds past curSDStartIndex. timelineIndex is
     * curSDStartIndex/1000 minus sdStartTime plus progressMs/1000 rounded.
     */
    data class PlaybackProgressUpdate(
        val timelineIndex: Long,
        val progressMs: Int
    )

    enum class TfPlayTimeAction {
        IGNORE,
        KEEP_SEEK_LOCK,
        SEEK_ALIGNED,
        HIDE_LOADING_ONLY,
        UPDATE_PROGRESS
    }

    /**
     * The clear flags tell the caller which seek or wait state to reset; decideTfPlayTime sets
     * them only for SEEK_ALIGNED and UPDATE_PROGRESS.
     */
    data class TfPlayTimeDecision(
        val action: TfPlayTimeAction,
        val progressUpdate: PlaybackProgressUpdate? = null,
        val clearSeekTarget: Boolean = false,
        val clearSeekLock: Boolean = false,
        val clearAwaitingStart: Boolean = false
    )

    enum class TfFinishAction {
        IGNORE,
        DEFER,
        ADVANCE_RECORDING,
        ADVANCE_NORMAL
    }

    data class TfFinishDecision(
        val action: TfFinishAction,
        val delayMs: Long = 0L
    )

    /**
     * Every callback runs in this order; only the warranty hint depends on the flag.
     */
    fun onStreamReady(
        shouldShowWarrantyHint: Boolean,
        onHideWarnTips: () -> Unit,
        onHideNoVideoTips: () -> Unit,
        onHideLoading: () -> Unit,
        onRequestBatteryProtect: () -> Unit,
        onEnableSensorOrientation: () -> Unit,
        onMarkStreamVisible: () -> Unit,
        onShowGuide: () -> Unit,
        onCountDown: () -> Unit,
        onShowWarrantyHint: () -> Unit
    ) {
        onHideWarnTips()
        onHideNoVideoTips()
        onHideLoading()
        onRequestBatteryProtect()
        onEnableSensorOrientation()
        onMarkStreamVisible()
        onShowGuide()
        onCountDown()
        if (shouldShowWarrantyHint) {
            onShowWarrantyHint()
        }
    }

    fun onPlayerPreparing(
        curPlayer: Int,
        onPreparing: () -> Unit
    ) {
        if (curPlayer != 0) return
        onPreparing()
    }

    /**
     * For player 0 only, tears down the screen pieces in this order.
     */
    fun onPlayerStopped(
        curPlayer: Int,
        onHidePortraitChrome: () -> Unit,
        onStopCalibration: () -> Unit,
        onRefreshSdEmpty: () -> Unit,
        onDismissLinkage: () -> Unit,
        onDismissPopup: () -> Unit,
        onStopTalk: () -> Unit,
        onStopRecording: () -> Unit
    ) {
        if (curPlayer != 0) return
        onHidePortraitChrome()
        onStopCalibration()
        onRefreshSdEmpty()
        onDismissLinkage()
        onDismissPopup()
        onStopTalk()
        onStopRecording()
    }

    fun handlePlay(
        curPlayer: Int,
        onPlay: () -> Unit
    ) {
        if (curPlayer != 1) return
        onPlay()
    }

    fun handleSdPreparing(
        curPlayer: Int,
        onPreparing: () -> Unit
    ) {
        if (curPlayer != 1) return
        onPreparing()
    }

    fun handleReplayPrevious(
        curCloudPos: Int,
        cloudSize: Int,
        onBeforeReplay: () -> Unit,
        onReplayPrevious: (Int) -> Unit
    ) {
        // onBeforeReplay runs even when no replay follows. For example, curCloudPos 0 calls it,
        // then stops at prevPos -1, while curCloudPos 3 with cloudSize 5 calls it and then
        // onReplayPrevious(2).
        if (curCloudPos <= -1) return
        onBeforeReplay()
        val prevPos = curCloudPos - 1
        if (prevPos < 0) return
        if (curCloudPos > cloudSize) return
        onReplayPrevious(prevPos)
    }

    fun handleSdError(
        curPlayer: Int,
        errRetryCount: Int,
        hasSdData: Boolean,
        error: Int,
        onRetry: () -> Unit,
        onWarn: () -> Unit
    ) {
        if (curPlayer != 1) return
        // Below 2 errors it retries. After that it warns only when SD data exists; otherwise it
        // does nothing.
        if (errRetryCount < 2) {
            onRetry()
        } else if (hasSdData) {
            onWarn()
        }
    }

    fun updateSdProgress(
        sdProgressing: Boolean,
        isLoadingVisible: Boolean,
        curSDPos: Int,
        curSDStartIndex: Long,
        isPlaying: Boolean,
        maxProgress: Int,
        callbackTime: Long,
        sdStartTime: Long,
        onHideLoading: () -> Unit,
        onProgress: (PlaybackProgressUpdate) -> Unit
    ) {
        if (!sdProgressing) return
        if (isLoadingVisible) {
            onHideLoading()
            return
        }
        if (curSDPos == -1 || curSDStartIndex == -1L || !isPlaying) return
        // For example, start index 5_000_000 and callback time 5_012_600 give progress 12_600.
        // With sdStartTime 4_900, timelineIndex is 5_000 - 4_900 + 13 = 113.
        val progress = (callbackTime - curSDStartIndex).toInt()
        if (progress < 0 || progress > maxProgress) return
        val timelineIndex = (curSDStartIndex / 1000) - sdStartTime + (progress * 1f / 1000).roundToLong()
        onProgress(PlaybackProgressUpdate(timelineIndex, progress))
    }

    fun decideTfFinish(
        curPlayer: Int,
        curSDPos: Int,
        curSDStartIndex: Long,
        callbackTime: Long,
        sdTfRecordingUserActive: Boolean,
        shouldDefer: Boolean,
        deferDelayMs: Long
    ): TfFinishDecision {
        // Ignored unless the SD player (1) is active and an SD position is selected.
        if (curPlayer != 1 || curSDPos <= -1) {
            return TfFinishDecision(TfFinishAction.IGNORE)
        }
        // A callback time of 0 matches any segment. Any other value must equal the current start
        // index, so a finish reported for another segment is ignored.
        if (callbackTime != 0L && curSDStartIndex != callbackTime) {
            return TfFinishDecision(TfFinishAction.IGNORE)
        }
        // An active recording comes first: with deferral it gives DEFER, otherwise
        // ADVANCE_RECORDING. Deferral also applies without recording. delayMs is set only for
        // DEFER.
        return when {
            sdTfRecordingUserActive && shouldDefer ->
                TfFinishDecision(TfFinishAction.DEFER, deferDelayMs)
            sdTfRecordingUserActive ->
                TfFinishDecision(TfFinishAction.ADVANCE_RECORDING)
            shouldDefer ->
                TfFinishDecision(TfFinishAction.DEFER, deferDelayMs)
            else ->
                TfFinishDecision(TfFinishAction.ADVANCE_NORMAL)
        }
    }

    fun decideTfPlayTime(
        deviceTVersion: Int,
        sdSeekTargetAbsTime: Long,
        callbackTime: Long,
        sdProgressing: Boolean,
        isLoadingVisible: Boolean,
        sdAwaitingPlaybackStart: Boolean,
        sdSeekLockedProgressMs: Int,
        curSDPos: Int,
        curSDStartIndex: Long,
        isPlaying: Boolean,
        maxProgress: Int,
        isMoreChannel: Boolean,
        sdStartTime: Long
    ): TfPlayTimeDecision {
        // For version 1 with a pending seek target, only the distance matters and every later
        // check is skipped. For target 60_000, callback 60_500 is within 900 and gives
        // SEEK_ALIGNED, which clears target, lock and wait. Callback 61_000 keeps the lock.
        if (deviceTVersion == 1 && sdSeekTargetAbsTime != -1L) {
            return if (abs(callbackTime - sdSeekTargetAbsTime) > 900L) {
                TfPlayTimeDecision(TfPlayTimeAction.KEEP_SEEK_LOCK)
            } else {
                TfPlayTimeDecision(
                    TfPlayTimeAction.SEEK_ALIGNED,
                    clearSeekTarget = true,
                    clearSeekLock = true,
                    clearAwaitingStart = true
                )
            }
        }
        if (!sdProgressing) {
            return TfPlayTimeDecision(TfPlayTimeAction.IGNORE)
        }
        // While awaiting playback start, this branch is skipped, so an accepted progress update
        // can end the wait.
        if (isLoadingVisible && !sdAwaitingPlaybackStart) {
            return TfPlayTimeDecision(TfPlayTimeAction.HIDE_LOADING_ONLY)
        }
        // Any non-negative locked progress blocks updates until the lock is cleared.
        if (sdSeekLockedProgressMs >= 0) {
            return TfPlayTimeDecision(TfPlayTimeAction.IGNORE)
        }
        if (curSDPos == -1 || curSDStartIndex == -1L || !isPlaying) {
            return TfPlayTimeDecision(TfPlayTimeAction.IGNORE)
        }
        val progress = (callbackTime - curSDStartIndex).toInt()
        // Multi-channel playback skips the maxProgress upper bound, but a negative progress is
        // still ignored.
        if (progress < 0 || (!isMoreChannel && progress > maxProgress)) {
            return TfPlayTimeDecision(TfPlayTimeAction.IGNORE)
        }
        val timelineIndex = (curSDStartIndex / 1000) - sdStartTime + (progress * 1f / 1000).roundToLong()
        // clearAwaitingStart echoes the input, so the first accepted progress ends the wait for
        // playback start.
        return TfPlayTimeDecision(
            TfPlayTimeAction.UPDATE_PROGRESS,
            progressUpdate = PlaybackProgressUpdate(timelineIndex, progress),
            clearAwaitingStart = sdAwaitingPlaybackStart
        )
    }

    companion object
}
