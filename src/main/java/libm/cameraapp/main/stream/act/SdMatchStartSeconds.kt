/*
 * Gives a playback record's startTime divided by 1000, truncating, so 1999 gives 1.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PlayBackData

internal object SdMatchStartSeconds : (PlayBackData) -> Long {
    override fun invoke(it: PlayBackData): Long = it.startTime / 1000L
}
