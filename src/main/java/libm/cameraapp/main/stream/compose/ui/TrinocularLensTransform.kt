/*
 * Per-lens zoom and pan values, defaulting to unscaled and unshifted.
 */
package libm.cameraapp.main.stream.compose.ui

data class TrinocularLensTransform(
    val scale: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
