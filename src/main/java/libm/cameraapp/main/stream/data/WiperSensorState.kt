package libm.cameraapp.main.stream.data

internal data class WiperSensorState(
    val sensorId: Int,
    val state: WiperState
)
