/*
 * Reads the device's properties through NIot in up to four attempts. The first success emits a
 * Success event and runs checkFirmware. A failure on the first attempt alone emits ShowCache, and
 * attempts are spaced 500 ms apart. After a fourth failure the function returns with no further
 * event.
 */
package libm.cameraapp.main.device.vm

import kotlinx.coroutines.delay
import libm.cameraapp.main.device.state.DevicePropertyReadEvent
import libp.camera.data.data.UserDevice
import libp.camera.player.NIot
import libp.camera.player.ReadPropertyResult
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilsSystems

internal suspend fun DeviceInfoViewModel.readProperties(device: UserDevice) {
    // Up to four reads; cached data is shown after the first failure
    repeat(4) {
        when (val r =
            NIot.awaitReadProperty(
                device.device.tid,
                "",
                device.device.tVersion
            )) {
            is ReadPropertyResult.Success -> {
                stateEvents.emit(DevicePropertyReadEvent.Success(r.data))
                UtilLog.logDebug(
                    "DeviceInfoViewModel",
                    "initProperty Success PropertyData=${r.data}"
                )
                checkFirmware(r.data, UtilsSystems.isChineseLocale())
                // Returning here leaves repeat, so no later attempt runs after a success.
                return
            }

            is ReadPropertyResult.Failure -> {
                UtilLog.logError(
                    "DeviceInfoViewModel",
                    "initProperty Failure attempt=$it code=${r.code} msg=${r.msg}"
                )
                if (it == 0) {
                    stateEvents.emit(DevicePropertyReadEvent.ShowCache(device))
                }
                // There is no wait after the last attempt (it == 3).
                if (it < 3) {
                    delay(500)
                }
            }
        }
    }
}
