/*
 * Sends the dragged zoom position to the device. On failure, both zoom bars roll back to
 * finalPrePos and an error toast is shown.
 */
package libm.cameraapp.main.stream.act

import kotlin.jvm.internal.Ref

import libm.cameraapp.main.R

import libp.camera.tool.UtilToast

/** 缩放拖动抬起后下发 zoom，失败时回滚 UI + Toast。 */
internal class ZoomMoveUpTask(
    private val act: StreamAct,
    private val pos: Ref.IntRef,
    private val finalPrePos: Int,
) {
    suspend fun run() {
        // pos is a shared mutable ref, so the value it holds at this call is the one sent. Only
        // the status code is used.
        val status = act.livePlayerController().setZoom(pos.element).first
        if (act.mBinding == null) return
        // Any nonzero status counts as failure.
        if (status != 0) {
            act.mBinding!!.zoomBar.setPosition(finalPrePos, false)
            act.mBinding!!.zoomBarLand.setPosition(finalPrePos, false)
            UtilToast.show(act.getString(R.string.equipment_other_err))
        }
    }
}
