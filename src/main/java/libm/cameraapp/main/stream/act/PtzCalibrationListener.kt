/*
 * Reacts to PTZ calibration layout events by updating the confirm and save buttons and by sending
 * calibration commands to the camera. The checked-state callbacks switch button labels and colors.
 * A calibration request maps a grid position to fixed coordinates, notifies the activity first,
 * and then sends a JSON command in the lifecycle scope. A nonzero reply is reported with a toast
 * and onPtzCalibrationFailed.
 */
package libm.cameraapp.main.stream.act

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.MasterActStreamBinding
import libp.camera.player.ui.PtzCalibrationLayout
import libp.camera.tool.UtilToast
import java.util.Locale

/** PTZ 校准交互监听器。 */
internal class PtzCalibrationListener(private val act: StreamAct) : PtzCalibrationLayout.OnPtzCalibrationListener {

    /**
     * Column x values, picked by position % 3.
     */
    private val xPositions = intArrayOf(428, 1280, 2132)
    /**
     * Row y values, picked by position / 3, so position must be 0–8.
     */
    private val yPositions = intArrayOf(400, 760, 1120)

    /**
     * Switches the confirm button between its reset and confirm label and color as the current
     * point's state changes.
     */
    override fun onCurrentChecked(isComfirm: Boolean) {
        (StreamAct.bindingOf(act) as MasterActStreamBinding).ptzCalibrationConfirm.setText(if (isComfirm) R.string.ptz_calibration_reset else R.string.ptz_calibration_comfirm)
        (StreamAct.bindingOf(act) as MasterActStreamBinding).ptzCalibrationConfirm.setBackgroundColor(ResourcesCompat.getColor(act.resources, if (isComfirm) R.color.ffffd000 else R.color.ffffa000, null))
    }

    /**
     * Save is enabled only when isFinish is true; the confirm button is forced to its reset state
     * only in that case.
     */
    override fun onAllChecked(isFinish: Boolean) {
        if (isFinish) {
            (StreamAct.bindingOf(act) as MasterActStreamBinding).ptzCalibrationConfirm.setText(R.string.ptz_calibration_reset)
            (StreamAct.bindingOf(act) as MasterActStreamBinding).ptzCalibrationConfirm.setBackgroundColor(ResourcesCompat.getColor(act.resources, R.color.ffffd000, null))
        }
        (StreamAct.bindingOf(act) as MasterActStreamBinding).ptzCalibrationSave.isEnabled = isFinish
        (StreamAct.bindingOf(act) as MasterActStreamBinding).ptzCalibrationSave.setBackgroundColor(ResourcesCompat.getColor(act.resources, if (isFinish) R.color.colorPrimaryDark else R.color.color9D, null))
    }

    override fun onCalibrationRequested(px: Int, py: Int, position: Int) {
        // Example: position 5 gives column 2 (x 2132) and row 1 (y 760); positions outside 0–8
        // throw here.
        val x = xPositions[position % 3]
        val y = yPositions[position / 3]

        act.beforePtzCalibrationSet()
        // Locale.ENGLISH keeps the %d numbers in ASCII digits whatever the device locale is.
        val json = String.format(Locale.ENGLISH, "{\"data\":{\"ptz_cali\":\"set\",\"px\":%d,\"py\":%d,\"pos\": %d}}", x, y, position)

        act.lifecycleScope.launch {
            val r = StreamAct.getLivePlayer(act).sendJsonAndAwait(json)
            val status = r.first
            // The activity may have closed while awaiting the reply, so UI work is skipped then.
            if (StreamAct.bindingOf(act) == null) return@launch
            if (status != 0) {
                UtilToast.show(act.getString(R.string.equipment_other_err))
                act.onPtzCalibrationFailed()
            }
        }
    }
}
