/*
 * Builds a model listener that drops null updates and updates for other devices, then passes each
 * remaining property update to separate callbacks.
 */
package libm.cameraapp.main.stream.handler

import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnModelListener

object StreamModelListenerFactory {

    fun createListener(
        isRelevantDevice: (PropertyData) -> Boolean,
        onSdState: (Long) -> Unit,
        onOnline: (Any?) -> Unit,
        onHostState: (Int) -> Unit,
        onQuickSettings: (PropertyData) -> Unit,
        onAllSettings: (PropertyData) -> Unit
    ): OnModelListener {
        return OnModelListener { data ->
            if (data != null && isRelevantDevice(data)) {
                // Every callback fires only when sdState is present, in this order: SD state, the
                // online value (which may be null), host state if present, then the quick settings
                // and all settings with the same data.
                data.sdState?.let { sdState ->
                    onSdState(sdState)
                    onOnline(data.online)
                    data.hostState?.let { onHostState(it) }
                    onQuickSettings(data)
                    onAllSettings(data)
                }
            }
        }
    }

}
