/*
 * Renders one preset card in a lazy list and turns each card event into a Stream2Intent passed to
 * onIntent. The enabled flag and the shared title go to every card unchanged.
 */
package libm.cameraapp.main.stream.compose.ui.component.ptz

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import coil.ImageLoader
import libm.cameraapp.main.stream.compose.ui.PresetUiItem
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

private class PresetItemContent(
    private val items: List<PresetUiItem>,
    private val title: String,
    private val imageLoader: ImageLoader,
    private val onIntent: (Stream2Intent) -> Unit,
    private val enabled: Boolean,
) {
    @Composable
    fun composeItem(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A change in image load state is reported by the preset's pos, while click, edit and
        // delete are reported by list index.
        showPresetCard(
            item = item,
            title = title,
            imageLoader = imageLoader,
            enabled = enabled,
            onImageLoadState = { state -> onIntent(Stream2Intent.PresetImageLoadChanged(item.pos, state)) },
            onClick = { onIntent(Stream2Intent.PresetItemClick(index)) },
            onEdit = { onIntent(Stream2Intent.PresetEditClick(index)) },
            onDelete = { onIntent(Stream2Intent.PresetDeleteClick(index)) },
        )
    }
}
