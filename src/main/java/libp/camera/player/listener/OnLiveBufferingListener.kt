/*
 * Callback reporting whether a given player is currently buffering.
 */
package libp.camera.player.listener

/**
 * 直播播放器缓冲回调接口
 */
interface OnLiveBufferingListener {

    fun onBuffering(isBuffering: Boolean, player: Int)
}
