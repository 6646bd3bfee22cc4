/*
 * Outcomes of reading device properties: a cached user device to show, or freshly read property
 * data.
 */
package libm.cameraapp.main.device.state

import libp.camera.data.data.UserDevice
import libp.camera.player.data.PropertyData

sealed class DevicePropertyReadEvent {
    data class ShowCache(val device: UserDevice) : DevicePropertyReadEvent()
    data class Success(val data: PropertyData) : DevicePropertyReadEvent()
}
