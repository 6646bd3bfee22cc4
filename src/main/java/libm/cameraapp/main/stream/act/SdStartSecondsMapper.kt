/*
 * Gives a playback record's startTime divided by 1000, truncating, so 2500 gives 2.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PlayBackData

internal object SdStartSecondsMapper : (PlayBackData) -> Long {
    override fun invoke(it: PlayBackData): Long = it.startTime / 1000L
}
