/*
 * Steps the initial-loading progress from the phase's current value toward the target, sending
 * each step to the state machine with the target as the range maximum, then clears the slow
 * loading job.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase

internal suspend fun startSlowFakeLoadingIfNeeded(
    scope: CoroutineScope,
    phase: LivePlaybackPhase.InitialLoading,
    targetProgress: Int,
    stepDelayMs: Long,
    model: Stream2ViewModel,
) {
    LivePlaybackTiming.animateTo(
        startProgress = phase.progress,
        targetProgress = targetProgress,
        stepDelayMs = stepDelayMs,
    ) { progress ->
        if (scope.isActive) {
            model.dispatchMachineEvent(
                LivePlaybackMachineEvent.SlowProgress(
                    progress = progress.toInt(),
                    loadingRangeMax = targetProgress,
                ),
            )
        }
    }
    model.clearSlowLoadingJob()
}
