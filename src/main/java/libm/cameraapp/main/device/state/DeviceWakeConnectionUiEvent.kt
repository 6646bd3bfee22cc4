/*
 * Outcomes of a device wake attempt that are sent to the screen. Each carries the purpose code it
 * was started for, so one handler can serve both flows.
 */
package libm.cameraapp.main.device.state

/**
 * What waking the device for a purpose (1: SD format, 2: upgrade) ends in: the session is ready,
 * or the wake retries ran out. retriesLeft 1 is the last try, which the screen reports as failed.
 */
sealed class DeviceWakeConnectionUiEvent {
    data class WakeReady(val purpose: Int) : DeviceWakeConnectionUiEvent()
    data class WakeRetriesExhausted(val purpose: Int, val retriesLeft: Int = 1) : DeviceWakeConnectionUiEvent()
}
