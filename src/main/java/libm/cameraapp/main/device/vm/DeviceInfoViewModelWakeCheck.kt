/*
 * Requests an OTA upgrade for the current device, first pausing one second when its tVersion is 2.
 */
package libm.cameraapp.main.device.vm

import kotlinx.coroutines.delay

internal suspend fun DeviceInfoViewModel.checkWakeConnection() {
    val userDevice = this.userDevice!!
    val companyDevice = userDevice.device
    if (companyDevice.tVersion == 2) {
        delay(1000)
    }
    requestOtaUpgrade()
}
