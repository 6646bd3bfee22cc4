/*
 * Holds the outcome of a property read: the PropertyData on success, or an error code and message
 * on failure.
 */
package libp.camera.player

import libp.camera.player.data.PropertyData

sealed class ReadPropertyResult {

    data class Success(val data: PropertyData) : ReadPropertyResult()

    data class Failure(
        val code: Int,
        val msg: String
    ) : ReadPropertyResult()
}
