/*
 * Per-sensor zoom data; caliTimeout is nullable and may be absent.
 */
package libm.cameraapp.main.stream.data

data class ZoomSensorInfo(
    val sensorId: Int,
    val result: Double,
    val version: Int,
    val caliTimeout: Int?
)
