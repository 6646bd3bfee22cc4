/*
 * Shows a reminder with a title, an optional description, two buttons and a "do not remind"
 * checkbox. The confirm button counts down for about ten seconds and then calls onTimeout. The
 * caller sets texts and listeners through the setters before the dialog is shown, and onCreateView
 * reads them once. dismiss stops the countdown before closing.
 */
package libm.cameraapp.main.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.window.layout.WindowMetricsCalculator

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.MasterDialogReminderBinding

import libp.camera.com.ComDialogFragment
import libp.camera.tool.UtilLog

/**
 * 提醒窗口
 */
class DialogReminder(private val activity: Activity? = null, private val onTimeout: () -> Unit = {}) : ComDialogFragment() {

    // Setter values are applied only in onCreateView, so changes made after the view exists are
    // not shown.
    private var binding: MasterDialogReminderBinding? = null
    private var titleText: String? = null
    private var description: String? = null
    private var cancelText: String? = null
    private var confirmText: String? = null
    private var onCancelListener: View.OnClickListener? = null
    private var onConfirmListener: View.OnClickListener? = null

    private var inflateDisabled = false

    private var countdownSubscription: Disposable? = null
    // Follows the checkbox state, so the caller can read it after a button click.
    var isDoNotRemind = false
        private set


    private fun bindListeners() {
        binding!!.a.setOnCheckedChangeListener { buttonView, isChecked -> isDoNotRemind = isChecked }
    }


    fun setCancelText(cancelText: String) {
        this.cancelText = cancelText
    }

    fun setConfirmText(confirmText: String) {
        this.confirmText = confirmText
    }

    fun setDescription(des: String) {
        description = des
    }

    fun setTitleText(titleText: String) {
        this.titleText = titleText
    }

    // These listeners replace the buttons' click handling. This class adds no dismiss to them.
    fun setButtonListeners(onCancle: View.OnClickListener, onConfirm: View.OnClickListener) {
        onCancelListener = onCancle
        onConfirmListener = onConfirm
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A reminder that the system recreates has lost its texts and callbacks, so it closes.
        inflateDisabled = savedInstanceState != null
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }


    // Disposing first stops a pending tick from calling onTimeout after the dialog closes. If
    // super.dismiss throws, for instance after the state is saved, the dialog falls back to
    // dismissAllowingStateLoss.
    override fun dismiss() {
        if (null != countdownSubscription && !countdownSubscription!!.isDisposed()) {
            countdownSubscription!!.dispose()
        }
        try {
            super.dismiss()
        } catch (ex: Exception) {
            UtilLog.logError(DialogReminder::class.java.simpleName, " dismiss : " + ex)
            super.dismissAllowingStateLoss()

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.master_dialog_reminder, container, false)
        binding = DataBindingUtil.bind<MasterDialogReminderBinding>(view)
        if (binding == null || inflateDisabled) {
            if (isAdded) {
                dismiss()
            }
            return view
        }

        // The description view changes visibility only when a description was set; otherwise the
        // layout default stays.
        if (description != null) {
            binding!!.e.visibility = View.VISIBLE
            binding!!.e.text = description
        }
        binding!!.g.text = titleText
        if (onCancelListener != null) binding!!.f.setOnClickListener(onCancelListener)
        if (cancelText != null) binding!!.f.text = cancelText
        if (onConfirmListener != null) binding!!.h.setOnClickListener(onConfirmListener)

        // Stops a timer left from an earlier view so that two countdowns never run at once.
        if (null != countdownSubscription && !countdownSubscription!!.isDisposed()) {
            countdownSubscription!!.dispose()
        }
        // A one-element array holds the seconds left; the subscriber lambda reads and lowers it.
        val count = intArrayOf(10)
        binding!!.h.text = "$confirmText(" + count[0] + "s)"
        // interval emits its first tick after one second, and observeOn moves each tick to the
        // main thread. Trace: the label shows 10 at creation and again at 1 s, then 9 at 2 s, and
        // so on down to 1 at 10 s. At 11 s count is 0, so the timer is disposed, the plain confirm
        // text returns and onTimeout runs once.
        countdownSubscription = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong: Long? ->
                if (null == binding) return@subscribe
                if (count[0] == 0) {
                    if (null != countdownSubscription && !countdownSubscription!!.isDisposed) {
                        countdownSubscription!!.dispose()
                    }
                    binding!!.h.text = confirmText
                    onTimeout.invoke()
                    return@subscribe
                }
                binding!!.h.text = "$confirmText(" + count[0] + "s)"
                count[0]--
            }
        bindListeners()
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Uses the activity passed to the constructor if there is one, otherwise the host
        // activity.
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity ?: requireActivity())


        // For example, a 1080 px wide window gives 1080 × 0.68 = 734.4, truncated to 734 px.
        val dialogWidth = (metrics.bounds.width() * 0.68).toInt()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }


}
