/*
 * Returns the lazy-list key for an index by passing both the index and its preset to the supplied
 * key function.
 */
package libm.cameraapp.main.stream.compose.ui.component.ptz

import libm.cameraapp.main.stream.compose.ui.PresetUiItem

private class PresetItemKeyAt(
    private val key: (Int, PresetUiItem) -> Any,
    private val items: List<PresetUiItem>,
) {
    fun itemKeyAt(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
