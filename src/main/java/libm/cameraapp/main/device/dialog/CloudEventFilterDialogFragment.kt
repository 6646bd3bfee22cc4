/*
 * Shows a full-width dialog anchored to the bottom of the screen that lets the user pick one cloud
 * event type from a fixed list of seven rows. The type to pre-check arrives as an enum ordinal in
 * the fragment arguments and is turned back into selectedType in onCreate. Each row is bound
 * against that shared selectedType, so only the matching row shows its check mark. A click on a
 * different row updates selectedType, reports it to the hosting activity if that activity
 * implements the listener, refreshes every row and then closes the dialog.
 */
package libm.cameraapp.main.device.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.DialogCloudEventFilterBinding
import libm.cameraapp.main.databinding.ItemCloudEventOptionBinding

class CloudEventFilterDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws
     * IllegalStateException if it is read outside that window.
     */
    private var _binding: DialogCloudEventFilterBinding? = null

    private val requireBinding get() = checkNotNull(_binding)

    /**
     * Stays null unless the hosting activity implements the interface; without it, a click still
     * changes the selection and closes the dialog but nobody is told.
     */
    private var listener: OnCloudEventTypeSelectedListener? = null

    private data class ItemData(
        val type: CloudEventType,
        val iconRes: Int,
        val nameRes: Int,
    )

    /**
     * Starts as ALL, is replaced in onCreate from the arguments, and is changed by row clicks that
     * the view holders make through the outer instance.
     */
    private var selectedType: CloudEventType = CloudEventType.ALL

    /**
     * Built once per fragment instance, on first use in onViewCreated.
     */
    private val items: List<ItemData> by lazy {
        buildItems()
    }

    /**
     * List order is display order, with one entry for each of the seven enum constants.
     */
    private fun buildItems(): List<ItemData> {
        return listOf(
            ItemData(
                type = CloudEventType.ALL,
                iconRes = R.mipmap.mip_cloudplayback_all,
                nameRes = R.string.cloud_event_type_all,
            ),
            ItemData(
                type = CloudEventType.MOTION,
                iconRes = R.mipmap.mip_cloudplayback_move,
                nameRes = R.string.cloud_event_type_motion,
            ),
            ItemData(
                type = CloudEventType.CALL,
                iconRes = R.mipmap.mip_cloudplayback_call,
                nameRes = R.string.cloud_event_type_call,
            ),
            ItemData(
                type = CloudEventType.LOW_BATTERY,
                iconRes = R.mipmap.mip_cloudplayback_low_battery,
                nameRes = R.string.cloud_event_type_low_battery,
            ),
            ItemData(
                type = CloudEventType.HUMAN,
                iconRes = R.mipmap.mip_cloudplayback_person,
                nameRes = R.string.cloud_event_type_human,
            ),
            ItemData(
                type = CloudEventType.CAR,
                iconRes = R.mipmap.mip_cloudplayback_car,
                nameRes = R.string.cloud_event_type_car,
            ),
            ItemData(
                type = CloudEventType.PET,
                iconRes = R.mipmap.mip_cloudplayback_pet,
                nameRes = R.string.cloud_event_type_pet,
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle gives ALL.ordinal, which is 0, and so does a bundle without the key; an
        // index such as 9 falls outside 0..6 and also maps to ALL.
        val selectedTypeIndex = arguments?.getInt("arg_selected_type") ?: CloudEventType.ALL.ordinal
        val allEventTypes = CloudEventType.values()
        selectedType = if (selectedTypeIndex in allEventTypes.indices) {
            allEventTypes[selectedTypeIndex]
        } else {
            CloudEventType.ALL
        }
        // setStyle must run before the dialog is created, so it is called here rather than in
        // onStart.
        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogCloudEventFilterBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Color value 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            setBackgroundDrawable(ColorDrawable(0))

            // The attributes are edited and then assigned back so the window applies them: full
            // width, content height, pinned to the bottom edge.
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.BOTTOM
            attributes = params
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity is OnCloudEventTypeSelectedListener) {
            listener = activity as OnCloudEventTypeSelectedListener
        }

        requireBinding.tvTitle.setText(R.string.cloud_event_type_title)
        requireBinding.ivClose.setOnClickListener(::onCloseClicked)

        val itemsAdapter = EventTypeAdapter()
        with(requireBinding.rvEventType) {
            layoutManager = LinearLayoutManager(this@CloudEventFilterDialogFragment.context)
            adapter = itemsAdapter
        }
        // ListAdapter diffs this list with ItemDataDiffCallback.
        itemsAdapter.submitList(items)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private class ItemDataDiffCallback : DiffUtil.ItemCallback<ItemData>() {

        /**
         * Rows count as the same item when they share a type, so each type is expected to appear
         * only once.
         */
        override fun areItemsTheSame(oldItem: ItemData, newItem: ItemData): Boolean {
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(oldItem: ItemData, newItem: ItemData): Boolean {
            // Data class equality compares type, icon and name resource together.
            return oldItem == newItem
        }
    }

    private inner class EventTypeAdapter : ListAdapter<ItemData, EventTypeViewHolder>(
        ItemDataDiffCallback()
    ) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventTypeViewHolder {
            val binding = ItemCloudEventOptionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )

            return EventTypeViewHolder(binding)
        }

        override fun onBindViewHolder(holder: EventTypeViewHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item)
        }
    }

    private inner class EventTypeViewHolder(
        private val binding: ItemCloudEventOptionBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("NotifyDataSetChanged")
        fun bind(item: ItemData) {
            with(binding) {
                ivIcon.setImageResource(item.iconRes)
                tvName.setText(item.nameRes)
                // Reads the fragment's current selectedType at bind time, so rebinding is what
                // moves the check mark.
                val isSelectedOption = item.type == selectedType
                ivCheck.visibility = if (isSelectedOption) View.VISIBLE else View.GONE
                clRoot.setOnClickListener {
                    // Tapping the row that is already selected skips both the callback and the
                    // refresh and only dismisses.
                    if (selectedType != item.type) {
                        selectedType = item.type
                        // The listener gets the new type first, and then every row is rebound so
                        // that the check mark follows the selection.
                        listener?.onCloudEventTypeSelected(selectedType)
                        (requireBinding.rvEventType.adapter as? EventTypeAdapter)?.notifyDataSetChanged()
                    }
                    dismiss()
                }
            }
        }
    }

    /**
     * 伴随对象，提供创建 CloudEventFilterDialogFragment 实例的静态方法。
     */
    companion object {

        /**
         * Stores the ordinal, so HUMAN is passed as 4; onCreate reverses this through
         * CloudEventType.values().
         */
        fun newInstance(
            selected: CloudEventType,
        ): CloudEventFilterDialogFragment {
            val fragment = CloudEventFilterDialogFragment()
            val args = Bundle()
            args.putInt("arg_selected_type", selected.ordinal)
            fragment.arguments = args
            return fragment
        }
    }
}
