package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.awaitPlaybackZoomHold(
    onDown: () -> Unit,
    onUp: () -> Unit,
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    // Set before onDown so the callback already sees the pressed state.
    pressed.value = true
    onDown()
    try {
        tryAwaitRelease()
    } finally {
        // Cleared before onUp, once the wait for release returns or the press is cancelled.
        pressed.value = false
        onUp()
    }
}
