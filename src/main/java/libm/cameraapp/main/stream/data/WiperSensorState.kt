/*
 * Pairs a sensor id with that sensor's wiper state.
 */
package libm.cameraapp.main.stream.data

data class WiperSensorState(
    val sensorId: Int,
    val state: WiperState
)
