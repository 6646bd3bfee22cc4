/*
 * Immutable snapshot of overlay flags, loading counters, cloud position and duration, and byte
 * rate; both loading counters default to -1, the other numbers to 0.
 */
package libm.cameraapp.main.stream.state

data class TimerUiState(
    // Overlays
    val isControlBottomVisible: Boolean = false,
    val isSnapPreviewVisible: Boolean = false,
    val isFullScreenControlsVisible: Boolean = false,
    // Loading state
    val fakeLoadingSeconds: Int = -1,
    val liveLoadingProgress: Int = -1,
    val isLiveLoadingDeviceOnline: Boolean = false,
    // Cloud progress
    val cloudPositionMs: Long = 0L,
    val cloudDurationMs: Long = 0L,
    // Stats
    val bytesPerSec: Long = 0L
)
