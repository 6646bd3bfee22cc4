/*
 * Scrolls a ScrollState forward by a fixed step with animation, getting the clamped target from
 * the scrollTarget helper.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.ScrollState

private class PortraitScrollDownStep(
    private val scrollState: ScrollState,
    private val scrollStep: Int
) {
    suspend operator fun invoke() {
        // Example: at value 900, with maxValue 1000 and step 200, the sum 1100 is clamped to 1000.
        val target = scrollTarget(scrollState.value, scrollState.maxValue, scrollStep)
        scrollState.animateScrollTo(target)
    }
}

/**
 * One scroll step from the current position, kept inside 0..maxValue.
 */
internal fun scrollTarget(current: Int, maxValue: Int, step: Int): Int =
    (current + step).coerceIn(0, maxValue.coerceAtLeast(0))
