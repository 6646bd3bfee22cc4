/*
 * Waits 100 ms, then clears the time ruler's moving flag, unless the binding is null by then.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

/**
 * 在时间修改后，取消移动中的标记
 */
internal class TimeChangedMovingReset(private val act: StreamAct) {

    /**
     * 改变movingFlag
     */
    suspend fun run() {
        delay(100L)

        val binding = act.bindingOf() ?: return

        binding.timeRuler.setMoving(false)
    }

}
