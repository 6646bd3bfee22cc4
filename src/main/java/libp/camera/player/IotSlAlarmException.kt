package libp.camera.player

/**
 * `slAlarm` 设置失败。
 *
 * @param code SDK 错误码
 * @param msg 可读描述
 */
class IotSlAlarmException(
    val code: Int,
    msg: String,
) : Exception(msg)
