/*
 * Each filter choice is paired with the string resource of its label; a screen reads labelRes to
 * show that choice's name.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.annotation.StringRes
import libm.cameraapp.main.R

/**
 * Event filter of SD card playback; each type carries its label. ALL selects no single record type,
 * the others match the SD record types (PIR, ALLTIME, KEY).
 */
enum class SdPlaybackEventType(@param:StringRes val labelRes: Int) {
    ALL(R.string.push_type_all),
    PIR(R.string.push_type_mobile_sensor),
    ALL_TIME(R.string.push_type_all_time),
    KEY(R.string.push_type_button_detect)
}
