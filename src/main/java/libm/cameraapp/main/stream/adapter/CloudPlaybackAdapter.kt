/*
 * Shows cloud playback videos in a grid grouped by hour, with a no-data footer row when there are
 * no items. setData flattens the videos into one items list of hour titles, each followed by its
 * videos, and getItemViewType, onCreateViewHolder and onBindViewHolder all index that list by
 * adapter position. Selection lives in each CloudData's isChecked flag, which taps toggle while
 * editMode is on. getSelectedVideos and isAllSelected read it back, and isAllSelected also feeds
 * selectionListener. VideoSpanSizeLookup gives titles and the footer 3 spans and videos 1, so
 * titles fill a row in a three-span GridLayoutManager.
 */
package libm.cameraapp.main.stream.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.lang.ref.WeakReference

import libm.cameraapp.main.R
import libm.cameraapp.main.data.GroupedListItem

import libp.camera.player.data.CloudData
import libp.camera.tool.AITypeConverter

/**
 *  云端回看列表适配器
 * */
@StabilityInferred(parameters = 0)
class CloudPlaybackAdapter(context: Context, private val isAovDevice: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType; the footer type occurs only while items is
     * empty.
     */
    private companion object {
        private const val TYPE_GROUP_TITLE = 0
        private const val TYPE_VIDEO_CONTENT = 1
        private const val TYPE_FOOTER = 2
    }

    /**
     * Flattened rows: a GroupTitleItem for each hour followed by that hour's VideoContentItem
     * entries, so an adapter position maps straight onto an index here.
     */
    private val items: MutableList<GroupedListItem> = mutableListOf()
    /**
     * Consulted only when items is empty, where it decides between a single footer row and zero
     * rows.
     */
    private var footerVisible = false
    /**
     * Held weakly so the adapter does not keep the context alive; applyDurationIcon sets no icon
     * once the reference is cleared.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private var editMode = false
    private var itemClickListener: ((CloudData, Int, View) -> Unit)? = null
    private var selectionListener: ((Boolean) -> Unit)? = null

    //region 逻辑实现=================
    /**
     * 设置数据
     * @param videos 视频列表
     */
    fun setData(videos: List<CloudData>) {
        items.clear()
        // linkedMapOf keeps hours in first-seen order and merges videos with the same hourGroup
        // even when they are not adjacent; e.g. hours A, B, A give rows A-title, A1, A2, B-title,
        // B1.
        val groupMap = linkedMapOf<String, MutableList<CloudData>>()
        videos.forEach { video ->
            val key = video.hourGroup
            groupMap.getOrPut(key) { mutableListOf() }.add(video)
        }
        groupMap.forEach { (hour, videoList) ->
            items.add(GroupedListItem.GroupTitleItem(hour))
            items.addAll(videoList.map { GroupedListItem.VideoContentItem(it) })
        }
        // Set to true here so that an empty videos list shows the no-data footer as its single
        // row.
        footerVisible = true
        notifyDataSetChanged()
    }

    /**
     * 设置底部是否可见
     */
    fun setFooterVisible(visible: Boolean) {
        // Only stores the flag; the row count follows it at the next list refresh.
        footerVisible = visible
    }


    /**
     * Returns the checked CloudData objects themselves, in row order, skipping title rows.
     */
    fun getSelectedVideos(): List<CloudData> {
        return items.filterIsInstance<GroupedListItem.VideoContentItem>()
            .map { it.video }
            .filter { it.isChecked }
    }

    fun selectAll(checked: Boolean) {
        items.filterIsInstance<GroupedListItem.VideoContentItem>().forEach { item ->
            item.video.isChecked = checked
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        items.filterIsInstance<GroupedListItem.VideoContentItem>().forEach { item ->
            item.video.isChecked = false
        }
        notifyDataSetChanged()
    }

    /**
     * With no video rows this returns false, so the all-selected state is false when the list is
     * empty.
     */
    fun isAllSelected(): Boolean {
        val list = items.filterIsInstance<GroupedListItem.VideoContentItem>()
        if (list.isEmpty()) return false
        return list.all { it.video.isChecked }
    }

    /**
     * Leaves footerVisible as it was, so whether the footer appears afterwards depends on its last
     * value.
     */
    fun clearItems() {
        items.clear()
    }
    //endregion


    //region item监听=================================
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // Leaving edit mode unchecks every video, so selections do not carry into the next edit
        // session.
        if (!editMode) {
            clearSelection()
        }
        notifyDataSetChanged() //刷新列表
    }

    fun setItemClickListener(listener: ((CloudData, Int, View) -> Unit)?) {
        itemClickListener = listener
    }

    fun setSelectionListener(listener: ((Boolean) -> Unit)?) {
        selectionListener = listener
    }
    //endregion


    //region Holder=================================

    @StabilityInferred(parameters = 0)
    class GroupTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val hourText: TextView = itemView.findViewById(R.id.tv_playback_hour)
    }

    @StabilityInferred(parameters = 0)
    class VideoContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverImage: ImageView = itemView.findViewById(R.id.iv_cover)
        val timeText: TextView = itemView.findViewById(R.id.tv_time)
        val durationText: TextView = itemView.findViewById(R.id.tv_duration)
        val checkIcon: ImageView = itemView.findViewById(R.id.iv_check)
    }

    @StabilityInferred(parameters = 0)
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    //endregion

    override fun getItemCount(): Int {
        /**
         * With no items there is one footer row if footerVisible is true, otherwise none; when
         * items exist the footer is not counted.
         */
        return if (items.isEmpty()) {
            if (footerVisible) 1 else 0
        } else {
            items.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The position is ignored when items is empty, since the only row then is the footer.
        if (items.isEmpty()) {
            return TYPE_FOOTER
        }
        return when (items[position]) {
            is GroupedListItem.GroupTitleItem -> TYPE_GROUP_TITLE
            is GroupedListItem.VideoContentItem -> TYPE_VIDEO_CONTENT
            else -> throw IllegalArgumentException("未知item类型")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GROUP_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_playback_hour_top, parent, false)
                GroupTitleViewHolder(view)
            }

            TYPE_VIDEO_CONTENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_card, parent, false)
                VideoContentViewHolder(view)
            }

            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.com_layout_no_data, parent, false)
                val context: Context = parent.context
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white))
                EmptyViewHolder(view)
            }

            else -> throw IllegalArgumentException("未知item类型")

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding branches on the holder class; EmptyViewHolder needs no data and matches neither
        // branch.
        if (holder is GroupTitleViewHolder) {
            val groupItem = items[position] as GroupedListItem.GroupTitleItem
            holder.hourText.text = groupItem.hour
        } else if (holder is VideoContentViewHolder) {
            val contentItem = items[position] as GroupedListItem.VideoContentItem
            val videoData = contentItem.video
            Glide.with(holder.itemView.context)
                .load(videoData.thumbnail)
                .placeholder(R.mipmap.mip_bg_normal)
                .error(R.mipmap.mip_bg_normal)
                .into(holder.coverImage)
            holder.timeText.text = videoData.formattedStartTime
            holder.durationText.text = videoData.duration
            // The check icon is visible only in edit mode, but its image is always set from
            // isChecked, so it is already correct when edit mode turns on.
            holder.checkIcon.visibility = if (editMode) View.VISIBLE else View.GONE

            holder.checkIcon.setImageResource(if (videoData.isChecked) R.mipmap.cloudplayback_act_check else R.mipmap.cloudplayback_act_uncheck)
            // Non-AOV devices pick an icon from the alarmType bits. 0x20000 is tested before 0x1,
            // so a record with both bits gets the call icon. With neither bit, the drawable is
            // cleared, because a recycled TextView may still hold an earlier icon.
            if (!isAovDevice) {
                val resourceId = when {
                    (videoData.alarmType and 0x20000) != 0L -> R.mipmap.mip_cloud_playback_call
                    (videoData.alarmType and 0x1) != 0L -> R.mipmap.mip_cloud_playback_motion
                    else -> -1
                }
                // -1 表示没有对应图标
                if (resourceId != -1) {
                    applyDurationIcon(holder.durationText, resourceId)
                } else {
                    holder.durationText.setCompoundDrawables(null, null, null, null)
                }
            } else {
                // For eventType "other", the drawable is cleared first and each matching
                // AITypeConverter test then overwrites it, so the last match wins: data passing
                // both the person and pet tests ends with the pet icon.
                if (videoData.eventType == "other") {
                    holder.durationText.setCompoundDrawables(null, null, null, null)
                    if (AITypeConverter.hasFlagOne(videoData.data)) {
                        applyDurationIcon(holder.durationText, R.mipmap.mip_cloud_playback_person)
                    }

                    if (AITypeConverter.hasFlagTwoFourEight(videoData.data)) {
                        applyDurationIcon(holder.durationText, R.mipmap.mip_cloud_playback_car)
                    }

                    if (AITypeConverter.hasFlagSixteenThirtyTwo(videoData.data)) {
                        applyDurationIcon(holder.durationText, R.mipmap.mip_cloud_playback_pet)
                    }
                } else {
                    // Any eventType other than "other", "person" or "car" falls through to the pet
                    // icon.
                    if (videoData.eventType == "person") {
                        applyDurationIcon(holder.durationText, R.mipmap.mip_cloud_playback_person)
                    } else if (videoData.eventType == "car") {
                        applyDurationIcon(holder.durationText, R.mipmap.mip_cloud_playback_car)
                    } else {
                        applyDurationIcon(holder.durationText, R.mipmap.mip_cloud_playback_pet)
                    }
                }

            }

            // 统一处理勾选点击事件
            holder.checkIcon.setOnClickListener {
                // Flips the same CloudData object the list holds, so getSelectedVideos sees the
                // change without a rebind. Only this row's icon is refreshed, then the listener
                // receives the new all-selected state.
                videoData.isChecked = !videoData.isChecked
                holder.checkIcon.setImageResource(if (videoData.isChecked) R.mipmap.cloudplayback_act_check else R.mipmap.cloudplayback_act_uncheck)
                selectionListener?.invoke(isAllSelected())
            }

            // 统一处理item点击事件
            holder.itemView.setOnClickListener {
                // In edit mode, a tap on the row acts like a tap on the check icon. Otherwise it
                // reports the video, the position captured at bind time and the tapped view.
                if (editMode) {
                    videoData.isChecked = !videoData.isChecked
                    holder.checkIcon.setImageResource(if (videoData.isChecked) R.mipmap.cloudplayback_act_check else R.mipmap.cloudplayback_act_uncheck)
                    selectionListener?.invoke(isAllSelected())
                } else {
                    itemClickListener?.invoke(videoData, position, it)
                }
            }
        }
    }

    /**
     * 设置时长左侧的警报图标
     */
    private fun applyDurationIcon(tvDuration: TextView, iconRes: Int) {
        // Resolves the drawable through the weakly held adapter context rather than the TextView's
        // context. If that context has been collected, the drawable is null and the TextView keeps
        // its current icon.
        val drawable: Drawable? = contextRef.get()?.let {
            ResourcesCompat.getDrawable(it.resources, iconRes, null)
        }
        if (drawable != null) {
            val width = drawable.minimumWidth
            val height = drawable.minimumHeight
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size before it is placed left of the text.
            drawable.setBounds(0, 0, width, height)
            tvDuration.setCompoundDrawables(drawable, null, null, null)
        }
    }

    inner class VideoSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Titles and the footer take 3 spans and video cards take 1, so three cards fit per
            // row in a three-span grid.
            return when (getItemViewType(position)) {
                TYPE_GROUP_TITLE,
                TYPE_FOOTER -> 3 // 独占一行

                else -> 1 // 普通 item 占 1
            }
        }
    }
}
