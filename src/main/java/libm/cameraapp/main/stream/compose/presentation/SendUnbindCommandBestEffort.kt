/*
 * Sends an unbind command to the device and returns the raw reply, using a direct IoT message for
 * tVersion 1 and a property write otherwise.
 */
package libm.cameraapp.main.stream.compose.presentation

import libp.camera.data.data.UserDevice

internal suspend fun sendUnbindCommandBestEffort(
    userDevice: UserDevice,
    model: Stream2ViewModel,
): Any? {
    val deviceTid = userDevice.device.tid
    return if (userDevice.device.tVersion == 1) {
        // Any other tVersion value, including 0, falls to the property write.
        model.iotRepository.sendDataToDeviceWithResponse(deviceTid, "unBindDevice")
    } else {
        val repository = model.repository
        repository.updateProperty(
            tid = deviceTid,
            path = "unBindDevice",
            value = 1,
            propertyData = repository.getPropertyData(),
            tVersion = userDevice.device.tVersion,
        )
    }
}
