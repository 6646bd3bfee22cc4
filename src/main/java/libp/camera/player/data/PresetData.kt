/*
 * Plain mutable holder; toString prints both fields, with a null name shown as null.
 */
package libp.camera.player.data

/**
 * 云台预置位：pos 为 1-9 的序号，name 为名称
 */
class PresetData {
    var name: String? = null
    var pos: Int = 0

    override fun toString(): String = "PresetData(name=$name, pos=$pos)"
}
