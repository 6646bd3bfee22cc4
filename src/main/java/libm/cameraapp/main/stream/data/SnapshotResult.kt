/*
 * Saves a live or a playback snapshot to the given file path, chosen by isLive, and suspends until
 * the player callback returns a code and an optional message.
 */
package libm.cameraapp.main.stream.data

import libm.cameraapp.main.stream.util.awaitActionResultPair

import libp.camera.player.NPlayer

internal suspend fun snapshotResult(
    isLive: Boolean,
    player: NPlayer,
    file: String,
): Pair<Int, String?> {
    return if (isLive) {
        awaitActionResultPair { callback ->
            player.takeLiveSnapshot(file, callback)
        }
    } else {
        awaitActionResultPair { callback ->
            player.takePlaybackSnapshot(file, callback)
        }
    }
}
