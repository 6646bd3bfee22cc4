/*
 * Defers selecting a fixed index until called, then selects only when not restricted or when
 * permitted.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

private class SelectIfPermittedAction(
    private val restricted: Boolean,
    private val permitted: Boolean,
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        selectIfPermitted()
    }

    private fun selectIfPermitted() {
        // Of the four flag pairs, only restricted true with permitted false skips onSelect.
        if (!restricted || permitted) {
            onSelect(index)
        }
    }
}
