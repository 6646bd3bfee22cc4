package libm.cameraapp.main.stream.compose.ui.component.playback

private class ItemKeyProvider(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return itemKey(index)
    }

    private fun itemKey(i: Int): Any? {
        // Reads the item only for the list's bounds check; no value is produced.
        items[i]
        // Returning null makes no key available for the item.
        return null
    }
}
