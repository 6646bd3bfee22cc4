/*
 * Sizes player content inside a viewport from its aspect ratio, either cropping to fill or
 * fitting, and checks whether centered portrait binocular content would start too high.
 */
package libm.cameraapp.main.stream.compose.ui

internal fun computeContentGeometry(
    viewportWidth: Float,
    viewportHeight: Float,
    playerAspectRatio: Float,
    cropToFillViewport: Boolean,
    alignFromTop: Boolean,
    preserveWidthWhenHeightOverflows: Boolean
): PlayerContentGeometry {
    // Zero, negative or missing sizes give the viewport clamped at zero with top zero, avoiding
    // division by zero.
    if (viewportWidth <= 0f || viewportHeight <= 0f || playerAspectRatio <= 0f) {
        return PlayerContentGeometry(
            width = viewportWidth.coerceAtLeast(0f),
            height = viewportHeight.coerceAtLeast(0f),
            top = 0f
        )
    }

    val viewportAspectRatio = viewportWidth / viewportHeight
    val width: Float
    val height: Float
    // Crop fills both sides: a 200x100 viewport with ratio 1.5 is wider, so width stays 200 and
    // height becomes 133.3.
    if (cropToFillViewport) {
        if (viewportAspectRatio > playerAspectRatio) {
            width = viewportWidth
            height = width / playerAspectRatio
        } else {
            height = viewportHeight
            width = height * playerAspectRatio
        }
    } else {
        val fullWidthHeight = viewportWidth / playerAspectRatio
        // Without crop, overflow keeps full width only if allowed; otherwise fit, so 100x200 at
        // 1.5 gives width 100, height 66.7, centered top 66.7.
        if (preserveWidthWhenHeightOverflows && fullWidthHeight > viewportHeight) {
            width = viewportWidth
            height = fullWidthHeight
        } else {
            width = minOf(viewportWidth, viewportHeight * playerAspectRatio)
            height = width / playerAspectRatio
        }
    }

    return PlayerContentGeometry(
        width = width,
        height = height,
        top = if (alignFromTop) 0f else (viewportHeight - height) / 2f
    )
}

/**
 * True when the centered full-width content's top offset falls below minimumVisibleTop.
 */
internal fun isPortraitBinocularOverflow(
    isPortrait: Boolean,
    isBinocular: Boolean,
    cropToFillViewport: Boolean,
    viewportWidth: Float,
    viewportHeight: Float,
    playerAspectRatio: Float,
    minimumVisibleTop: Float
): Boolean = isPortrait && isBinocular && !cropToFillViewport && viewportWidth > 0f &&
    viewportHeight > 0f && playerAspectRatio > 0f &&
    (viewportHeight - viewportWidth / playerAspectRatio) / 2f < minimumVisibleTop
