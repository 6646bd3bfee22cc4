/*
 * Waits the given milliseconds, then reapplies data only if the activity's binding still exists.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

private suspend fun resumeLiveAfterDelay(act: StreamAct, delayMillis: Int) {
    delay(delayMillis.toLong())
    if (act.bindingOf == null) return
    act.applyDate("onResumeLive")
}
