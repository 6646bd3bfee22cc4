/*
 * Turns the view model's one-shot effects into Android actions on the hosting activity: toasts,
 * screen orientation and system bar changes, vibration, permission checks and requests, a
 * clipboard copy, opening other screens, and setting the activity result or finishing. Effects are
 * collected in a single coroutine, so they are handled one at a time in emission order. Permission
 * outcomes go back to the view model as intents, both from the system dialog callback and from the
 * immediate status check. Branches that need the activity do nothing when it is null.
 */
package libm.cameraapp.main.stream.compose.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.blankj.utilcode.util.VibrateUtils
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.permission.ComposePermissionStatus
import libm.cameraapp.main.compose.permission.rememberComposePermissionRequester
import libm.cameraapp.main.stream.act.DetectionGuideAct
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel
import libm.cameraapp.main.stream.navigation.StreamNavigationHelper
import libp.camera.tool.UtilToast

@Composable
fun Stream2EffectHandler(
    viewModel: Stream2ViewModel = hiltViewModel(),
    onJumpToBuyCloud: (is4G: Boolean) -> Unit = {},
) {
    // Can be null when the composition is not hosted by an activity, which is why every branch
    // that uses it checks for null first.
    val activity = LocalActivity.current
    // Reports the system dialog outcome as a PermissionResult intent, the same intent sent below
    // when the permission was already granted.
    val permissionRequester = rememberComposePermissionRequester { permission, granted ->
        viewModel.onIntent(
            Stream2Intent.PermissionResult(
                permission = permission,
                granted = granted,
            )
        )
    }

    // Keyed on viewModel, so collection is cancelled and restarted for a new view model instance
    // and stops when this composable leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.effects.collect { effect ->
            when (effect) {
                is Stream2Effect.ShowToastL,
                is Stream2Effect.ShowToastResL,
                -> {
                    // Both toast effects share one path; the else branch only satisfies the when
                    // expression, and with no activity a resource message is null so no toast is
                    // shown.
                    val message = when (effect) {
                        is Stream2Effect.ShowToastL -> effect.text
                        is Stream2Effect.ShowToastResL -> {
                            // With no args the string is read as is; otherwise the args are spread
                            // as format arguments, e.g. args ["3"] fill a %1$s placeholder.
                            if (effect.args.isEmpty()) {
                                activity?.getString(effect.resId)
                            } else {
                                activity?.getString(effect.resId, *effect.args.toTypedArray())
                            }
                        }
                        else -> null
                    }

                    message?.let { UtilToast.show(it) }
                }

                Stream2Effect.EnterFullscreen -> {
                    // Forces landscape, then hides the status and navigation bars so that a swipe
                    // only shows them briefly.
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    activity?.let {
                        WindowInsetsControllerCompat(it.window, it.window.decorView).apply {
                            systemBarsBehavior =
                                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                            hide(WindowInsetsCompat.Type.systemBars())
                        }
                    }
                }

                Stream2Effect.ExitFullscreen -> {
                    // Restores portrait and shows the bars again; the swipe behaviour set on entry
                    // is not changed here.
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    activity?.let {
                        WindowInsetsControllerCompat(it.window, it.window.decorView)
                            .show(WindowInsetsCompat.Type.systemBars())
                    }
                }

                is Stream2Effect.UpdateNavigationBarStyle -> {
                    activity?.let {
                        // True means a light background, so the navigation bar icons are drawn
                        // dark to stay visible.
                        WindowInsetsControllerCompat(it.window, it.window.decorView)
                            .isAppearanceLightNavigationBars = effect.isLightBackground
                    }
                }

                is Stream2Effect.Vibrate -> VibrateUtils.vibrate(effect.durationMillis)

                is Stream2Effect.ResolvePermission ->
                    when (permissionRequester.checkStatus(effect.permission)) {
                        // An already granted permission is reported as granted straight away, with
                        // no system dialog.
                        ComposePermissionStatus.GRANTED -> {
                            viewModel.onIntent(
                                Stream2Intent.PermissionResult(
                                    permission = effect.permission,
                                    granted = true,
                                )
                            )
                        }

                        // The view model decides what rationale to show; any other status gets no
                        // action here, since the only system request in this handler is made by
                        // LaunchPermission.
                        ComposePermissionStatus.RATIONALE_REQUIRED -> {
                            viewModel.onIntent(Stream2Intent.PermissionRationaleRequired(effect.permission))
                        }
                    }

                is Stream2Effect.LaunchPermission -> permissionRequester.launch(effect.permission)

                is Stream2Effect.CopyDeviceNid -> {
                    // return@collect skips only this effect; collection continues with the next
                    // one.
                    val currentActivity = activity ?: return@collect
                    val clipboard =
                        currentActivity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            ?: return@collect
                    // The label is the localized NID title and the clip text is the raw nid; the
                    // toast below confirms the copy.
                    clipboard.setPrimaryClip(
                        ClipData.newPlainText(
                            currentActivity.getString(R.string.equipment_info_nid),
                            effect.nid,
                        )
                    )
                    UtilToast.show(currentActivity.getString(R.string.copied_to_clipboard))
                }

                is Stream2Effect.OpenBuyCloud -> onJumpToBuyCloud(effect.is4G)

                Stream2Effect.OpenTechnicalGuide -> {
                    if (activity != null) {
                        StreamNavigationHelper.openQaPage(activity)
                    }
                }

                Stream2Effect.OpenDetectionGuide -> {
                    // The guide opens only when the view model has a current device, though the
                    // device itself is not passed on.
                    viewModel.currentUserDevice() ?: return@collect
                    val currentActivity = activity ?: return@collect
                    currentActivity.startActivity(Intent(currentActivity, DetectionGuideAct::class.java))
                    // The new screen slides in from the right while the current one stays still.
                    currentActivity.overridePendingTransition(
                        R.anim.anim_slide_right_in,
                        R.anim.anim_slide_no_move,
                    )
                }

                Stream2Effect.OpenCustomerService -> {
                    // Customer service needs the current device, so nothing opens without one.
                    val currentDevice = viewModel.currentUserDevice() ?: return@collect
                    if (activity != null) {
                        StreamNavigationHelper.openCustomerService(activity, currentDevice)
                    }
                }

                Stream2Effect.OpenWarranty -> {
                    if (activity != null) {
                        StreamNavigationHelper.openWarrantyClub(activity)
                    }
                }

                Stream2Effect.DeviceDeleted -> {
                    // The result is set before finish so the calling screen receives the delete
                    // flag.
                    activity?.setResult(3, Intent().putExtra("EXTRA_DELETE", true))
                    activity?.finish()
                }

                is Stream2Effect.DeviceRenamed -> {
                    // Uses the same result code but leaves the activity open, so the new name is
                    // delivered whenever it finishes later.
                    activity?.setResult(3, Intent().putExtra("EXTRA_DEVICE_NAME", effect.name))
                }

                Stream2Effect.Finish -> activity?.finish()
            }
        }
    }
}
