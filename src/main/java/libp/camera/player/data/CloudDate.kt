package libp.camera.player.data

/**
 * 有云存录像的日期，time 为当天 0 点的时间戳（秒）
 */
data class CloudDate(var time: Long = 0)
