/*
 * Runs an action on every single tap, ignoring where the tap landed.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TapGestureHandler(
    private val action: () -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures suspends inside the pointer input block and keeps handling taps until
        // that block is cancelled.
        detectTapGestures(
            onTap = { onTap(action, it) }
        )
    }

    private fun onTap(action: () -> Unit, @Suppress("UNUSED_PARAMETER") offset: Offset) {
        action()
    }
}
