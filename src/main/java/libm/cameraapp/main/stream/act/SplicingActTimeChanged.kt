/*
 * Waits 100 ms, then marks the time bar as no longer moving; does nothing without a binding.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

internal suspend fun SplicingAct.onTimeChangedAfterSettle() {
    delay(100L)
    binding?.timeBar?.setMoving(false)
}
