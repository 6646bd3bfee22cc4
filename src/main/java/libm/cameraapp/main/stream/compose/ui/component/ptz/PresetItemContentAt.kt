package libm.cameraapp.main.stream.compose.ui.component.ptz

import libm.cameraapp.main.stream.compose.ui.PresetUiItem

private class PresetItemContentAt(
    private val items: List<PresetUiItem>,
) {
    /**
     * Throws for an index out of range, just like the key lookup does.
     */
    fun itemContentTypeAt(index: Int): Any? {
        // The item is read only for the index check; presets have no content type.
        items[index]
        return null
    }
}
