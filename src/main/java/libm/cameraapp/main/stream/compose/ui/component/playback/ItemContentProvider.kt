/*
 * Builds content for an index by passing the index and the item at that index to the content
 * function; an out-of-range index throws.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

private class ItemContentProvider(
    private val content: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return itemContent(index)
    }

    private fun itemContent(i: Int): Any {
        return content(i, items[i])
    }
}
