/*
 * Reports a failure as recoverable only when the phase is Failed, the warning is visible and the
 * error code equals 8000.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase

object LivePlaybackFailurePolicy {
    fun isRecoverableFailure(
        phase: LivePlaybackPhase,
        isWarnVisible: Boolean,
        error: Int
    ): Boolean {
        return phase == LivePlaybackPhase.Failed &&
            isWarnVisible &&
            error == 8000
    }
}
