package libp.camera.player.data

/**
 * SD卡信息数据类
 *
 * @property sdState SD卡状态
 * @property sdTotal SD卡总容量
 * @property sdRemain SD卡剩余容量
 */
data class SdCardData(
    var sdState: Long? = null, // SD卡状态
    var sdTotal: Long? = null, // SD卡总容量
    var sdRemain: Long? = null // SD卡剩余容量
)
