/*
 * Sends zoom step -1. A non-zero code shows an error toast, while success hides the indicator on
 * both zoomBar and zoomBarLand.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.tool.UtilToast

/**
 * 缩小触摸时发送变焦指令(-1)
 */
internal class ZoomOutTouchStop(private val act: StreamAct) {

    /**
     * 1.发送指令
     * 2.失败则提示失败，成功则隐藏指示器
     */
    suspend fun run() {
        val player = getLivePlayer(act)

        val encode = player.setZoomStep(-1).first

        act.bindingOf() ?: return

        if (encode != 0) {
            UtilToast.show(act.getString(R.string.equipment_other_err))
        } else {
            // The non-null assertion relies on the null check just above, with no suspension in
            // between.
            val binding = act.bindingOf()!!

            binding.zoomBar.setIndicatorShow(false)
            binding.zoomBarLand.setIndicatorShow(false)
        }

    }

}
