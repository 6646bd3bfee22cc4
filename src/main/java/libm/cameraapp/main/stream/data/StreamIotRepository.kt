/*
 * Sends a string payload to a tid and awaits a nullable IotResponse.
 */
package libm.cameraapp.main.stream.data

import libm.cameraapp.main.stream.util.IotResponse

interface StreamIotRepository {

    suspend fun sendDataToDeviceWithResponse(tid: String, data: String): IotResponse?
}
