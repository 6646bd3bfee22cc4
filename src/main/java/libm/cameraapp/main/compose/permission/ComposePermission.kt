/*
 * Lists each runtime permission group the Compose screens can request. Each group has the Android
 * permission strings to ask for and two string resources: a rationale shown before asking and a
 * message for denial.
 */
package libm.cameraapp.main.compose.permission

import android.Manifest
import androidx.annotation.StringRes
import libp.camera.res.R

enum class ComposePermission(
    internal val permissions: List<String>,
    @StringRes internal val rationaleResId: Int,
    @StringRes internal val deniedResId: Int,
) {
    /**
     * This group holds one permission, so it counts as granted exactly when audio recording is
     * granted.
     */
    MICROPHONE(
        listOf(Manifest.permission.RECORD_AUDIO),
        R.string.permission_microphone_for_call,
        R.string.speak_permission_denied,
    )
}
