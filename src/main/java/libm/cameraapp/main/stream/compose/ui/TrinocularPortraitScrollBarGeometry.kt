/*
 * Groups the pixel height, offset and travel distance of a portrait scroll-bar thumb.
 */
package libm.cameraapp.main.stream.compose.ui

private data class TrinocularPortraitScrollBarGeometry(
    val thumbHeightPx: Float,
    val thumbOffsetPx: Float,
    val thumbTravelPx: Float
)
