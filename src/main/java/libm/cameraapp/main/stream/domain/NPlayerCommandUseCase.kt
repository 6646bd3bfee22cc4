/*
 * Builds JSON command strings for the camera's PTZ movement, calibration, zoom and focus, presets
 * and guard position, and sends each one through the shared private sendUserData. sendUserData
 * passes the string to NPlayerRepository.sendLiveUserData and turns the returned (code, message)
 * pair into NPlayerCommandResult: Success for code 0, otherwise Failure carrying both values. The
 * only state is the fixed calibration grid, so the public methods can be called in any order. Only
 * the calibration inquiry waits and sends a second time.
 */
package libm.cameraapp.main.stream.domain

import java.util.Locale

import kotlinx.coroutines.delay

import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.data.NPlayerRepository

/**
 * NPlayerRepository 指令的 suspend 封装。
 * 结果码 0 表示成功，非 0 表示失败。
 */
class NPlayerCommandUseCase(
    private val nPlayerRepository: NPlayerRepository,
) {
    private companion object {
        /**
         * Together these arrays form a 3x3 grid of calibration points: saveCalibrationPoint takes
         * the column's x from xPositions and the row's y from yPositions.
         */
        private val xPositions = intArrayOf(428, 1280, 2132)
        private val yPositions = intArrayOf(400, 760, 1120)
    }

    private suspend fun sendUserData(json: String): NPlayerCommandResult {
        // The first value of the pair is the result code and the second is the message, which is
        // kept only on failure.
        val (result, msg) = nPlayerRepository.sendLiveUserData(json)
        return if (result == 0) NPlayerCommandResult.Success else NPlayerCommandResult.Failure(result, msg)
    }

    /**
     * Zoom and focus steps, stop and reset all share this builder. A null sensorId leaves out the
     * s_id key. Otherwise s_id is written before zoom, so value 101 with sensorId 2 gives
     * {"data":{"s_id":2,"zoom":101}}.
     */
    private suspend fun sendZoomCommand(value: Int, sensorId: Int?): NPlayerCommandResult {
        val json = if (sensorId == null) {
            // Locale.ENGLISH keeps the %d output in ASCII digits whatever the device locale is.
            String.format(Locale.ENGLISH, "{\"data\":{\"zoom\":%d}}", value)
        } else {
            String.format(Locale.ENGLISH, "{\"data\":{\"s_id\":%d,\"zoom\":%d}}", sensorId, value)
        }
        return sendUserData(json)
    }

    // ============ PTZ 内部指令 ============

    enum class RockerDirection { LEFT, RIGHT, UP, DOWN }

    /**
     * Every direction sends msg_type 4 with action 2 and trailing data entry 2. Only the first two
     * data entries differ: LEFT is 1,2, RIGHT is 1,1, UP is 2,2 and DOWN is 2,1.
     */
    suspend fun sendRockerDirection(direction: RockerDirection): NPlayerCommandResult {
        val json = when (direction) {
            RockerDirection.LEFT -> "{\"data\":{\"mt_data\":{\"msg_type\":\"4\",\"action\":\"2\",\"data\":[1, 2, 2]}}}"
            RockerDirection.RIGHT -> "{\"data\":{\"mt_data\":{\"msg_type\":\"4\",\"action\":\"2\",\"data\":[1, 1, 2]}}}"
            RockerDirection.UP -> "{\"data\":{\"mt_data\":{\"msg_type\":\"4\",\"action\":\"2\",\"data\":[2, 2, 2]}}}"
            RockerDirection.DOWN -> "{\"data\":{\"mt_data\":{\"msg_type\":\"4\",\"action\":\"2\",\"data\":[2, 1, 2]}}}"
        }
        return sendUserData(json)
    }

    /**
     * This uses the same msg_type and action as sendRockerDirection but sends the single data
     * entry 0.
     */
    suspend fun stopRocker(): NPlayerCommandResult {
        return sendUserData("{\"data\":{\"mt_data\":{\"msg_type\":\"4\",\"action\":\"2\",\"data\":[0]}}}")
    }

    /**
     * This sends msg_type 3 with an empty data array, unlike stopRocker.
     */
    suspend fun stopPtzMove(): NPlayerCommandResult {
        return sendUserData("{\"data\":{\"mt_data\":{\"msg_type\":\"3\",\"action\":\"2\",\"data\":[]}}}")
    }

    /** Turns the PTZ lens to a point (px, py) of the wide lens's 2560x1440 picture (tap to track). */
    suspend fun fingerTrack(px: Int, py: Int): NPlayerCommandResult = sendUserData(
        String.format(Locale.ENGLISH, "{\"data\":{\"ptz_finger_track\":{\"px\":%d,\"py\":%d}}}", px, py),
    )

    // ============ PTZ 校准类 ============

    suspend fun startAutoPtzCalibration(): NPlayerCommandResult = sendUserData("{\"data\":{\"ptz_cali_auto\":\"start\"}}")

    /**
     * 查询自动校准状态。
     * 首次未成功时延迟 500ms 后重试一次。
     */
    suspend fun inquireAutoPtzCalibrationWithRetry(): NPlayerCommandResult {
        // There are at most two sends. After a Failure, delay suspends the coroutine for 500 ms
        // without blocking the thread, and the second result is returned whatever it is.
        val firstResult = sendUserData("{\"data\":{\"ptz_cali_auto\":\"inquire\"}}")
        if (firstResult is NPlayerCommandResult.Success) {
            return firstResult
        }
        delay(500)
        return sendUserData("{\"data\":{\"ptz_cali_auto\":\"inquire\"}}")
    }

    /**
     * 设置变倍基准值：三目 300，否则 200。
     */
    suspend fun setZoomByTrinocular(isTrinocular: Boolean): NPlayerCommandResult {
        // Unlike sendZoomCommand, this payload never carries s_id.
        val zoomValue = if (isTrinocular) 300 else 200
        return sendUserData("{\"data\":{\"zoom\":$zoomValue}}")
    }

    suspend fun endPtzCalibration(): NPlayerCommandResult = sendUserData("{\"data\":{\"ptz_cali\":\"end\"}}")

    suspend fun cancelPtzCalibration(): NPlayerCommandResult = sendUserData("{\"data\":{\"ptz_cali\":\"cancel\"}}")

    /**
     * position is a row-major index into the 3x3 grid and must be 0..8 for both array indexes to
     * stay in range. For example, position 5 gives col 2 and row 1, so px is 2132 and py is 760.
     */
    suspend fun saveCalibrationPoint(position: Int): NPlayerCommandResult {
        val col = position % 3
        val row = position / 3
        val px = xPositions[col]
        val py = yPositions[row]
        val json = String.format(
            Locale.ENGLISH,
            "{\"data\":{\"ptz_cali\":\"set\",\"px\":%d,\"py\":%d,\"pos\": %d}}",
            px,
            py,
            position,
        )
        return sendUserData(json)
    }

    // ============ 变倍/聚焦类 ============

    suspend fun gotoPreset(position: Int): NPlayerCommandResult {
        // gotoPreset, savePreset and deletePreset all use msg_type 1 and differ only by action 1,
        // 2 or 3; position goes into the data array as written.
        return sendUserData("{\"data\":{\"mt_data\":{\"msg_type\":\"1\",\"action\":\"1\",\"data\":[$position]}}}")
    }

    /**
     * 变倍与聚焦发送相同的 zoom 指令。
     * @param sensorId 为 null 时指令不带 s_id。
     */
    suspend fun adjustZoomStep(step: Int, sensorId: Int?): NPlayerCommandResult = sendZoomCommand(step, sensorId)

    /**
     * This sends exactly the same payload as adjustZoomStep, including the same s_id rule.
     */
    suspend fun adjustFocusStep(step: Int, sensorId: Int?): NPlayerCommandResult = sendZoomCommand(step, sensorId)

    /**
     * 直接变倍到指定位置，非增量。
     */
    suspend fun zoomTo(position: Int, sensorId: Int?): NPlayerCommandResult {
        // This follows the same s_id rule as sendZoomCommand but writes the key zoom_go instead of
        // zoom.
        val json = if (sensorId == null) {
            String.format(Locale.ENGLISH, "{\"data\":{\"zoom_go\":%d}}", position)
        } else {
            String.format(Locale.ENGLISH, "{\"data\":{\"s_id\":%d,\"zoom_go\":%d}}", sensorId, position)
        }
        return sendUserData(json)
    }

    /**
     * The fixed value 101 goes through the same builder as zoom steps and reset.
     */
    suspend fun stopZoom(sensorId: Int?): NPlayerCommandResult = sendZoomCommand(101, sensorId)

    /**
     * 变倍复位：发送 zoom 值 100。
     */
    suspend fun resetZoom(sensorId: Int?): NPlayerCommandResult = sendZoomCommand(100, sensorId)

    suspend fun savePreset(position: Int): NPlayerCommandResult {
        return sendUserData("{\"data\":{\"mt_data\":{\"msg_type\":\"1\",\"action\":\"2\",\"data\":[$position]}}}")
    }

    suspend fun deletePreset(position: Int): NPlayerCommandResult {
        return sendUserData("{\"data\":{\"mt_data\":{\"msg_type\":\"1\",\"action\":\"3\",\"data\":[$position]}}}")
    }

    // ============ 守夜位 ============

    /**
     * 守夜位切换：当前值为 0 时发送 action 1，否则发送 action 3。
     */
    suspend fun toggleGuardPosition(currentGuardPos: Int): NPlayerCommandResult {
        // Zero sends action 1 with data [1], and any nonzero value sends action 3 with data [0].
        val json = if (currentGuardPos == 0) {
            "{\"data\":{\"mt_data\":{\"msg_type\":\"2\",\"action\":\"1\",\"data\":[1]}}}"
        } else {
            "{\"data\":{\"mt_data\":{\"msg_type\":\"2\",\"action\":\"3\",\"data\":[0]}}}"
        }
        return sendUserData(json)
    }
}
