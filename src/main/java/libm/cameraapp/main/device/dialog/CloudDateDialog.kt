/*
 * A bottom dialog that lets the user pick a day from a month of cloud dates held by
 * CloudDateDialogViewModel. Before showing, the caller sets the date list, an optional preselected
 * date and a listener. initData then pushes these into the view model, which publishes the day
 * items, loading flag and error text that the dialog observes. The month buttons step the view
 * model's month, and a tap on a clickable day reports its year, month and day to the listener and
 * closes the dialog. Pending input is cleared on dismiss.
 */
package libm.cameraapp.main.device.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.viewModels
import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.MasterDialogCloudDateBinding
import libp.camera.com.ComDialogFragment
import libp.camera.player.data.CloudDate
import java.util.Calendar

class CloudDateDialog : ComDialogFragment() {

    private lateinit var bind: MasterDialogCloudDateBinding
    private val viewModel: CloudDateDialogViewModel by viewModels()

    private var dateSelectedListener: OnDateSelectedListener? = null
    private var dateList: List<CloudDate> = emptyList()
    /**
     * A zero in any of year, month or day means no preselection, and initData then falls back to
     * today.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bind = MasterDialogCloudDateBinding.inflate(inflater, container, false)
        bind.setLifecycleOwner(this)
        bind.setViewModel(viewModel)
        return bind.root
    }

    /**
     * Resetting the inputs here means an instance shown again without new setter calls starts from
     * an empty list and today's date.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dateList = emptyList()
        year = 0
        month = 0
        day = 0
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()
        setupAdapter()
        observeViewModel()
        // On recreation these fields hold only their defaults, while the view model from
        // viewModels() keeps its state. Running initData only on first creation avoids overwriting
        // that state with an empty list.
        if (savedInstanceState == null) initData()
    }

    private fun initData() {
        Log.d(
            "CloudDateDialog",
            "initData: cloudDateList.size=${dateList.size}, selectedDate=$year-$month-$day",
        )

        viewModel.setCloudDateList(dateList)
        if (year == 0 || month == 0 || day == 0) {
            val calendar = Calendar.getInstance()
            year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so adding one stores a 1-based month; a raw value
            // of 5 becomes 6.
            month = calendar.get(Calendar.MONTH) + 1
            day = calendar.get(Calendar.DAY_OF_MONTH)
            Log.d("CloudDateDialog", "Using current date: $year-$month-$day")
        }
        viewModel.selectDate(year, month, day)
    }

    private fun setupAdapter() {
        val adapter = CloudDateAdapter(object : CloudDateAdapter.OnDateClickListener {
            override fun onDateClick(item: CloudDateItem) {
                onDateItemClick(this@CloudDateDialog, item)
            }
        })
        bind.dateRecyclerView.adapter = adapter

        // Observing with viewLifecycleOwner ties the subscription to the view, so updates stop
        // once the view is destroyed.
        viewModel.dateItemsDataLiveData.observe(viewLifecycleOwner) { list ->
            showDateList(adapter, list)
        }
    }

    private fun setupWindow() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setWindowAnimations(R.style.DialogBottomAnimation)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The previous and next buttons go through clearSelection and confirmSelection, which only
        // move the view model to the previous or next month.
        bind.prevMonthButton.setOnClickListener { onClearClicked(this, it) }
        bind.nextMonthButton.setOnClickListener { onConfirmClicked(this, it) }
        bind.closeButton.setOnClickListener { onCancelClicked(this, it) }
    }

    private fun clearSelection() {
        viewModel.previousMonth()
    }

    private fun confirmSelection() {
        viewModel.nextMonth()
    }

    private fun notifySelected(item: CloudDateItem) {
        // Taps on non-clickable days are ignored. The listener is notified before the dialog is
        // dismissed.
        if (!item.isClickable) return
        dateSelectedListener?.onDateSelected(item.year, item.month, item.dayInt)
        dismiss()
    }

    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { updateLoading(this, it) }
        viewModel.errorMessageLiveData.observe(viewLifecycleOwner) { showError(this, it) }
    }

    interface OnDateSelectedListener {
        fun onDateSelected(year: Int, month: Int, day: Int)
    }

    fun setOnDateSelectedListener(listener: OnDateSelectedListener) {
        dateSelectedListener = listener
    }

    fun setDateList(items: List<CloudDate>) {
        dateList = items
    }

    fun setSelectedDate(year: Int, month: Int, day: Int) {
        this.year = year
        this.month = month
        this.day = day
    }

    /**
     * These helpers take the dialog as a parameter, so the listeners above pass the instance
     * explicitly.
     */
    companion object {
        private fun onDateItemClick(dialog: CloudDateDialog, item: CloudDateItem) {
            dialog.notifySelected(item)
        }

        private fun showDateList(adapter: CloudDateAdapter, list: List<CloudDateItem>) {
            Log.d(
                "CloudDateDialog",
                "Received date list with ${list.size} items on thread: ${Thread.currentThread().name}",
            )
            if (list.isNotEmpty()) {
                Log.d(
                    "CloudDateDialog",
                    "First item: day=${list.first().day}, dayInt=${list.first().dayInt}",
                )
            } else {
                Log.w("CloudDateDialog", "Date list is empty!")
            }

            // submitList diffs against the previous list using CloudDateItemDiffCallback, so only
            // changed cells rebind.
            adapter.submitList(list)
        }

        private fun onClearClicked(dialog: CloudDateDialog, v: View) {
            dialog.clearSelection()
        }

        private fun onConfirmClicked(dialog: CloudDateDialog, v: View) {
            dialog.confirmSelection()
        }

        private fun onCancelClicked(dialog: CloudDateDialog, v: View) {
            dialog.dismiss()
        }

        private fun updateLoading(dialog: CloudDateDialog, isLoading: Boolean) {
            // GONE rather than INVISIBLE lets the layout reclaim the loading view's space.
            dialog.bind.loadingView.visibility = if (isLoading) View.VISIBLE else View.GONE
            Log.d("CloudDateDialog", "Loading state: $isLoading")
        }

        private fun showError(dialog: CloudDateDialog, message: String?) {
            // A null message is ignored entirely. An empty one is logged but neither displayed nor
            // shown as a toast.
            if (message == null) return

            Log.e("CloudDateDialog", "Error: $message")
            if (message.isNotEmpty()) {
                dialog.bind.errorText.visibility = View.VISIBLE
                dialog.bind.errorText.text = message
                Toast.makeText(dialog.context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
