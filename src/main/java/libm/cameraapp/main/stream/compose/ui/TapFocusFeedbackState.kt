/*
 * Holds tap-focus feedback visibility and an integer trigger id, defaulting to hidden and zero.
 */
package libm.cameraapp.main.stream.compose.ui

data class TapFocusFeedbackState(
    val isVisible: Boolean = false,
    val triggerId: Int = 0
)
