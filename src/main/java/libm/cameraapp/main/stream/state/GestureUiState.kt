/*
 * Immutable gesture and zoom values; updates go through copy, and equality compares every field.
 */
package libm.cameraapp.main.stream.state

data class GestureUiState(
    val ijkScale: Float = 0f,
    val jwScale: Float = 0f,
    val playerScaleRatio: Float = 0f,
    val isZoomRulerExpand: Boolean = true,
    val zoomRulerPortraitHeight: Int = 0,
    val zoomVersion: Int = -1
)
