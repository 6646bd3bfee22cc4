/*
 * Lets a caller branch with when on the two outcomes instead of checking codes on a nullable
 * result.
 */
package libm.cameraapp.main.stream.util

import libp.camera.player.data.PropertyData

/**
 * Result of a property read: the device's properties, or the SDK's error code and message.
 */
sealed class PropertyResult {
    data class Success(val data: PropertyData) : PropertyResult()

    data class Failure(val code: Int, val msg: String) : PropertyResult()
}
