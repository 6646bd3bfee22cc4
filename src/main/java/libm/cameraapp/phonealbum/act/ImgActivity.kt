/*
 * Shows a list of image paths as horizontal pages that snap one image at a time, opened from the
 * album with a shared-element transition on the tapped image. The list and start index come from
 * the intent, or from saved state after recreation, and feed a lazily built adapter. As the user
 * scrolls, position follows the first visible page. That index drives the "n / total" counter, the
 * saved state, and the cover path handed to AlbumFragment on back. The enter transition is held in
 * onCreate until the list is attached and scrolled to the start index.
 */
package libm.cameraapp.phonealbum.act

import android.app.SharedElementCallback
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.Locale
import libm.cameraapp.phonealbum.R
import libm.cameraapp.phonealbum.adapter.AlbumImgAdapter
import libm.cameraapp.phonealbum.databinding.AlbumActImgBinding
import libm.cameraapp.phonealbum.fragment.AlbumFragment
import libp.camera.com.ComBindAct
import libp.camera.com.util.UtilFileShare
import libp.camera.tool.UtilToolBar
import libp.camera.ui.photoview.ViewPhoto

/**
 * 点击（查看大图）照片资源详情
 */
class ImgActivity : ComBindAct<AlbumActImgBinding>() {
    /**
     * Paths shown one per page; the same list goes to the adapter and into saved state, and it
     * stays null if no extra was sent.
     */
    private var imagePaths: ArrayList<String>? = null
    /**
     * Zero-based index of the current page; the counter adds one, so index 2 of 5 paths reads "2 +
     * 1 / 5", that is "3 / 5".
     */
    private var position = 0
    /**
     * Page the snap helper last settled on; it starts at 0, so settling back on page 0 first does
     * not touch its zoom.
     */
    private var snapPosition = 0
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Created on the first requireAdapter call in onCreate, after imagePaths has been read, so the
     * adapter gets the loaded list.
     */
    private val adapterLazy = lazy { createAdapter() }
    private val snapHelperLazy = lazy { createSnapHelper() }

    override fun getLayoutId() = R.layout.album_act_img

    override fun applyDefaultSystemBarInsets() = false

    // 返回前记录当前显示的图片路径，供相册页面使用
    override fun onBackPressedRequested() {
        // Uses the tracked first-visible index, so mid-swipe the page whose left edge is on screen
        // is reported.
        AlbumFragment.clickedCover = imagePaths?.get(position)
        super.onBackPressedRequested()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.iv_image_share) {
            // Once PagerSnapHelper has settled, the first visible item is the single page on
            // screen.
            val fileIndex = layoutManager!!.findFirstVisibleItemPosition()
            UtilFileShare.shareFile(File(requireAdapter().data[fileIndex]), "", "image/*")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the intent so the same page reopens after recreation; a missing
        // intent index defaults to 0.
        if (savedInstanceState != null) {
            imagePaths = savedInstanceState.getStringArrayList("EXTRA_ALBUM_DATA")
            position = savedInstanceState.getInt("EXTRA_ALBUM_POS")
        } else {
            imagePaths = intent.getStringArrayListExtra("EXTRA_ALBUM_DATA")
            position = intent.getIntExtra("EXTRA_ALBUM_POS", 0)
        }
        BarUtils.setStatusBarColor(this, 0)
        UtilToolBar.setImmersiveMode(this)
        setupActionBar(R.id.toolbar, true)
        // 阿拉伯语界面按系统区域设置格式化页码
        val sizeInfo = if (Utils.getApp().getString(R.string.save) == "حفظ") {
            String.format(Locale.getDefault(), "%s / %s", position + 1, imagePaths?.size)
        } else {
            String.format(Locale.ENGLISH, "%s / %s", position + 1, imagePaths?.size)
        }
        binding.tvImageSizeInfo.text = sizeInfo
        // 延迟共享元素进入动画，待列表就绪后再开始
        supportPostponeEnterTransition()
        setClickListeners(binding.ivImageShare)
        setupSharedElementCallback()
        setupRecyclerView()
    }

    private fun setupSharedElementCallback() {
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: List<String>, sharedElements: MutableMap<String, View>) {
                // Looks up the holder by the adapter's item id for the current page; if none is
                // laid out yet, the map is left as passed in.
                val viewHolder = binding.recyclerImgAlbum.findViewHolderForItemId(
                        requireAdapter().getItemId(position))
                if (viewHolder != null) {
                    sharedElements[names[0]] = viewHolder.itemView.findViewById<View>(R.id.iv_album_img)!!
                }
            }
        })
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.recyclerImgAlbum.layoutManager = layoutManager
        binding.recyclerImgAlbum.adapter = requireAdapter()
        requireSnapHelper().attachToRecyclerView(binding.recyclerImgAlbum)
        // Jumps without animation so the tapped image is already in place when the held transition
        // starts on the next line.
        layoutManager!!.scrollToPositionWithOffset(position, 0)
        supportStartPostponedEnterTransition()
        binding.recyclerImgAlbum.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linear = recyclerView.layoutManager as LinearLayoutManager?
                position = linear!!.findFirstVisibleItemPosition()
                val sizeInfo = String.format("%s / %s", position + 1, imagePaths?.size)
                binding.tvImageSizeInfo.text = sizeInfo
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 当前为停止滑动
                    // The snap view is the page the helper aligned to, which may differ from the
                    // first-visible index kept in position.
                    val view: View? = requireSnapHelper().findSnapView(layoutManager)
                    if (view != null) {
                        val position = layoutManager!!.getPosition(view)
                        // Only a change of settled page resets zoom, so ending a drag on the same
                        // page keeps its scale.
                        if (snapPosition != position) {
                            snapPosition = position
                            // 切换页面后，将缩放比例重置为 1
                            val itemViewHolder = binding.recyclerImgAlbum.findViewHolderForItemId(
                                    requireAdapter().getItemId(snapPosition))
                            if (itemViewHolder != null) {
                                // Only the newly settled page's holder is checked; the reset is
                                // animated and skipped when the scale is already 1.
                                if (itemViewHolder.itemView.findViewById<ViewPhoto>(
                                                R.id.iv_album_img)!!.scale != 1f) {
                                    itemViewHolder.itemView.findViewById<ViewPhoto>(
                                            R.id.iv_album_img)!!.setScale(1f, true)
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    private fun createSnapHelper() = PagerSnapHelper()

    /**
     * Reads imagePaths at first access, which is why onCreate loads the paths before
     * setupRecyclerView.
     */
    private fun createAdapter() = AlbumImgAdapter(R.layout.album_recycle_img, imagePaths)

    private fun requireAdapter() = adapterLazy.value

    private fun requireSnapHelper() = snapHelperLazy.value

    /**
     * Uses the same keys as the intent extras, so onCreate reads both sources the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("EXTRA_ALBUM_DATA", imagePaths)
        outState.putInt("EXTRA_ALBUM_POS", position)
    }
}
