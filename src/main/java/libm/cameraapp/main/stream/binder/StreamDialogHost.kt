/*
 * Shows and dismisses the dialogs of a stream screen on behalf of an AppCompatActivity. Each
 * dialog kind has its own nullable field. Its show method builds or reuses the instance, rewires
 * the buttons to the caller's lambdas and shows it through the activity's support fragment
 * manager. A map from DialogKey to a controller lets code that holds only a key pass a payload to
 * a show handler or trigger a dismiss. The init block wires dismiss handlers for nine keys, and
 * show handlers arrive only through registerController. Every show method except showLoading
 * returns early once the fragment manager has saved its state (showSimExpired does so through
 * showConfirm).
 */
package libm.cameraapp.main.stream.binder

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.navigation.StreamNavigationHelper
import libm.cameraapp.main.stream.state.DialogKey
import libm.cameraapp.main.stream.vm.StreamViewModel
import libm.cameraapp.main.ui.dialog.DialogDate
import libm.cameraapp.main.ui.dialog.DialogDeviceHelp
import libm.cameraapp.main.ui.dialog.DialogEvent
import libm.cameraapp.main.ui.dialog.DialogPlayBack
import libm.cameraapp.main.ui.dialog.DialogReminder
import libp.camera.com.ui.DialogConfirm
import libp.camera.com.ui.DialogDes_1
import libp.camera.data.data.UserDevice
import libp.camera.ui.DialogLoading

class StreamDialogHost(
    private val activity: AppCompatActivity,
    private val viewModel: StreamViewModel,
) {
    /**
     * Both handlers are mutable and nullable so that registerController can fill the show and
     * dismiss sides in separate calls without one erasing the other.
     */
    private data class DialogController(
        var onShow: ((Any?) -> Unit)? = null,
        var onDismiss: (() -> Unit)? = null
    )

    /**
     * These fields outlive each call. Date, Event, PlayBack, SdFormat, Buy4gCloud and ManualAlarm
     * reuse one instance, Confirm and OfflineHelp are rebuilt on every show, and Reminder is
     * rebuilt only when the previous one is no longer added.
     */
    private var dateDialog: DialogDate? = null
    private var eventDialog: DialogEvent? = null
    private var playBackDialog: DialogPlayBack? = null
    private var loadingDialog: DialogLoading? = null
    private var confirmDialog: DialogConfirm? = null
    private var sdFormatDialog: DialogDes_1? = null
    private var manualAlarmDialog: DialogDes_1? = null
    private var offlineHelpDialog: DialogDeviceHelp? = null
    private var buy4gCloudDialog: DialogDes_1? = null
    private var reminderDialog: DialogReminder? = null
    /**
     * manualAlarmDialog gets no entry here, so dispatchDismiss cannot reach it; only
     * dismissManualAlarm or dismissAll close it.
     */
    private val controllers = mutableMapOf<DialogKey, DialogController>()

    /**
     * Only dismiss handlers are set here. A later registerController call that passes just onShow
     * for one of these keys keeps the dismiss handler wired below.
     */
    init {
        registerController(
            key = DialogKey.Loading,
            onDismiss = ::dismissLoading
        )
        registerController(
            key = DialogKey.Confirm,
            onDismiss = ::dismissConfirm
        )
        registerController(
            key = DialogKey.OfflineHelp,
            onDismiss = ::dismissOfflineHelp
        )
        registerController(
            key = DialogKey.SdFormat,
            onDismiss = ::dismissSdFormat
        )
        registerController(
            key = DialogKey.Date,
            onDismiss = ::dismissDate
        )
        registerController(
            key = DialogKey.Event,
            onDismiss = ::dismissEvent
        )
        registerController(
            key = DialogKey.PlayBack,
            onDismiss = ::dismissPlayBack
        )
        registerController(
            key = DialogKey.Buy4gCloud,
            onDismiss = ::dismissBuy4gCloud
        )
        registerController(
            key = DialogKey.Reminder,
            onDismiss = ::dismissReminder
        )
    }

    /**
     * Merges into the existing controller: a null argument leaves the current handler in place and
     * a non-null one replaces it. For example, registerController(DialogKey.Date, onShow = h)
     * after init gives Date both h and ::dismissDate. Returns this so calls can be chained.
     */
    fun registerController(
        key: DialogKey,
        onShow: ((Any?) -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ): StreamDialogHost = apply {
        val controller = controllers.getOrPut(key) { DialogController() }
        onShow?.let { controller.onShow = it }
        onDismiss?.let { controller.onDismiss = it }
    }

    /**
     * Does nothing when the key has no controller or no onShow. The payload is untyped, so the
     * handler has to cast it itself.
     */
    fun dispatchPayload(key: DialogKey, payload: Any?) {
        controllers[key]?.onShow?.invoke(payload)
    }

    /**
     * repeatOnLifecycle cancels the block when the activity drops below STARTED and runs it again
     * from the start on the next start. A collector inside it therefore restarts each time, and
     * the whole loop ends when lifecycleScope is cancelled at destroy.
     */
    fun attach(attachBlock: suspend (StreamDialogHost) -> Unit) {
        activity.lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                attachBlock(this@StreamDialogHost)
            }
        }
    }

    /**
     * A no-op for keys without a registered dismiss handler.
     */
    fun dispatchDismiss(key: DialogKey) {
        controllers[key]?.onDismiss?.invoke()
    }

    /**
     * If a reminder is still added, the call returns and the dialog keeps its original callbacks.
     * onExit is given both to the constructor and to the confirm button. The cancel ("again")
     * button passes the do-not-remind state to onContinue and then closes the dialog, while the
     * exit path leaves closing to the dialog or the caller.
     */
    fun showReminder(
        is4g: Boolean,
        onContinue: (Boolean) -> Unit = {},
        onExit: () -> Unit
    ) {
        if (!canShowDialog()) return
        if (reminderDialog?.isAdded == true) return

        val dialogReminder = DialogReminder(activity) {
            onExit()
        }.apply {
            description = activity.getString(
                if (is4g) R.string.long_time_watch_reminder_4G
                else R.string.long_time_watch_reminder_wifi
            )
            titleText = activity.getString(R.string.reminder)
            confirmText = activity.getString(R.string.exit)
            cancelText = activity.getString(R.string.again)
            setButtonListeners(
                onCancel = {
                    onContinue(isDoNotRemind())
                    dismiss()
                },
                onConfirm = { onExit() }
            )
        }
        reminderDialog = dialogReminder
        dialogReminder.show(
            activity.supportFragmentManager,
            activity.javaClass.name
        )
    }

    fun dismissReminder() {
        dismissSafely(reminderDialog)
    }

    /**
     * Each helper does nothing when its dialog is null or not currently shown, so this can be
     * called whatever subset of dialogs is open.
     */
    fun dismissAll() {
        dismissLoading()
        dismissConfirm()
        dismissOfflineHelp()
        dismissSdFormat()
        dismissManualAlarm()
        dismissDate()
        dismissEvent()
        dismissPlayBack()
        dismissBuy4gCloud()
        dismissReminder()
    }

    /**
     * The loading dialog is built lazily once and then reused. The isShowing guard keeps repeated
     * calls from showing it twice. Unlike the fragment dialogs, this path does not check
     * canShowDialog.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogLoading.Builder(activity)
                .setMessage(activity.getString(R.string.loading))
                .create()
        }
        loadingDialog?.takeIf { !it.isShowing }?.show()
    }

    fun dismissLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * isAdded stays true from show until the dismissal transaction has been applied.
     */
    fun isConfirmShowing(): Boolean = confirmDialog?.isAdded == true

    /**
     * The previous confirm is dismissed and replaced, so only the latest onConfirm can fire. A
     * null confirmText keeps the dialog's default button text, and the tag defaults to the
     * activity class name.
     */
    fun showConfirm(
        message: String,
        title: String = activity.getString(R.string.prompt),
        tag: String = activity.javaClass.name,
        confirmText: String? = null,
        onConfirm: () -> Unit
    ) {
        if (!canShowDialog()) return
        dismissConfirm()
        val dialogConfirm = DialogConfirm(title, message, false).also {
            confirmDialog = it
        }
        confirmText?.let { dialogConfirm.okText = it }
        // The dialog is dismissed before onConfirm runs, so a callback that opens another confirm
        // first sees this one already closing.
        dialogConfirm.setViewClick {
            dialogConfirm.dismiss()
            onConfirm()
        }
        // The instance was built just above and never shown, so in practice this check passes.
        if (!dialogConfirm.isAdded) {
            dialogConfirm.show(activity.supportFragmentManager, tag)
        }
    }

    fun dismissConfirm() {
        dismissSafely(confirmDialog)
    }

    /**
     * The instance is reused, but the data and the click listener are reset on every call. This
     * means the listener always calls the newest onEventSelected, with the dialog's selectedIndex
     * read at click time rather than the selectedIndex argument.
     */
    fun showEvent(
        events: ArrayList<*>,
        selectedIndex: Int,
        onEventSelected: (Int) -> Unit
    ) {
        if (!canShowDialog()) return
        when {
            eventDialog == null -> eventDialog = DialogEvent(true)
        }
        eventDialog?.setData(events, selectedIndex)
        eventDialog?.setViewClickListener {
            onEventSelected(eventDialog!!.selectedIndex)
            eventDialog?.dismiss()
        }
        if (eventDialog?.isAdded != true) {
            eventDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissEvent() {
        dismissSafely(eventDialog)
    }

    /**
     * Works like showEvent for dates. Any exception from reading checkedDate or from
     * onDateSelected is printed and swallowed, and the dialog is still dismissed afterwards.
     */
    fun showDate(
        dates: ArrayList<*>,
        startTime: Long,
        onDateSelected: (String) -> Unit
    ) {
        if (!canShowDialog()) return
        when {
            dateDialog == null -> dateDialog = DialogDate(true)
        }
        dateDialog?.setDataAndTimestamp(dates, startTime)
        dateDialog?.setViewClick {
            try {
                onDateSelected(dateDialog!!.checkedDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            dateDialog?.dismiss()
        }
        if (dateDialog?.isAdded != true) {
            dateDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissDate() {
        dismissSafely(dateDialog)
    }

    /**
     * Both buttons close the dialog before running their callback. The listeners are replaced on
     * every call, so a reused instance never runs stale lambdas.
     */
    fun showPlayBack(
        onCloudClick: () -> Unit,
        onSdClick: () -> Unit
    ) {
        if (!canShowDialog()) return
        when {
            playBackDialog == null -> playBackDialog = DialogPlayBack(true)
        }
        playBackDialog?.setClickListeners(
            onCloudClick = {
                playBackDialog?.dismiss()
                onCloudClick()
            },
            onSdClick = {
                playBackDialog?.dismiss()
                onSdClick()
            }
        )
        if (playBackDialog?.isAdded != true) {
            playBackDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissPlayBack() {
        dismissSafely(playBackDialog)
    }

    fun isOfflineHelpShowing(): Boolean = offlineHelpDialog?.isAdded == true

    /**
     * Rebuilt on every call because lowPower and the warranty flag are constructor arguments. The
     * warranty flag is false whenever the view model has no userDevice or device.
     */
    fun showOfflineHelp(
        lowPower: Boolean,
        onConnect: () -> Unit,
        onCustomerService: () -> Unit,
        onTechnicalGuide: () -> Unit
    ) {
        if (!canShowDialog()) return
        dismissSafely(offlineHelpDialog)
        val isExtendedWarranty = viewModel.userDevice?.device?.isExtendedWarranty() == true
        offlineHelpDialog = DialogDeviceHelp(activity, lowPower, isExtendedWarranty).apply {
            clickCallback = offlineHelpClickCallback(onCustomerService, onTechnicalGuide, onConnect)
        }
        if (offlineHelpDialog?.isAdded != true) {
            offlineHelpDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissOfflineHelp() {
        dismissSafely(offlineHelpDialog)
    }

    /**
     * The title, message and button labels are applied only when the instance is first created,
     * while the confirm listener is replaced on every call. The dialog is dismissed before the
     * caller's onConfirm runs.
     */
    fun showSdFormat(onConfirm: () -> Unit) {
        if (!canShowDialog()) return
        when {
            sdFormatDialog == null -> sdFormatDialog =
                DialogDes_1(
                    activity.getString(R.string.sd_format),
                    activity.getString(R.string.sd_format_err_2),
                    true
                ).apply {
                    label = activity.getString(R.string.yes)
                    confirmText = activity.getString(R.string.no)
                }
        }
        sdFormatDialog?.setClickListeners(
            onCancel = null,
            onConfirm = {
                sdFormatDialog?.dismiss()
                onConfirm()
            }
        )
        if (sdFormatDialog?.isAdded != true) {
            sdFormatDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissSdFormat() {
        dismissSafely(sdFormatDialog)
    }

    /**
     * showCountdown is reassigned on every call, so a reused instance reflects the latest
     * deleteOnCancel. Unlike the SD-format dialog, onConfirm runs before the dismiss here.
     */
    fun showBuy4gCloud(
        deleteOnCancel: Boolean = false,
        onConfirm: () -> Unit
    ) {
        if (!canShowDialog()) return
        when {
            buy4gCloudDialog == null -> buy4gCloudDialog =
                DialogDes_1(
                    activity.getString(R.string.prompt),
                    activity.getString(R.string.buy_4g_cloud),
                    true
                ).apply {
                    label = activity.getString(R.string.ok)
                }
        }
        buy4gCloudDialog?.showCountdown = deleteOnCancel
        buy4gCloudDialog?.setClickListeners(
            onCancel = null,
            onConfirm = {
                onConfirm()
                buy4gCloudDialog?.dismiss()
            }
        )
        if (buy4gCloudDialog?.isAdded != true) {
            buy4gCloudDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissBuy4gCloud() {
        dismissSafely(buy4gCloudDialog)
    }

    /**
     * Only for a host device does the button read as a recharge action and open the purchase page.
     * For a non-host device the button keeps the default text and only finishes the activity. In
     * both cases finish() runs after openPurchaseWeb returns, and when onJumpToBuyCloud fires is
     * up to that helper.
     */
    fun showSimExpired(
        userDevice: UserDevice,
        onJumpToBuyCloud: () -> Unit
    ) {
        showConfirm(
            message = activity.getString(R.string.sim_expired),
            confirmText = if (userDevice.isHost()) activity.getString(R.string.sim_recharge) else null
        ) {
            if (userDevice.isHost()) {
                StreamNavigationHelper.openPurchaseWeb(
                    context = activity,
                    userDevice = userDevice,
                    addSimTag = true
                ) {
                    onJumpToBuyCloud()
                }
            }
            activity.finish()
        }
    }

    /**
     * Built once with a prompt title and an OK/cancel label pair. The listener is refreshed on
     * each call and dismisses before running onConfirm.
     */
    fun showManualAlarm(onConfirm: () -> Unit) {
        if (!canShowDialog()) return
        when {
            manualAlarmDialog == null -> manualAlarmDialog =
                DialogDes_1(
                    activity.getString(R.string.prompt),
                    activity.getString(R.string.manual_alarm_start_confirm),
                    false
                ).apply {
                    label = activity.getString(R.string.ok)
                    confirmText = activity.getString(R.string.cancel)
                }
        }
        manualAlarmDialog?.setClickListeners(
            onCancel = null,
            onConfirm = {
                manualAlarmDialog?.dismiss()
                onConfirm()
            }
        )
        if (manualAlarmDialog?.isAdded != true) {
            manualAlarmDialog?.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    fun dismissManualAlarm() {
        dismissSafely(manualAlarmDialog)
    }

    /**
     * Once isStateSaved is true, committing a show transaction would throw IllegalStateException,
     * so the show methods skip the dialog instead.
     */
    private fun canShowDialog(): Boolean {
        return !activity.supportFragmentManager.isStateSaved
    }

    /**
     * Only dialogs that are currently added are touched. A null or never-shown dialog is ignored.
     */
    private fun dismissSafely(dialog: DialogFragment?) {
        (dialog?.takeIf { it.isAdded })?.let {
            // dismiss() commits a fragment transaction, which can throw when the host state has
            // already been saved; the catch below covers that case.
            try {
                it.dismiss()
            } catch (e: IllegalStateException) {
                // State already saved: dismiss without committing the state
                it.dismissAllowingStateLoss()
            }
        }
    }
}
