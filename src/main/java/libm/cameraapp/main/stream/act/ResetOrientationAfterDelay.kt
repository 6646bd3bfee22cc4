/*
 * After 100 ms, returns the activity to sensor-driven orientation, but only when the system
 * auto-rotate setting is on.
 */
package libm.cameraapp.main.stream.act

import android.content.pm.ActivityInfo
import kotlinx.coroutines.delay
import libp.camera.tool.UtilOther

/**
 * 恢复方向重置
 */
internal suspend fun SplicingAct.resetOrientationAfterDelay() {
    delay(100)
    if (UtilOther.isAutoRotateEnabled(this)) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
