/*
 * Declares a singleton object that has no members.
 */
package libm.cameraapp.main.stream.domain

object DevicePropertyProtocol {
}
