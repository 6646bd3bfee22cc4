/*
 * Forwards scroll gestures from a ViewLinkageImage to the activity's gesture binder, while taps
 * and flings are ignored.
 */
package libm.cameraapp.main.stream.act

import android.view.MotionEvent

import libp.camera.ui.ViewLinkageImage

class GestureTouchListener(private val act: StreamAct) : ViewLinkageImage.TouchEventListener {
    override fun onSingleTapConfirmed(e: MotionEvent) {
    }

    override fun consumeTouch(): Boolean = false

    override fun onScroll(distanceX: Float, distanceY: Float) {
        // While gestureBinder is null, the scroll is dropped.
        act.gestureBinder?.scrollBy(distanceX, distanceY, true)
    }

    override fun onFling(velocityX: Float, velocityY: Float) {
    }
}
