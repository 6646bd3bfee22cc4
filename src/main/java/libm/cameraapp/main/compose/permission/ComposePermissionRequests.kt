/*
 * Connects permission groups to the Compose activity-result API. A remembered requester records
 * the pending group and then launches the system request. When the result comes back, grants are
 * re-checked for that group and reported through the latest onResult. A separate dialog shows the
 * rationale for a group and forwards the confirmation.
 */
package libm.cameraapp.main.compose.permission

import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import libm.cameraapp.main.stream.compose.ui.dialog.NiViewMessageDialog
import libp.camera.res.R

@Composable
fun RationaleDialog(
    permissionRationale: ComposePermission?,
    onDismiss: () -> Unit,
    onConfirm: (ComposePermission) -> Unit,
) {
    // A null rationale means no dialog is composed at all.
    val permission = permissionRationale ?: return
    NiViewMessageDialog(
        visible = true,
        title = stringResource(R.string.prompt),
        message = stringResource(permission.rationaleResId),
        cancelText = stringResource(R.string.cancel),
        confirmText = stringResource(R.string.ok),
        onCancel = onDismiss,
        onDismissRequest = onDismiss,
        onConfirm = { onConfirm(permission) },
    )
}

@Composable
fun rememberComposePermissionRequester(
    onResult: (ComposePermission, granted: Boolean) -> Unit,
): ComposePermissionRequester {
    val context = LocalContext.current
    // This keeps the newest onResult without recreating the launcher or the requester.
    val currentOnResult = rememberUpdatedState(onResult)
    // This value is saveable, so the group being requested survives recreation and the result can
    // still be matched to it.
    var pendingPermission by rememberSaveable { mutableStateOf<ComposePermission?>(null) }
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        // A result with no pending group is ignored.
        val target = pendingPermission ?: return@rememberLauncherForActivityResult
        // Clearing first allows a new request even from inside onResult.
        pendingPermission = null
        // This checks the context's current grants instead of the callback's map, and all of them
        // must be granted.
        val granted = target.permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        currentOnResult.value(target, granted)
    }
    // The requester is rebuilt only when the context or the launcher changes.
    return remember(context, launcher) {
        ComposePermissionRequester(
            context = context,
            launchPermissions = { permission ->
                // Only one request may be in flight at a time.
                if (pendingPermission == null) {
                    pendingPermission = permission
                    launcher.launch(permission.permissions.toTypedArray())
                }
            },
        )
    }
}
