/*
 * Forwards multi-touch pinch and pan gestures to a callback together with the current viewport
 * size in pixels, so the receiver can scale and offset content relative to that area.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class TransformGestureHandler(
    private val callback: (scaleDelta: Float, panX: Float, panY: Float, viewportWidth: Int, viewportHeight: Int) -> Unit
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Centroid and rotation are dropped, and zoom is the per-event scale factor, so 1 means no
        // change.
        detectTransformGestures { _, pan, zoom, _ ->
            onTransform(callback, this, pan, zoom)
        }
    }

    private fun onTransform(
        callback: (scaleDelta: Float, panX: Float, panY: Float, viewportWidth: Int, viewportHeight: Int) -> Unit,
        scope: PointerInputScope,
        pan: Offset,
        zoom: Float
    ) {
        // Size is read on each event, so a resized viewport is reported from the next gesture step
        // on.
        callback(zoom, pan.x, pan.y, scope.size.width, scope.size.height)
    }
}
