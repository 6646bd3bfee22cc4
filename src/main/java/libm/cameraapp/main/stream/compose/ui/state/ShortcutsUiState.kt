/*
 * Wraps the shortcut item list, which defaults to empty rather than null.
 */
package libm.cameraapp.main.stream.compose.ui.state

data class ShortcutsUiState(
    val items: List<ShortcutItemUi> = emptyList(),
)
