/*
 * Immutable cloud state; change it through copy(), since all fields are val. curPos starts at -1
 * while eventPos starts at 0, and time fields are Long.
 */
package libm.cameraapp.main.stream.state

data class CloudUiState(
    val date: String? = null,
    val eventPos: Int = 0,
    val curPos: Int = -1,
    val isPlaying: Boolean = false,
    val isFinished: Boolean = false,
    val canClick: Boolean = true,
    val context: String = "",
    val pagedAlmTd: String = "",
    val cloudType: String = "",
    val isCloudWatch: Boolean = false,
    val positionMs: Long = 0,
    val durationMs: Long = 0,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val dateYears: List<Any> = emptyList()
)
