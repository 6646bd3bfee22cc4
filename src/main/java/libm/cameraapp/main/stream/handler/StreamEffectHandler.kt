/*
 * Carries out one-shot stream effects on the activity: toasts, vibration, orientation lock,
 * purchase navigation, finishing, the loading indicator and dialogs. handleEffect picks a branch
 * by effect type. Dialog work goes through StreamDialogHost. The user's choices in dialogs, and
 * the return from the purchase page, are passed back through StreamEffectHost callbacks.
 * clearDialogs dismisses everything the dialog host manages.
 */
package libm.cameraapp.main.stream.handler

import android.content.pm.ActivityInfo

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.VibrateUtils

import libm.cameraapp.main.stream.binder.StreamDialogHost
import libm.cameraapp.main.stream.navigation.StreamNavigationHelper
import libm.cameraapp.main.stream.state.DialogKey
import libm.cameraapp.main.stream.state.StreamEffect

import libp.camera.data.data.UserDevice
import libp.camera.tool.UtilToast

class StreamEffectHandler(
    private val activity: AppCompatActivity,
    private val dialogHost: StreamDialogHost,
    private val host: StreamEffectHost,
) {

    fun clearDialogs() {
        dialogHost.dismissAll()
    }

    /**
     * Callbacks that the handler forwards user decisions to. The device is used by the purchase
     * page and the SIM-expired dialog.
     */
    interface StreamEffectHost {
        val device: UserDevice
        fun onSdFormatConfirmed()
        fun onPrimaryAction()
        fun onOfflineHelpConnect()
        fun onOfflineHelpTechnicalGuide()
        fun onOfflineHelpCustomerService()
    }

    companion object

    fun handleEffect(effect: StreamEffect) {
        when (effect) {
            is StreamEffect.ShowToastL -> UtilToast.show(effect.text)
            is StreamEffect.ShowToastResL -> {
                // With no arguments the plain getString is used. Otherwise the args fill the
                // string resource's format placeholders in order.
                val msg = if (effect.args.isEmpty()) {
                    activity.getString(effect.resId)
                } else {
                    activity.getString(effect.resId, *effect.args.toTypedArray())
                }
                UtilToast.show(msg)
            }

            is StreamEffect.Vibrate -> {
                VibrateUtils.vibrate(effect.durationMs)
            }

            is StreamEffect.LockOrientation -> {
                // Portrait pins the screen. Otherwise the orientation follows the sensor again.
                activity.requestedOrientation = if (effect.portrait) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }

            is StreamEffect.JumpToBuyCloud -> {
                // The onPendingSaved callback runs the host's primary action through
                // handleJumpBack.
                StreamNavigationHelper.openPurchaseWeb(
                    activity = activity,
                    device = host.device,
                    is4G = effect.is4G,
                    onPendingSaved = ::handleJumpBack,
                )
            }

            is StreamEffect.OpenWeb -> {
            }

            StreamEffect.Finish -> activity.finish()

            is StreamEffect.ToggleLoading -> {
                if (effect.show) {
                    dialogHost.showLoading()
                } else {
                    dialogHost.dismissLoading()
                }
            }

            is StreamEffect.ShowDialog -> showDialog(effect.key, effect.payload)
            is StreamEffect.DismissDialog -> dismissDialog(effect.key)
        }
    }

    private fun handleJumpBack() {
        host.onPrimaryAction()
    }

    /**
     * Keys without a branch here, such as Loading, show nothing.
     */
    private fun showDialog(key: DialogKey, payload: Any?) {
        when (key) {
            DialogKey.SdFormat -> dialogHost.showSdFormat { handleSdFormat() }
            DialogKey.OfflineHelp -> {
                // A missing or non-Boolean payload is treated as false.
                val isDeviceOffline = payload as? Boolean ?: false
                dialogHost.showOfflineHelp(
                    isDeviceOffline = isDeviceOffline,
                    onConnectDevice = { host.onOfflineHelpConnect() },
                    onCustomerService = { host.onOfflineHelpCustomerService() },
                    onContactUs = { host.onOfflineHelpTechnicalGuide() },
                )
            }
            DialogKey.Confirm -> {
                // A Confirm dialog is only shown when the payload is "sim_expired", and any other
                // payload does nothing. Confirming runs the host's primary action through
                // handleSimExpired.
                if (payload == "sim_expired") {
                    dialogHost.showSimExpired(host.device) { handleSimExpired() }
                }
            }
            else -> Unit
        }
    }

    /**
     * Loading can be dismissed here as well as through ToggleLoading. Keys that are not listed are
     * ignored.
     */
    private fun dismissDialog(key: DialogKey) {
        when (key) {
            DialogKey.SdFormat -> dialogHost.dismissSdFormat()
            DialogKey.OfflineHelp -> dialogHost.dismissOfflineHelp()
            DialogKey.Confirm -> dialogHost.dismissConfirm()
            DialogKey.Loading -> dialogHost.dismissLoading()
            else -> Unit
        }
    }


    private fun handleSimExpired() {
        host.onPrimaryAction()
    }

    private fun handleSdFormat() {
        host.onSdFormatConfirmed()
    }
}
