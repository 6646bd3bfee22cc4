/*
 * Player states; isPlayback covers SD and cloud playback, and isPlaying holds for every mode
 * except IDLE.
 */
package libm.cameraapp.main.stream.data

/**
 * 播放模式。
 */
enum class PlayerMode {
    IDLE,
    LIVE,
    SD_PLAYBACK,
    CLOUD_PLAYBACK;

    val isLive: Boolean
        get() = this == LIVE
    val isPlayback: Boolean
        get() = this == SD_PLAYBACK || this == CLOUD_PLAYBACK
    val isPlaying: Boolean
        get() = this != IDLE
}
