/*
 * Immutable detail state; change fields through copy(), since every property is val.
 */
package libm.cameraapp.main.stream.state

data class CloudDetailUiState(
    val curStartIndex: Int = -1,
    val playbackData: Any? = null,
    val isVideoFinished: Boolean = false, // 播放是否结束
    val dateLoadRetry: Int = 0,           // 日期加载重试次数
)
