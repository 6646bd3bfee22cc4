/*
 * Each phase is its own type, so callers branch with is-checks or an exhaustive when.
 */
package libm.cameraapp.main.stream.compose.ui

/**
 * 实况主播放生命周期。
 */
sealed interface LivePlaybackPhase {
    data object Idle : LivePlaybackPhase
    /**
     * Only the two initial phases carry progress.
     */
    data class InitialLoading(
        val progress: Int = 0,
        val connectionReady: Boolean = false,
        val stage: LiveLoadingStage = LiveLoadingStage.CONNECTING_SERVER,
    ) : LivePlaybackPhase
    data class InitialCompleting(val progress: Int) : LivePlaybackPhase
    data object Playing : LivePlaybackPhase
    data object Reloading : LivePlaybackPhase
    data object Failed : LivePlaybackPhase
}
