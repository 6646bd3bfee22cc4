/*
 * Wraps a lambda as a LiveData Observer and passes each changed value through unchanged.
 */
package libm.cameraapp.main.stream.act

import androidx.lifecycle.Observer

private class ObserverAdapter(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}
