/*
 * Playback query outcome: typed data on success, or an error code and message.
 */
package libm.cameraapp.main.stream.data

sealed class NPlayerPlaybackResult<out T> {
    data class Success<out T>(
        val data: T,
    ) : NPlayerPlaybackResult<T>()

    data class Failure<out T>(
        val code: Int,
        val msg: String,
    ) : NPlayerPlaybackResult<T>()
}
