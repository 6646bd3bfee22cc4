/*
 * After 100 ms, returns screen orientation to sensor control, but only when system auto-rotation
 * is enabled.
 */
package libm.cameraapp.main.stream.act

import android.content.pm.ActivityInfo

import kotlinx.coroutines.delay

import libp.camera.tool.UtilOther

/** 延迟 100ms 后恢复屏幕方向为传感器控制。 */
internal class OrientationResetTask(private val act: StreamAct) {
    suspend fun run() {
        delay(100)
        if (UtilOther.isRotationEnabled(act)) act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
