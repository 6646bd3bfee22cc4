/*
 * Wiper states: UNSUPPORTED alongside running and idle.
 */
package libm.cameraapp.main.stream.data

enum class WiperState {
    UNSUPPORTED, RUNNING, IDLE
}
