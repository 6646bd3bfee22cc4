/*
 * Moves the PTZ lens to a shake-chosen position. A non-zero code runs the shared failure handler
 * and shows an error toast. Success registers a listener that refreshes the activity to that
 * position. The refresh keeps the current playback index, does not force playback, and scrolls the
 * preset list.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.tool.UtilToast

/**
 * 摇一摇 移动镜头
 */
internal class ShakeMoveToPosition(
    private val act: StreamAct,
    private val finalPosition: Int,
) {


    /**
     * 实际执行
     */
    suspend fun run() {
        val player = getLivePlayer(act)

        val encode = player.ptzToPosition(finalPosition).first

        // Checked again after the suspending call; a null binding skips both the failure handling
        // and the listener.
        act.bindingOf() ?: return

        if (encode != 0) {
            onPtzCommandFailed(act)

            UtilToast.show(act.getString(R.string.equipment_other_err))
            return
        }

        val finalPosition = this.finalPosition

        act.setSendDataListener {
            moveToPosition(act, finalPosition)
        }
    }

    companion object {

        /**
         * 刷新到指定位置
         */
        private fun moveToPosition(act: StreamAct, moveToPosition: Int) {
            act.invokeRefresh(
                moveToPosition,
                act.getCurrentPlaybackIndex(),
                null,
                forcePlayback = false,
                scrollPresetToPosition = true
            )
        }

    }


}
