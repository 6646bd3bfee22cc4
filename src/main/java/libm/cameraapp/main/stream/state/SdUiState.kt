/*
 * Immutable UI state for the SD card view: date selection, loading flags, playback seek targets
 * and the card status code; every field has a default, and both seek fields use -1 to mean
 * inactive.
 */
package libm.cameraapp.main.stream.state

/**
 * As a data class, it is updated through copy(), and two states with the same field values compare
 * equal.
 */
data class SdUiState(
    val date: String? = null,
    val eventPos: Int = 0,
    val curPos: Int = -1,
    val canClick: Boolean = true,
    val isProgressing: Boolean = true,
    val isAllLoaded: Boolean = false,
    val isClickTfCard: Boolean = false,
    val isSdWatch: Boolean = false,
    val isSdFormat: Boolean = false,
    val recType: String = "",
    val playTimeByEvent: Long = 0L,
    /**
     * TF 回放用户拖进度条时的“回弹锁定”进度(ms)。
     * 默认 -1 表示不启用锁定。
     */
    val sdSeekLockedProgressMs: Int = -1,
    /**
     * TF回放 seek 时的目标绝对时间。
     * 默认 -1 表示不启用。
     */
    val sdSeekTargetAbsTime: Long = -1L,
    val startTime: Long = 0L,
    val endTime: Long = 0L,
    val dateYears: List<Any> = emptyList(),
    val isDateLoaded: Boolean = false,
    /** SD 卡状态码，默认 1 */
    val curSdState: Long = 1L
)
