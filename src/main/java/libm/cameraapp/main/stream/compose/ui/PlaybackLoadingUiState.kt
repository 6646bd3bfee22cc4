/*
 * Holds playback loading progress; defaults mean no source is chosen yet, at the first stage with
 * zero progress.
 */
package libm.cameraapp.main.stream.compose.ui

data class PlaybackLoadingUiState(
    val source: PlaybackLoadingSource? = null,
    val stage: PlaybackLoadingStage = PlaybackLoadingStage.RESOLVING_SOURCE,
    val progress: Int = 0,
    val mode: FakeLoadingMode = FakeLoadingMode.DIRECT,
    val liveStage: LiveLoadingStage? = null,
    val isLiveConnectionReady: Boolean = false
) {
    /**
     * True only once a loading source has been set.
     */
    val hasSource: Boolean get() = source != null
}
