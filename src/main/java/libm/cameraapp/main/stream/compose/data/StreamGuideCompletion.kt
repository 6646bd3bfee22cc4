/*
 * Records which stream guide sections are complete; all start false.
 */
package libm.cameraapp.main.stream.compose.data

data class StreamGuideCompletion(
    val live: Boolean = false,
    val actionPanel: Boolean = false,
    val cloudPlayback: Boolean = false,
    val sdPlayback: Boolean = false,
)
