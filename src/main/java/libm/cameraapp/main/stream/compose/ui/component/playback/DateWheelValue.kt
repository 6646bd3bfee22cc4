/*
 * Pairs a date wheel number with whether recordings exist for it.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

internal data class DateWheelValue(
    val value: Int,
    val hasRecording: Boolean
)
