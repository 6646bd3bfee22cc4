/*
 * Moves from a ready live stream into SD event playback. The loading bar climbs to the
 * slow-progress ceiling; then, if the request is still current, the view switches to SD playback,
 * the loading bar restarts and the event stream starts. Each step and the final handoff are
 * checked with isCurrentGeneration, so a newer request or device abandons this one.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.flow.update
import libm.cameraapp.main.stream.compose.ui.FakeLoadingMode
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingSource
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingStage
import libm.cameraapp.main.stream.data.PlayerMode
import libp.camera.data.data.UserDevice

internal suspend fun Stream2ViewModel.beginEventPlaybackAfterLiveReady(
    liveProgress: Int,
    loadingConfig: Stream2ViewModel.FakeLoadingProgressConfig,
    generation: Long,
    tid: String,
    userDevice: UserDevice,
) {
    // Each step goes through onSlowProgress, which reports it to the playback state machine.
    LivePlaybackTiming.animateTo(
        startProgress = liveProgress,
        targetProgress = loadingConfig.slowProgressCeiling,
        stepDelayMs = loadingConfig.stepDelayMs,
    ) { value ->
        onSlowProgress(generation, tid, loadingConfig, value.toInt())
    }

    // Stops if a newer generation has taken over or no event start time is pending (zero or
    // negative), clearing the job handle.
    if (!isCurrentGeneration(generation, tid) || pendingEventStartTime() <= 0L) {
        setEventPlaybackJob(null)
        return
    }
    uiState.update {
        it.copy(
            isCloudRulerVisible = false,
            playerMode = PlayerMode.SD_PLAYBACK,
        )
    }
    startPlaybackLoading(
        source = PlaybackLoadingSource.SD,
        stage = PlaybackLoadingStage.RESOLVING_SOURCE,
        targetProgress = 75,
        milestoneProgress = 50,
        progressMode = FakeLoadingMode.EVENT,
    )
    // ExplicitStop is dispatched before startSdEventPlayback, so the live state is stopped before
    // the SD stream begins.
    dispatchMachineEvent(LivePlaybackMachineEvent.ExplicitStop)
    startSdEventPlayback(userDevice, generation)
    setEventPlaybackJob(null)
}

private fun Stream2ViewModel.onSlowProgress(
    generation: Long,
    tid: String,
    config: Stream2ViewModel.FakeLoadingProgressConfig,
    progress: Int,
) {
    // Stale steps are dropped, so an abandoned request cannot move the current bar.
    if (!isCurrentGeneration(generation, tid)) return
    dispatchMachineEvent(
        LivePlaybackMachineEvent.SlowProgress(
            progress = progress,
            loadingRangeMax = config.slowProgressCeiling,
        ),
    )
}
