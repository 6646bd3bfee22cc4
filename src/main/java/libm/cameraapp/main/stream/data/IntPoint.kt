package libm.cameraapp.main.stream.data

/**
 * A point in the device's pixel grid, as reported by splice tracking.
 */
data class IntPoint(val x: Int, val y: Int)
