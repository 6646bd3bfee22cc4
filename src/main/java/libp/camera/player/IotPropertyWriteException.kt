package libp.camera.player

/**
 * IoT 属性写入失败。
 *
 * @param code SDK 错误码
 * @param msg 可读描述
 */
class IotPropertyWriteException(
    val code: Int,
    msg: String,
) : Exception(msg)
