/*
 * Works out how far a scaled video can be panned before an edge enters the viewport, in fit or
 * fill mode.
 */
package libm.cameraapp.main.stream.compose.ui

fun computeDragBounds(
    viewportWidth: Int,
    viewportHeight: Int,
    playerAspectRatio: Float,
    scale: Float,
    cropToFillViewport: Boolean
): VideoDragBounds {
    // A non-positive size, ratio or scale gives zero bounds, locking dragging.
    if (viewportWidth <= 0 || viewportHeight <= 0 || playerAspectRatio <= 0f || scale <= 0f) {
        return VideoDragBounds(0f, 0f)
    }

    val vw = viewportWidth.toFloat()
    val vh = viewportHeight.toFloat()
    val viewportAspect = vw / vh

    // Fit (or fill) the viewport: decide which side of the player matches the viewport exactly.
    val useHeightScale = if (cropToFillViewport) {
        // Fill matches height when the viewport is no wider than the player, cropping the sides;
        // fit does the opposite.
        !(viewportAspect > playerAspectRatio)
    } else {
        viewportAspect > playerAspectRatio
    }

    val baseWidth: Float
    val baseHeight: Float
    if (useHeightScale) {
        baseHeight = vh
        baseWidth = baseHeight * playerAspectRatio
    } else {
        baseWidth = vw
        baseHeight = baseWidth / playerAspectRatio
    }

    val scaledWidth = baseWidth * scale
    val scaledHeight = baseHeight * scale

    // Example: 1000x500 viewport, aspect 1, fit: base 500x500, scale 2 gives 1000x1000, so
    // maxOffsetX 0 and maxOffsetY 250.
    return VideoDragBounds(
        maxOffsetX = ((scaledWidth - vw) / 2f).coerceAtLeast(0f),
        maxOffsetY = ((scaledHeight - vh) / 2f).coerceAtLeast(0f)
    )
}
