/*
 * Sends PTZ calibration commands through the host activity's player and returns only the integer
 * result code, dropping the message; 0 counts as success. Each method sends one fixed JSON string,
 * except inquireAutoWithRetry, which may send twice.
 */
package libm.cameraapp.main.stream.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.sendUserData
import libm.cameraapp.main.stream.vm.StreamViewModel

class PtzCalibrationUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope,
) {
    private suspend fun sendPtzCommand(json: String): Int {
        // first takes the result code from the pair that sendUserData returns.
        return host.player.sendUserData(json).first
    }

    suspend fun startCalibration(): Int {
        return sendPtzCommand("{\"data\":{\"ptz_cali\":\"start\"}}")
    }

    suspend fun cancelCalibration(): Int {
        return sendPtzCommand("{\"data\":{\"ptz_cali\":\"cancel\"}}")
    }

    suspend fun endCalibration(): Int {
        return sendPtzCommand("{\"data\":{\"ptz_cali\":\"end\"}}")
    }

    suspend fun startAutoCalibration(): Int {
        return sendPtzCommand("{\"data\":{\"ptz_cali_auto\":\"start\"}}")
    }

    /**
     * A nonzero first code triggers one more inquiry after retryDelayMillis, and that second code
     * is returned whatever it is.
     */
    suspend fun inquireAutoWithRetry(retryDelayMillis: Long = 500): Int {
        var result = sendPtzCommand("{\"data\":{\"ptz_cali_auto\":\"inquire\"}}")
        if (result != 0) {
            delay(retryDelayMillis)
            result = sendPtzCommand("{\"data\":{\"ptz_cali_auto\":\"inquire\"}}")
        }
        return result
    }

    suspend fun setZoomBaseline(): Int {
        // The fixed zoom value 100 is sent without an s_id key.
        return sendPtzCommand("{\"data\":{\"zoom\":100}}")
    }
}
