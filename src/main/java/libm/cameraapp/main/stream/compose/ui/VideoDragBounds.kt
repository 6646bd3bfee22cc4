/*
 * Largest pan, in pixels, a zoomed video may move from centre on each axis.
 */
package libm.cameraapp.main.stream.compose.ui

data class VideoDragBounds(
    val maxOffsetX: Float,
    val maxOffsetY: Float
)
