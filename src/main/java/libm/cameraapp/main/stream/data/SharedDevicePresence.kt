/*
 * Three outcomes for a presence check: UNKNOWN sits beside present and absent.
 */
package libm.cameraapp.main.stream.data

enum class SharedDevicePresence {
    PRESENT,
    ABSENT,
    UNKNOWN
}
