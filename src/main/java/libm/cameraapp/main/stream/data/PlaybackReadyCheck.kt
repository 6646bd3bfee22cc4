package libm.cameraapp.main.stream.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import libp.camera.player.NPlayer

// Polls the player every 200 ms until it is ready or the scope is no longer active.
internal suspend fun CoroutineScope.awaitPlayerReady(player: NPlayer): Boolean {
    // Returns false only when the scope is cancelled; there is no timeout of its own, so callers
    // bound it.
    while (isActive) {
        if (player.isConnected()) return true
        delay(200)
    }
    return false
}
