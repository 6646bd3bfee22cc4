/*
 * Three immutable recording and snapshot flags, all false by default.
 */
package libm.cameraapp.main.stream.state

data class RecordUiState(
    val isLiveRecording: Boolean = false,
    val isPlaybackRecording: Boolean = false,
    val isLiveSnapping: Boolean = false
)
