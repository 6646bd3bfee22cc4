/*
 * Starts two-way talk after querying how many talkers are active. A null count shows an error
 * toast, and one or more talkers shows the intercom-busy toast. Otherwise talk starts
 * asynchronously and both speak icons switch to their on image.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.databinding.MasterActStreamBinding

import libp.camera.tool.UtilToast

internal class LiveSpeakStartTask(
    private val act: StreamAct
) {
    suspend fun run() {
        val startData = act.getTalkUseCase().getTalkerNumber2()
        if (act.bindingOf() == null) return
        if (startData == null) {
            UtilToast.show(act.getString(libm.cameraapp.main.R.string.equipment_other_err))
            return
        }
        // Any count of 1 or more blocks starting, so only 0 proceeds.
        if (startData >= 1) {
            UtilToast.show(act.getString(libm.cameraapp.main.R.string.equipment_other_intercom))
            return
        }
        act.getTalkUseCase().startTalkAsync { code ->
            if (act.bindingOf() == null) return@startTalkAsync
            // The binding is checked again inside the callback before views are touched, and only
            // code 0 counts as success.
            if (code == 0) {
                (act.bindingOf() as MasterActStreamBinding).ivFullSpeak.setImageResource(libm.cameraapp.main.R.mipmap.mip_stream_full_speak_on)
                (act.bindingOf() as MasterActStreamBinding).ivSpeak.setImageResource(libm.cameraapp.main.R.mipmap.mip_stream_speak_on)
            } else {
                UtilToast.show(act.getString(libm.cameraapp.main.R.string.equipment_other_err))
            }
        }
    }
}
