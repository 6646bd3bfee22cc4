/*
 * Immutable playback status; every flag starts false and positionMs, durationMs and pagePos start
 * at 0.
 */
package libm.cameraapp.main.stream.state

data class PlaybackUiState(
    val isPlaying: Boolean = false,
    val isMute: Boolean = false,
    val isRecording: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val pagePos: Int = 0,
    val isJumpFromMainDev: Boolean = false,
    val isJump2BuyCloud: Boolean = false
)
