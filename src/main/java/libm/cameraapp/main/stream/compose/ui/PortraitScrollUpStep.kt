/*
 * Scrolls a ScrollState back by a fixed step with animation, reusing scrollTarget with a negated
 * step.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.ScrollState

private class PortraitScrollUpStep(
    private val scrollState: ScrollState,
    private val scrollStep: Int
) {
    suspend operator fun invoke() {
        // Negating the step lets scrollTarget clamp at 0, so value 100 with step 300 gives 0.
        val target = scrollTarget(scrollState.value, scrollState.maxValue, -scrollStep)
        scrollState.animateScrollTo(target)
    }
}
