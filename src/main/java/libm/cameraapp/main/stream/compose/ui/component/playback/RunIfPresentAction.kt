/*
 * Wraps an optional action as a callback that runs it when present and otherwise does nothing.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

private class RunIfPresentAction(
    private val action: (() -> Unit)?
) : () -> Unit {
    override fun invoke() {
        runIfPresent()
    }

    private fun runIfPresent() {
        action?.invoke()
    }
}
