/*
 * Binds an index to a selection callback so a no-argument call always selects that index.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

private class SelectIndexAction(
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        selectIndex()
    }

    private fun selectIndex() {
        onSelect(index)
    }
}
