/*
 * Timezone result: the timezone string, or a failure message.
 */
package libm.cameraapp.main.device.state

sealed class DeviceTimezoneEvent {
    data class Success(val timezone: String) : DeviceTimezoneEvent()
    data class Failure(val message: String) : DeviceTimezoneEvent()
}
