/*
 * Immutable live-view status built entirely from defaults.
 */
package libm.cameraapp.main.stream.state

/**
 * batteryPercent, batteryStat and hdsdState start at -1, while the other numeric fields start at
 * 0.
 */
data class LiveUiState(
    val isShowStream: Boolean = false,
    val isMute: Boolean = false,
    val isTalking: Boolean = false,
    val isRecording: Boolean = false,
    val warnTips: Int = 0,
    val isFakeLoading: Boolean = false,
    val zoomCalibration: Boolean = false,
    val signalDbm: Int = 0,
    val batteryPercent: Float = -1f,
    val batteryStat: Int = -1,
    val hdsdState: Int = -1,
    val cur4GPlayTime: Long = 0L
)
