/*
 * Zoom sensor status for the trinocular view, defaulting to -1, false and null.
 */
package libm.cameraapp.main.stream.compose.ui

data class TrinocularZoomSensorState(
    val version: Int = -1,
    val rulerPos: Int = -1,
    val indicatorVisible: Boolean = false,
    val calibrationTimeoutSeconds: Int? = null
)
