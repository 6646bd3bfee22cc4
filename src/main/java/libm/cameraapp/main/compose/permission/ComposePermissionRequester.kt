/*
 * Wraps a context and a launch callback so that a composable can check a permission group or start
 * a request for it. The status comes from the context's current grants, while the actual system
 * request is delegated to the supplied callback.
 */
package libm.cameraapp.main.compose.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.Stable
import androidx.core.content.ContextCompat

@Stable
class ComposePermissionRequester(
    private val context: Context,
    private val launchPermissions: (ComposePermission) -> Unit,
) {
    /**
     * The result is granted only if every permission in the group is granted, so one missing grant
     * returns RATIONALE_REQUIRED.
     */
    fun checkStatus(permission: ComposePermission): ComposePermissionStatus =
        if (permission.permissions.all { isPermissionGranted(permission = it) }) ComposePermissionStatus.GRANTED
        else ComposePermissionStatus.RATIONALE_REQUIRED

    /**
     * Whether a request actually starts depends on the supplied callback.
     */
    fun launch(permission: ComposePermission) = launchPermissions(permission)

    private fun isPermissionGranted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
