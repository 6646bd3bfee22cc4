/*
 * isReloading and isPlaying are computed from phase on each read, so they cannot disagree with it.
 */
package libm.cameraapp.main.stream.compose.ui

/**
 * 实况主页面播放状态聚合模型。
 */
data class LivePlaybackUiState(
    val phase: LivePlaybackPhase = LivePlaybackPhase.Idle,
    val hasEverPlayed: Boolean = false,
) {
    val isReloading: Boolean
        get() = phase is LivePlaybackPhase.Reloading

    val isPlaying: Boolean
        get() = phase is LivePlaybackPhase.Playing
}
