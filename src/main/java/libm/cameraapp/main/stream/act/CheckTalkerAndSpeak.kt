/*
 * Asks for the current talker count and starts talking only when the count is zero or less. A null
 * count shows an error toast, and a count of one or more shows another message. A start result of
 * 0 turns both speak icons on; any other result shows the error toast.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.tool.UtilToast

/**
 * 检测呼叫人数
 */
internal suspend fun SplicingAct.checkTalkerAndSpeak() {
    getTalkUseCase().getTalkerNumber2()
        .also {
            // Stops if the view binding was released while the suspend call was pending.
            if (bOrNull == null) return
            if (it == null) {
                UtilToast.showToast(getString(R.string.equipment_other_err))
            } else if (it >= 1) {
                UtilToast.showToast(getString(R.string.equipment_other_intercom))
            } else {
                getTalkUseCase().startTalkAsync {
                    if (bOrNull == null) return@startTalkAsync
                    if (it == 0) {
                        b.liveFullSpeak.setImageResource(R.mipmap.mip_stream_full_speak_on)
                        b.liveSpeak.setImageResource(R.mipmap.mip_stream_speak_on)
                    } else {
                        UtilToast.showToast(getString(R.string.equipment_other_err))
                    }
                }
            }
        }
}
