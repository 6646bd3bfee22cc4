/*
 * Sends zoom step 0 to the live player and shows an error toast for any non-zero code, if the
 * binding still exists.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.tool.UtilToast

/**
 * 发送变焦指令(0)，失败时提示
 */
internal class ZoomInTouchReset(private val act: StreamAct) {

    suspend fun run() {

        val player = getLivePlayer(act)


        val encode = player.setZoomStep(0).first

        act.bindingOf() ?: return


        if (encode != 0)
            UtilToast.show(act.getString(R.string.equipment_other_err))


    }

}
