/*
 * Collects the player's preview views for a multi-channel snapshot: iotPreView2 always, and
 * iotPreView3 only when it is not null.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.view.TextureView
import libp.camera.player.NPlayer

internal fun takeStreamMultiChannelSnapshot(
    nPlayer: NPlayer,
): List<TextureView> {
    return buildList {
        add(nPlayer.iotPreView2)
        nPlayer.iotPreView3?.let(::add)
    }
}
