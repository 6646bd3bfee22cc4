/*
 * Ordinal order matters: NONE is 0, WEP 1 and WPA 2.
 */
package libp.camera.player.type

/**
 * Wi-Fi 加密方式，配网二维码中以序号表示
 */
enum class EncTypeEnum {
    NONE,
    WEP,
    WPA
}
