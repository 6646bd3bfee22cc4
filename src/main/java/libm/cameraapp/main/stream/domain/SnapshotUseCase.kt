/*
 * Wraps the player's callback-based live and playback snapshot requests as suspend functions that
 * return a result code and file path, plus launch-based variants for callers outside coroutines.
 * Each request reads the player from the host activity, passes it a listener supplied by
 * awaitActionResultPair, and returns the pair that helper yields.
 */
package libm.cameraapp.main.stream.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.awaitActionResultPair
import libm.cameraapp.main.stream.vm.StreamViewModel
import libp.camera.player.NPlayer
import libp.camera.player.listener.OnResult2Listener

class SnapshotUseCase(
    private val hostActivity: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope,
) {
    /**
     * A getter, not a stored field, so each snapshot goes to whatever player the activity returns
     * at call time.
     */
    private val player: NPlayer
        get() = hostActivity.getPlayer()

    private fun requestLiveSnapshot(
        filePath: String,
        listener: OnResult2Listener,
    ) {
        player.liveSnapshot(filePath, listener)
    }

    private fun requestPlaybackSnapshot(
        filePath: String,
        listener: OnResult2Listener,
    ) {
        player.playbackSnapshot(filePath, listener)
    }

    suspend fun captureLiveSnapshot(filePath: String): Pair<Int, String> {
        return awaitActionResultPair { listener ->
            requestLiveSnapshot(filePath, listener)
        }
    }

    // Runs the snapshot in the given scope and reports the result code and path.
    fun captureLiveSnapshotAsync(
        filePath: String,
        onDone: ((Int, String) -> Unit)? = null,
    ) {
        scope.launch {
            // onDone receives this pair in the scope's context; when onDone is null, the result is
            // dropped.
            val (code, path) = captureLiveSnapshot(filePath)
            onDone?.invoke(code, path)
        }
    }

    suspend fun capturePlaybackSnapshot(filePath: String): Pair<Int, String> {
        return awaitActionResultPair { listener ->
            requestPlaybackSnapshot(filePath, listener)
        }
    }

    fun capturePlaybackSnapshotAsync(
        filePath: String,
        onDone: ((Int, String) -> Unit)? = null,
    ) {
        // Works like the live variant but calls capturePlaybackSnapshot instead.
        scope.launch {
            val (code, path) = capturePlaybackSnapshot(filePath)
            onDone?.invoke(code, path)
        }
    }
}
