/*
 * Models status events from live streams and playback as a sealed hierarchy, so a `when` over them
 * can be exhaustive. The live variants, whose names start with On, carry a non-null session id.
 * The Playback variants carry none. Every variant except OnUserData also carries a player Int.
 */
package libm.cameraapp.main.stream.data

/**
 * 直播状态变更事件
 */
sealed class LiveStatusEvent {

    /**
     * Defaults to null and is never set here. Only the five On variants override it, each with a
     * non-null String. The four Playback variants inherit null, so a null value means the event
     * came from playback.
     */
    open val sessionTid: String? = null

    /**
     * 直播状态
     * @property status 当前播放状态
     */
    data class OnStatus(
        val status: Int,
        val player: Int,
        override val sessionTid: String,
    ) : LiveStatusEvent()

    /**
     * 播放缓冲
     * @property isBuffering 是否正在缓冲数据
     */
    data class OnBuffering(
        val isBuffering: Boolean,
        val player: Int,
        override val sessionTid: String,
    ) : LiveStatusEvent()

    /**
     * 播放错误
     * @property error 错误码
     */
    data class OnError(
        val error: Int,
        val player: Int,
        override val sessionTid: String,
    ) : LiveStatusEvent()

    /**
     * 设备状态, 用户数据
     * @property data 用户数据
     */
    data class OnUserData(
        val data: String,
        override val sessionTid: String,
    ) : LiveStatusEvent()

    /**
     * 观看用户数
     * @property number 观众数量
     */
    data class OnViewerNumber(
        val number: Int,
        val player: Int,
        override val sessionTid: String,
    ) : LiveStatusEvent()

    /**
     * 回放直播异常
     */
    data class PlaybackError(
        val error: Int,
        val player: Int,
    ) : LiveStatusEvent()

    /**
     * 回放直播结束
     */
    data class PlaybackFinished(
        val time: Long,
        val player: Int,
    ) : LiveStatusEvent()

    /**
     * 回放直播状态
     */
    data class PlaybackStatus(
        val status: Int,
        val player: Int,
    ) : LiveStatusEvent()

    /**
     * 回放直播进度
     */
    data class PlaybackTime(
        val time: Long,
        val player: Int,
    ) : LiveStatusEvent()
}
