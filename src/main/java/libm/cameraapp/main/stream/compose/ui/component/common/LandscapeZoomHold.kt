/*
 * Handles one press-and-hold: sets pressed and calls onDown, suspends in tryAwaitRelease until the
 * press ends, then clears pressed and calls onUp.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal suspend fun PressGestureScope.awaitLandscapeZoomHold(
    onDown: () -> Unit,
    onUp: () -> Unit,
    pressed: MutableState<Boolean>,
    offset: Offset
) {
    pressed.value = true
    onDown()
    try {
        tryAwaitRelease()
    } finally {
        // Reset the pressed state even when the gesture is cancelled.
        pressed.value = false
        onUp()
    }
}
