/*
 * Width, height and top offset of player content within its viewport.
 */
package libm.cameraapp.main.stream.compose.ui

data class PlayerContentGeometry(
    val width: Float,
    val height: Float,
    val top: Float
)
