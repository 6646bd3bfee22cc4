/*
 * Animates loading progress from its current value to completion over the configured duration,
 * feeding each step to the playback state machine, then reports completion and finishes loading
 * only if the state is ready.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.delay

internal suspend fun startFakeLoadingCompletion(
    startProgress: Int,
    config: Stream2ViewModel.FakeLoadingProgressConfig,
    model: Stream2ViewModel,
) {
    LivePlaybackTiming.animateCompletion(
        startProgress = startProgress,
        durationMs = config.targetDurationMs,
    ) { progress ->
        model.dispatchMachineEvent(
            LivePlaybackMachineEvent.CompletionProgress(
                progress = progress.toInt().coerceAtMost(100),
            ),
        )
    }
    // Give the last progress frame time to render before finishing.
    delay(16)
    model.dispatchMachineEvent(LivePlaybackMachineEvent.CompletionFinished)
    model.clearCompletionJob()
    if (model.loadingState().phase.isReady) {
        model.finishLoading()
    }
}
