/*
 * Returns one width-height pair per texture view for stitching, taken from iotPlayer2 and, for a
 * second view, from iotPlayer3. Returns null unless the first player is playing with a positive
 * size.
 */
package libm.cameraapp.main.stream.compose.presentation

import libp.camera.player.NPlayer

internal suspend fun channelVideoSizesForStitch(
    nPlayer: NPlayer,
    textureViewCount: Int,
): ArrayList<Pair<Int, Int>>? {
    val player1 = nPlayer.iotPlayer2 ?: return null
    if (!player1.isPlaying) return null
    val width1 = player1.videoWidth
    val height1 = player1.videoHeight
    if (width1 <= 0 || height1 <= 0) return null
    // Only one or two pairs are ever added. Count 1 or 2 matches and returns the list; count 0 or
    // above 2 fails takeIf and gives null.
    return ArrayList<Pair<Int, Int>>(textureViewCount).also { list ->
        list.add(width1 to height1)
        if (textureViewCount > 1) {
            val player2 = nPlayer.iotPlayer3
            if (player2 != null &&
                player2.isPlaying &&
                player2.videoWidth > 0 &&
                player2.videoHeight > 0
            ) {
                list.add(player2.videoWidth to player2.videoHeight)
            } else {
                // Fall back to the first channel's size when the second one is not ready.
                list.add(width1 to height1)
            }
        }
    }.takeIf { it.size == textureViewCount }
}
