/*
 * Lists the playback event filters, each carrying the string resource id used for its label, with
 * ALL first.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.annotation.StringRes
import libm.cameraapp.main.R

enum class PlaybackEventType(@param:StringRes val labelRes: Int) {
    ALL(R.string.cloud_event_type_all),
    MOTION(R.string.cloud_event_type_motion),
    CALL(R.string.cloud_event_type_call),
    VEHICLE(R.string.cloud_event_type_car),
    PET(R.string.cloud_event_type_pet)
}
