/*
 * Waits one second, then calls play on the connection if one exists.
 */
package libm.cameraapp.main.device.vm

import kotlinx.coroutines.delay

private suspend fun DeviceInfoViewModel.wakeConnectionOnError() {
    delay(1000)
    connection?.play()
}
