/*
 * Reports a playback recording merge: on success the file at path is media-scanned and a saved
 * toast is shown; otherwise an error toast is shown.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.R
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilToast

internal fun SplicingAct.finishMergePlaybackRecord(isSuccess: Boolean, path: String) {
    if (isSuccess) {
        UtilFile.scanMedia(path)
        UtilToast.showToast(getString(R.string.equipment_record_saved))
    } else {
        UtilToast.showToast(getString(R.string.equipment_other_err))
    }
}
