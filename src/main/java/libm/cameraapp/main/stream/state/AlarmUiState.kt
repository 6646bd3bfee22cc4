package libm.cameraapp.main.stream.state

/**
 * 报警状态
 */
data class AlarmUiState(
    val isRinging: Boolean = false
)
