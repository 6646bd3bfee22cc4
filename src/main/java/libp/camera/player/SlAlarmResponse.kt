/*
 * Pairs a ret string with the raw JSON it came from; the class is private to this file.
 */
package libp.camera.player

private data class SlAlarmResponse(
    val ret: String,
    val rawJson: String
) {
    private companion object
}
