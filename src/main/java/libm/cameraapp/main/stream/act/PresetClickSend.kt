/*
 * Sends a goto-preset command for the tapped preset. If the result code is zero, it notifies the
 * activity that the preset moved. It then registers a send-data listener that marks the item at
 * position as the checked preset.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.player.data.PresetData
import libp.camera.tool.UtilToast

/**
 * 点击点位时，发送指令，并刷新视图
 */
internal class PresetClickSend(
    private val act: StreamAct,
    private val presetData: PresetData,
    private val position: Int,
) {


    /**
     * 实际执行
     */
    suspend fun run() {
        val player = getLivePlayer(act)

        val pos = presetData.pos

        val encode = player.gotoPreset(pos).first

        // The command call suspends, so the binding is checked again; if it is null, the run ends
        // with no toast and no state change.
        act.bindingOf() ?: return


        if (encode != 0) {
            UtilToast.show(act.getString(R.string.equipment_other_err))
            return
        }


        act.onPresetMoved()


        // The checked state is applied only when this registered listener is invoked, not right
        // after the command succeeds.
        act.setSendDataListener {
            updatePresetChecked(act, position)
        }
    }

    companion object {

        /**
         * 设置被选中
         */
        private fun updatePresetChecked(act:StreamAct, position: Int) {
            act.bindingOf() ?: return

            val size = getAdapterList(act).size

            for(i in 0 until size){
                // Every item's flag is rewritten, so at most one item stays checked; none is
                // checked if position is outside the list.
                getAdapterList(act)[i].isChecked = position == i
            }

            act.getPresetAdapter().notifyItemRangeChanged(0, act.getPresetAdapter().data.size)
        }
    }

}
