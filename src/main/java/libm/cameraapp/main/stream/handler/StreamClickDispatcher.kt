/*
 * Maps view ids to click actions and runs the action registered for a clicked id.
 */
package libm.cameraapp.main.stream.handler

class StreamClickDispatcher {

    private val viewActions = mutableMapOf<Int, () -> Unit>()

    /**
     * A later registration for the same id replaces the earlier one. Returns this so calls can be
     * chained.
     */
    fun registerClickAction(viewIds: IntArray, action: () -> Unit): StreamClickDispatcher {
        viewIds.forEach { id ->
            viewActions[id] = action
        }
        return this
    }

    /**
     * Returns false, and runs nothing, when no action is registered for the id.
     */
    fun dispatchClick(viewId: Int): Boolean {
        val action = viewActions[viewId] ?: return false
        action()
        return true
    }

}
