package libp.camera.player.listener

/**
 * Status, viewer count and error callbacks default player to 1 when the caller omits it; onData
 * carries no player.
 */
interface OnLiveStatusListener {

    /**
     * @param status 状态
     * @param player 播放器类型
     */
    fun onStatus(status: Int, player: Int = 1)

    /**
     * @param number 人数
     * @param player 播放器类型
     */
    fun onViewerNumber(number: Int, player: Int = 1)

    /**
     * @param data 数据
     */
    fun onData(data: String)

    /**
     * @param error 错误码
     * @param player 播放器类型
     */
    fun onError(error: Int, player: Int = 1)
}
