/*
 * Builds the cloud and SD playback list adapters over the lists given at construction and connects
 * the refresh and load-more gestures on the BackAdapter's fragments to caller callbacks. It also
 * keeps one selected item across both lists: selecting in one list clears every flag in the other,
 * marks the target, redraws the whole adapter and scrolls the fragment's list to the target. The
 * selection flags are stored on the list items themselves, so each change shows on screen only
 * after the notify call that follows it.
 */
package libm.cameraapp.main.stream.binder

import libm.cameraapp.main.stream.adapter.BackAdapter
import libm.cameraapp.main.stream.adapter.BackCloudAdapter
import libm.cameraapp.main.stream.adapter.BackSDAdapter
import libp.camera.player.data.CloudData
import libp.camera.player.data.PlayBackData

/**
 * Owns SmartRefreshLayout listeners and adapter/datasource management for
 * cloud + SD playback lists.
 */
internal class StreamPlaybackUiHost(
    private val uid: Long,
    private val deviceId: Long,
    private val role: Int,
    private val isAovDevice: Boolean,
    private val cloudDatas: List<CloudData>,
    private val sdDatas: ArrayList<PlayBackData>
) {

    /**
     * Does nothing when the adapter, its cloud fragment or its refresh layout is null. The refresh
     * layout passed to each listener is dropped, so the callbacks get no handle to end the
     * refresh.
     */
    fun bindCloudRefresh(
        backAdapter: BackAdapter?,
        onRefresh: () -> Unit,
        onLoadMore: () -> Unit
    ) {
        backAdapter?.getCloudFragment()?.smartRefresh()?.apply {
            setOnRefreshListener { refreshLayout -> onRefresh() }
            setOnLoadMoreListener { refreshLayout -> onLoadMore() }
        }
    }

    fun bindSdRefresh(
        backAdapter: BackAdapter?,
        onRefresh: () -> Unit,
        onLoadMore: () -> Unit
    ) {
        backAdapter?.getSDFragment()?.smartRefresh()?.apply {
            setOnRefreshListener { refreshLayout -> onRefresh() }
            setOnLoadMoreListener { refreshLayout -> onLoadMore() }
        }
    }

    fun createCloudAdapter(): BackCloudAdapter {
        return BackCloudAdapter(cloudDatas, uid, deviceId, role, isAovDevice)
    }

    /**
     * Only the clicked position is passed on; the adapter and view arguments are ignored.
     */
    fun createSdAdapter(onItemClick: (Int) -> Unit): BackSDAdapter {
        return BackSDAdapter(sdDatas, uid, deviceId, isAovDevice).apply {
            setOnItemClickListener { adapter, view, position -> onItemClick(position) }
        }
    }

    fun selectCloudItem(
        position: Int,
        backAdapter: BackAdapter?,
        cloudAdapter: BackCloudAdapter?,
        sdAdapter: BackSDAdapter?
    ): CloudData? {
        // A position outside the list returns null before any flag changes, so both lists keep
        // their current selection.
        val targetItem = cloudDatas.getOrNull(position) ?: return null
        // The SD flags are cleared first, so at most one item across both lists stays marked.
        clearSdSelection(sdAdapter)
        cloudDatas.forEach { it.isClicked = false }
        targetItem.isClicked = true
        // The whole range is redrawn because the index of the previously clicked item is not kept.
        cloudAdapter?.notifyItemRangeChanged(0, cloudAdapter.data.size)
        backAdapter?.getCloudFragment()?.recyclerView?.scrollToPosition(position)
        return targetItem
    }

    fun selectSdItem(
        position: Int,
        backAdapter: BackAdapter?,
        cloudAdapter: BackCloudAdapter?,
        sdAdapter: BackSDAdapter?
    ): PlayBackData? {
        val targetItem = sdDatas.getOrNull(position) ?: return null
        clearCloudSelection(cloudAdapter)
        // SD items carry two flags, switched and clicked. Both are reset on every item and then
        // both are set on the target.
        sdDatas.forEach {
            it.setItemSwitched(false)
            it.setClicked(false)
        }
        targetItem.setItemSwitched(true)
        targetItem.setClicked(true)
        sdAdapter?.notifyItemRangeChanged(0, sdAdapter.data.size)
        backAdapter?.getSDFragment()?.recyclerView?.scrollToPosition(position)
        return targetItem
    }

    /**
     * The flags are reset even when the adapter is null; only the redraw is skipped.
     */
    fun clearCloudSelection(cloudAdapter: BackCloudAdapter?) {
        cloudDatas.forEach { it.isClicked = false }
        cloudAdapter?.notifyItemRangeChanged(0, cloudAdapter.data.size)
    }

    fun clearSdSelection(sdAdapter: BackSDAdapter?) {
        sdDatas.forEach {
            it.setItemSwitched(false)
            it.setClicked(false)
        }
        sdAdapter?.notifyItemRangeChanged(0, sdAdapter.data.size)
    }

}
