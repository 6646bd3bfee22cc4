/*
 * Codes are explicit, so reordering the entries leaves the values sent unchanged.
 */
package libp.camera.player.type

/**
 * 设备语言，language 为发给设备的语言码（与序号相同）
 */
enum class LanguageEnum(val language: Int) {
    English(0),
    Chinese(1),
    Japanese(2)
}
