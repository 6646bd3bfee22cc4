/*
 * Applies the same division of the start time by 1000, truncated, giving seconds.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PlayBackData

private object PlaybackStartSeconds : (PlayBackData) -> Long {
    override fun invoke(playback: PlayBackData): Long = playback.startTime / 1000
}
