/*
 * Maps the shared-element name to the video view of the page currently shown, so the return
 * transition animates from that page.
 */
package libm.cameraapp.main.device.activity

import android.view.View

import androidx.core.app.SharedElementCallback
import androidx.recyclerview.widget.RecyclerView

import libm.cameraapp.main.R

class CloudStorageVideoActSharedElementCallback : SharedElementCallback() {
    /**
     * Must be assigned before any transition runs.
     */
    internal lateinit var activity: CloudStorageVideoAct

    override fun onMapSharedElements(
        names: List<String?>,
        sharedElements: MutableMap<String?, View?>
    ) {
        // Is null when that item is not laid out, and then nothing gets mapped.
        val selectedViewHolder: RecyclerView.ViewHolder? = activity.videoBinding.rvEventView
            .findViewHolderForItemId(
                activity
                    .playAdapter
                    .getItemId(activity.albumPos)
            )
        val img = activity.albumData?.get(activity.albumPos)
        if (selectedViewHolder?.itemView != null) {
            sharedElements.put(
                names[0], selectedViewHolder.itemView.findViewById<View?>(R.id.vui_rv_event_view)
            )
        }
    }
}
