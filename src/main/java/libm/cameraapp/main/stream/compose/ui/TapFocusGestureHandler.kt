/*
 * Detects single taps and maps the tap's vertical position to one of three lens slots, each
 * lensWidth tall. It reports the slot through the optional callback, then calls onEmptyTap on
 * every tap, whether or not a slot callback was given.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

private class TapFocusGestureHandler(
    private val lensWidth: Dp,
    private val onLensIndex: ((Int) -> Unit)?,
    private val onEmptyTap: () -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { offset ->
                handleTapFocus(this, lensWidth, onLensIndex, onEmptyTap, offset)
            }
        )
    }

    private fun handleTapFocus(
        scope: PointerInputScope,
        lensWidth: Dp,
        onLensIndex: ((Int) -> Unit)?,
        onEmptyTap: () -> Unit,
        offset: Offset
    ) {
        // Rounds lensWidth to pixels, with a minimum of 1 so the division below is never by zero.
        val lensWidthPx = with(scope) { lensWidth.roundToPx() }.coerceAtLeast(1)
        // Example: lensWidth 300 px and y 650 give slot 2, and any y beyond the third slot is
        // clamped to 2.
        val lensIndex = (offset.y.toInt() / lensWidthPx).coerceIn(0, 2)
        onLensIndex?.invoke(lensIndex)
        onEmptyTap()
    }
}
