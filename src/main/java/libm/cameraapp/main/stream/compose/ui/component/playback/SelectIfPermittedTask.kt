/*
 * Holds an index and two flags, and on each call passes the index to onSelect unless restricted is
 * set and permitted is not.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

private class SelectIfPermittedTask(
    private val restricted: Boolean,
    private val permitted: Boolean,
    private val onSelect: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        selectIfPermitted()
    }

    private fun selectIfPermitted() {
        // For example, restricted false with permitted false still selects.
        if (!restricted || permitted) {
            onSelect(index)
        }
    }
}
