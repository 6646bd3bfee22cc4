/*
 * One preset entry: position, name, checked and default flags, plus an optional image and its load
 * status.
 */
package libm.cameraapp.main.stream.compose.ui

data class PresetUiItem(
    val pos: Int,
    val name: String,
    val isChecked: Boolean,
    val isDefault: Boolean,
    val imagePath: String? = null,
    val imageLoadState: PresetImageLoadState = PresetImageLoadState.IDLE
)
