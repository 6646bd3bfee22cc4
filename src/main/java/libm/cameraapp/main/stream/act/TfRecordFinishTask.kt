/*
 * Finishes a recording of two channel file lists. Each list is merged if it has several files, or
 * media-scanned if it has one. The recording list is then cleared, and the result is shown as a
 * toast on the main thread.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilToast

internal class TfRecordFinishTask(private val ch1: List<String>, private val act: StreamAct, private val ch2: List<String>) {
    suspend fun run() {
        var ok = true
        if (ch1.size > 1) ok = StreamAct.mergeRecordFiles(act, ch1)
        else if (ch1.size == 1) UtilFile.scanMedia(ch1[0])
        if (!ch2.isEmpty()) {
            // The merge runs before && ok, so channel two is merged even if channel one failed,
            // and any failure leaves ok false.
            if (ch2.size > 1) ok = StreamAct.mergeRecordFiles(act, ch2) && ok
            else UtilFile.scanMedia(ch2[0])
        }
        StreamAct.getRcList(act).clear()
        // Toasts need the main thread, and they are skipped once the binding is gone.
        withContext(Dispatchers.Main) {
            if (StreamAct.bindingOf(act) == null) return@withContext
            if (ok) UtilToast.show(act.getString(R.string.equipment_record_saved))
            else UtilToast.show(act.getString(R.string.equipment_other_err))
        }
    }
}
