/*
 * Returns a playback record's start time divided by 1000, truncating toward zero, as seconds.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PlayBackData

private object MatchedIndexStartSeconds : (PlayBackData) -> Long {
    override fun invoke(playback: PlayBackData): Long = playback.startTime / 1000
}
