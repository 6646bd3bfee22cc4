/*
 * Drives the fake playback-loading bar for one loading generation in two phases. First a timed
 * completion runs up to a milestone, then a stepped climb runs toward the target.
 */
package libm.cameraapp.main.stream.compose.presentation

private suspend fun Stream2ViewModel.advancePlaybackLoading(
    milestoneProgress: Int,
    config: Stream2ViewModel.FakeLoadingProgressConfig,
    targetProgress: Int,
    generation: Int,
) {
    // Clamping keeps the milestone within 0..100, so a milestone of 120 animates only to 100.
    val milestoneProgress = milestoneProgress.coerceIn(0, 100)
    val fromProgress = uiState.value.playbackLoading.progress
    // The milestone phase runs only below the milestone: progress 60 with milestone 50 goes
    // straight to the stepped phase.
    if (fromProgress < milestoneProgress) {
        LivePlaybackTiming.animateCompletion(
            startProgress = fromProgress,
            targetProgress = milestoneProgress,
            durationMs = config.milestoneDurationMs,
        ) { value ->
            setMilestoneProgress(generation, value.toInt())
        }
    }
    // Progress is read again from uiState so this phase starts wherever the first phase left the
    // bar.
    LivePlaybackTiming.animateTo(
        startProgress = uiState.value.playbackLoading.progress,
        targetProgress = targetProgress,
        stepDelayMs = config.stepDelayMs,
    ) { value ->
        setTargetProgress(generation, value.toInt())
    }
}

private fun Stream2ViewModel.setMilestoneProgress(generation: Int, progress: Int) {
    updatePlaybackLoadingProgress(generation, progress)
}

private fun Stream2ViewModel.setTargetProgress(generation: Int, progress: Int) {
    updatePlaybackLoadingProgress(generation, progress)
}
