/*
 * Emits a ZoomCalibrationTick each second, numbered from zero, stopping early if the coroutine
 * becomes inactive.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import libm.cameraapp.main.stream.state.StreamEffect

private suspend fun StreamViewModel.startZoomCalibrationPolling(totalSeconds: Int) {
        for (second in 0 until totalSeconds) {
            if (!currentCoroutineContext().isActive) {
                break
            }
            // Tick before delay: totalSeconds 3 emits 0, 1, 2, the first at once.
            emitEffect(StreamEffect.ZoomCalibrationTick(second = second.toLong()))
            delay(1000)
        }
    }
