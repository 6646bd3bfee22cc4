/*
 * Holds one nullable string payload carried back from a send.
 */
package libp.camera.player.data

data class SendResponseData(
    var data: String?
)
