/*
 * Shows day cells in a RecyclerView, with ListAdapter diffing each submitted list of
 * CloudDateItem. Each row gets both the item and the click listener through data binding, so taps
 * reach OnDateClickListener from the layout rather than from code here. Identity and change
 * detection come from the date fields and state flags compared in CloudDateItemDiffCallback.
 */
package libm.cameraapp.main.device.dialog

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import libm.cameraapp.main.databinding.ItemCloudDateBinding

class CloudDateAdapter(private val listener: OnDateClickListener):
    ListAdapter<CloudDateItem, CloudDateAdapter.ViewHolder>(
        CloudDateItemDiffCallback()
    ) {

    /**
     * Implemented by the host to react to a tapped day cell.
     */
    interface OnDateClickListener {
        fun onDateClick(item: CloudDateItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCloudDateBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        Log.d(
            "CloudDateAdapter",
            "onBindViewHolder: position=$position, itemCount=$itemCount, day=${item.day}",
        )
        holder.bind(item)
    }

    inner class ViewHolder(private val binding: ItemCloudDateBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CloudDateItem) {
            Log.d(
                "CloudDateAdapter",
                "Binding item: day=${item.day}, dayInt=${item.dayInt}, isSelected=${item.isSelected}, isClickable=${item.isClickable}",
            )
            binding.setItem(item)
            binding.setListener(listener)
            // Forces the binding to apply immediately, so a recycled row does not show the
            // previous item's values until the next frame.
            binding.executePendingBindings()
        }
    }

    private class CloudDateItemDiffCallback : DiffUtil.ItemCallback<CloudDateItem>() {
        /**
         * Identity is the calendar date: a cell with the same year, month and dayInt counts as the
         * same item, for example dayInt 12 before and after it is selected.
         */
        override fun areItemsTheSame(oldItem: CloudDateItem, newItem: CloudDateItem): Boolean {
            return oldItem.year == newItem.year &&
                oldItem.month == newItem.month &&
                oldItem.dayInt == newItem.dayInt
        }

        /**
         * Only reached for items with the same date, so year and month are not checked again. A
         * change in hasData, selection, future or clickable flags, or the day label rebinds that
         * one cell.
         */
        override fun areContentsTheSame(oldItem: CloudDateItem, newItem: CloudDateItem): Boolean {
            return oldItem.hasData == newItem.hasData &&
                oldItem.isSelected == newItem.isSelected &&
                oldItem.isFuture == newItem.isFuture &&
                oldItem.isClickable == newItem.isClickable &&
                oldItem.day == newItem.day
        }
    }
}
