/*
 * Checks StreamGuideUiState.isCompleted on a two-step guide: an index of 1 is still on the last
 * step, an index of 2 is past it and completes, and with an empty flow set even an index of 2 does
 * not complete.
 */
package libm.cameraapp.main.stream.compose.ui

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first-use guide ends (and shows its start button) once the index has passed the last step. */
@RunWith(RobolectricTestRunner::class)
class StreamGuideUiStateTest {

    @Test
    fun guideCompletesOnlyPastTheLastStepOfAnActiveFlow() {
        val guide = StreamGuideUiState(
            flows = setOf(StreamGuideFlow.LIVE),
            steps = listOf(StreamGuideTarget.LIVE_ROCKER, StreamGuideTarget.BOTTOM_RECORD),
            currentIndex = 1,
        )
        assertFalse(guide.isCompleted())
        assertTrue(guide.copy(currentIndex = 2).isCompleted())
        assertFalse(guide.copy(flows = emptySet(), currentIndex = 2).isCompleted())
    }
}
