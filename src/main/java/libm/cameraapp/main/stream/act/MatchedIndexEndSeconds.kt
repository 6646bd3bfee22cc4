/*
 * Returns a playback record's end time divided by 1000, truncated, as seconds.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PlayBackData

private object MatchedIndexEndSeconds : (PlayBackData) -> Long {
    override fun invoke(playback: PlayBackData): Long = playback.endTime / 1000
}
