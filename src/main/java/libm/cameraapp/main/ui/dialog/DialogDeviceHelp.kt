/*
 * Shows a help dialog for a device that is offline or low on power. onCreate sets the frameless
 * style, onCreateView fills the header from the lowPower flag and calls setupList, and onStart
 * sizes the window. setupList builds seven rows; the last two depend on extendedWarranty. A tap on
 * either of those rows, or on the confirm button, sends a code to the registered OnClickCallBack
 * and then closes the dialog. Cancel only closes it.
 */
package libm.cameraapp.main.ui.dialog

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.window.layout.WindowMetricsCalculator

import com.chad.library.adapter.base.BaseQuickAdapter

import libm.cameraapp.main.R
import libm.cameraapp.main.data.DeviceHelpBean
import libm.cameraapp.main.databinding.MasterDialogDeviceHelpBinding
import libm.cameraapp.main.device.adapter.DeviceHelpAdapter

import libp.camera.com.ComDialogFragment

class DialogDeviceHelp() : ComDialogFragment(
) {
    // The flags are kept in the arguments and the activity is the host's, so the system can make
    // the dialog again with the no-argument constructor after a rotation or process restore.
    constructor(activity: Activity, lowPower: Boolean, extendedWarranty: Boolean) : this() {
        arguments = Bundle().apply { putBoolean("lowPower", lowPower); putBoolean("extendedWarranty", extendedWarranty) }
    }
    /**
     * These getters read the host activity and the arguments on each use. requireArguments throws
     * if the dialog was built without the flag constructor.
     */
    private val activity: Activity get() = requireActivity()
    private val lowPower: Boolean get() = requireArguments().getBoolean("lowPower")
    private val extendedWarranty: Boolean get() = requireArguments().getBoolean("extendedWarranty")


    private var binding: MasterDialogDeviceHelpBinding? = null
    private var inflateDisabled = false


    private var adapter: DeviceHelpAdapter? = null
    private var helpItems: MutableList<DeviceHelpBean?>? = null

    private var clickCallback: OnClickCallBack? = null


    /**
     * Builds the rows and sets up the list. It must run after binding is set because it uses
     * binding!! directly.
     */
    private fun setupList() {

        helpItems = mutableListOf<DeviceHelpBean?>(
            DeviceHelpBean("1. ", getString(R.string.offline_help_desc1)),
            DeviceHelpBean("2. ", getString(R.string.offline_help_desc2)),
            DeviceHelpBean("3. ", getString(R.string.offline_help_desc3)),
            DeviceHelpBean("4. ", getString(R.string.offline_help_desc4)),
            DeviceHelpBean("5. ", getString(R.string.offline_help_desc5))
        )

        // Either branch adds two rows after the five fixed steps, so positions 5 and 6 are always
        // the variable rows. The third DeviceHelpBean argument is passed through to
        // DeviceHelpAdapter.
        if (extendedWarranty) {
            //增加点击 延长质保的链接
            helpItems?.add(DeviceHelpBean("6. ", "", 3))
            // A blank row that keeps the list at seven items; position 6 takes no action when
            // extendedWarranty is set.
            helpItems?.add(DeviceHelpBean("", ""))
        } else {
            helpItems?.add(DeviceHelpBean("6. ", getString(R.string.offline_help_desc_2), 1))
            helpItems?.add(DeviceHelpBean("7. ", getString(R.string.you_can_also_click), 2))
        }


        adapter = DeviceHelpAdapter(helpItems)
        binding!!.rvHelp.layoutManager = LinearLayoutManager(activity)
        binding!!.rvHelp.setAdapter(adapter)
        adapter?.addChildClickViewIds(R.id.cl)


        // Maps row taps to codes. With extendedWarranty, position 5 sends 101. Without it,
        // position 5 sends 100 and position 6 sends 101. Each mapped tap then dismisses; taps on
        // rows 0 to 4 are ignored.
        adapter?.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            if (position == 5 && extendedWarranty) {
                clickCallback?.onClick(101)
                dismiss()
            } else if (position == 5) {
                clickCallback?.onClick(100)
                dismiss()
            } else if (position == 6 && !extendedWarranty) {
                clickCallback?.onClick(101)
                dismiss()
            }
        }

    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    /**
     * Sends the confirm view's id through the same callback that receives 100 and 101 from the
     * list rows.
     */
    private fun onConfirmClick(v: View) {
        clickCallback?.onClick(v.id)
        dismiss()
    }

    /**
     * The callback lives only in this field and not in the arguments. After the system recreates
     * the dialog it is null, and clicks then only dismiss.
     */
    fun setOnClickCallBack(onClickCallBack: OnClickCallBack) {
        clickCallback = onClickCallBack
    }

    interface OnClickCallBack {
        fun onClick(id: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only if it is called before the dialog is created, which is why it
        // runs in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.master_dialog_device_help, container, false)
        binding = DataBindingUtil.bind<MasterDialogDeviceHelpBinding>(view)
        // bind returns null when the layout is not a data-binding layout. The dialog then closes
        // and returns the bare view.
        if (binding == null || inflateDisabled) {
            if (isAdded) {
                dismiss()
            }
            return view
        }


        if (lowPower) {
            binding!!.ivHelpTag.setImageResource(R.mipmap.mip_ic_help_tag2)
            val drawable = ContextCompat.getDrawable(activity, R.mipmap.mip_error)
            // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
            // icon would have zero size.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            binding!!.tvHelpTitle.setCompoundDrawables(drawable, null, null, null)
            binding!!.tvHelpTitle.setText(R.string.low_battery_warning_notice)
        } else {
            binding!!.ivHelpTag.setImageResource(R.mipmap.mip_ic_help_tag)
            binding!!.tvHelpTitle.setText(R.string.device_offline)
        }

        binding!!.tvCancel.setOnClickListener { v -> onCancelClick(v) }
        binding!!.tvConfirm.setOnClickListener { v -> onConfirmClick(v) }
        setupList()

        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()

        // Sized in onStart, when the dialog window exists. For example, a 1080 px wide window
        // gives an 864 px wide dialog whose height wraps its content.
        val metrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity)

        val dialogWidth = (metrics.bounds.width() * 0.8).toInt()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    companion object

}
