/*
 * Builds the full-settings and quick-settings dialogs for a stream screen on first use, shows them
 * through the given fragment manager, and dismisses them only while they are added. The activity
 * is cast to StreamHostActivity to reach the player and device, so it must be that type. Property
 * changes go to the view model, and applyProperty passes onAllSettingChange inside the trailing
 * lambda it hands over.
 */
package libm.cameraapp.main.stream.binder

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.vm.StreamViewModel
import libm.cameraapp.main.ui.dialog.DialogAllSetting
import libm.cameraapp.main.ui.dialog.DialogQuickSetting
import libp.camera.player.data.PropertyData

internal class StreamSettingsDialogHost(
    private val activity: AppCompatActivity,
    private val viewModel: StreamViewModel,
    private val fragmentManager: FragmentManager,
    private val dialogHeightProvider: () -> Int,
    private val allSettingMenus: ArrayList<*>,
    private val quickSettingDatas: ArrayList<PropertyData>,
    private val onAllSettingChange: (PropertyData) -> Unit = {}
) {
    private var allSettingDialog: DialogAllSetting? = null
    private var quickSettingDialog: DialogQuickSetting? = null

    fun ensureAllSettingDialog() {
        if (allSettingDialog == null) {
            // The height is read once, when the dialog is created, so later changes from the
            // provider don't resize the existing dialog.
            allSettingDialog = DialogAllSetting(dialogHeightProvider(), allSettingMenus, true)
        }
    }

    fun applyProperty(propertyData: PropertyData) {
        viewModel.applyPropertyData(
            player = (activity as StreamHostActivity).getPlayer(),
            propertyData = propertyData
        ) {
            onAllSettingChange(propertyData)
        }
    }

    fun dismissAll() {
        dismissAllSetting()
        dismissQuickSetting()
    }

    fun dismissAllSetting() {
        // The isAdded check skips dialogs that were never shown or are already dismissed.
        allSettingDialog?.takeIf { it.isAdded }?.dismiss()
    }

    fun dismissQuickSetting() {
        quickSettingDialog?.takeIf { it.isAdded }?.dismiss()
    }

    fun isAllSettingShowing(): Boolean {
        return allSettingDialog?.isAdded == true
    }

    fun isQuickSettingShowing(): Boolean {
        return quickSettingDialog?.isAdded == true
    }

    fun applyQuickSetting(propertyData: PropertyData) {
        viewModel.applyQuickSettingValues(quickSettingDatas, propertyData, activity)
    }

    fun showAllSetting() {
        ensureAllSettingDialog()
        // The dialog is not shown again while it is added, so repeated calls don't add the
        // fragment twice.
        allSettingDialog?.takeIf { !it.isAdded }?.show(fragmentManager, activity.javaClass.name)
    }

    fun showAllSettingAt(showPos: Int) {
        ensureAllSettingDialog()
        // The position is set before the isAdded check, so it also reaches a dialog that is
        // already showing.
        allSettingDialog?.setShowPosition(showPos)
        allSettingDialog?.takeIf { !it.isAdded }?.show(fragmentManager, activity.javaClass.name)
    }

    fun showQuickSetting() {
        if (quickSettingDialog == null) {
            // The device tid and tVersion are captured only when the dialog is first created.
            quickSettingDialog = DialogQuickSetting(
                (activity as StreamHostActivity).getDevice().device.tid,
                (activity as StreamHostActivity).getDevice().device.tVersion,
                dialogHeightProvider(),
                true
            )
        }
        // The data is refreshed on every call, unlike the device values fixed at construction.
        quickSettingDialog?.updateQuickSettingDatas(quickSettingDatas)
        quickSettingDialog?.takeIf { !it.isAdded }
            ?.show(fragmentManager, this.activity.javaClass.name)
    }

}
