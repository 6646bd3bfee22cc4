/*
 * Plays a list of local videos as horizontal pages that snap one at a time, opened from the album
 * with a shared-element transition, and lets the user share the visible video or switch to
 * landscape. The path list and start index come from the intent or saved state and feed a lazily
 * created AlbumVideoAdapter. Position follows the first visible page for the counter and saved
 * state. Lifecycle calls are forwarded to the adapter: pause in onStop, resume in onResume after
 * AutoSize density is set for the window shape, destroy in onDestroy. Each page's player is
 * stopped and released when its view detaches while scrolling. In landscape, back rotates to
 * portrait instead of closing.
 */
package libm.cameraapp.phonealbum.act

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.app.SharedElementCallback
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.util.Locale
import libm.cameraapp.phonealbum.R
import libm.cameraapp.phonealbum.adapter.AlbumVideoAdapter
import libm.cameraapp.phonealbum.databinding.AlbumActVideoBinding
import libm.cameraapp.phonealbum.fragment.AlbumFragment
import libp.camera.com.ComBindAct
import libp.camera.com.ui.ijk.view.ViewIjkVideo
import libp.camera.com.util.UtilFileShare
import libp.camera.tool.UtilToolBar
import me.jessyan.autosize.AutoSize

/**
 * Android播放视频专注类：
 * 主要功能：
 * 1、播放本地视频资源
 */
class VideoActivity : ComBindAct<AlbumActVideoBinding>() {
    /**
     * Paths shown one per page; the same list is handed to the adapter and saved on recreation.
     */
    private var videoPaths: ArrayList<String>? = null
    /**
     * Zero-based index of the first visible page; the counter shows it plus one.
     */
    private var position = 0
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Created by setupRecyclerView during onCreate; onStop, onResume and onDestroy reuse that
     * instance.
     */
    private val adapterLazy = lazy { createAdapter() }
    private val snapHelperLazy = lazy { createSnapHelper() }

    private fun requireSnapHelper() = snapHelperLazy.value

    private fun requireAdapter() = adapterLazy.value

    private fun createSnapHelper() = PagerSnapHelper()

    override fun getLayoutId() = R.layout.album_act_video

    override fun applyDefaultSystemBarInsets() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            videoPaths = savedInstanceState.getStringArrayList("EXTRA_ALBUM_DATA")
            position = savedInstanceState.getInt("EXTRA_ALBUM_POS")
        } else {
            videoPaths = intent.getStringArrayListExtra("EXTRA_ALBUM_DATA")
            position = intent.getIntExtra("EXTRA_ALBUM_POS", 0)
        }
        BarUtils.setStatusBarColor(this, 0)
        // The navigation bar is set to black, while the status bar color is set to 0 on the line
        // above.
        window.navigationBarColor = ResourcesCompat.getColor(resources,
                R.color.black, null)
        setupActionBar(R.id.toolbar, true)
        val sizeInfo: String
        // 阿拉伯语界面按系统区域设置格式化页码
        sizeInfo = if (Utils.getApp().getString(R.string.save) == "حفظ") {
            String.format(Locale.getDefault(), "%s / %s", position + 1, videoPaths?.size)
        } else {
            String.format(Locale.ENGLISH, "%s / %s", position + 1, videoPaths?.size)
        }
        binding.tvVideoSizeInfo.text = sizeInfo
        // 延迟共享元素进入动画，待列表就绪后再开始
        supportPostponeEnterTransition()
        setupSharedElementCallback()
        setupRecyclerView()
        setClickListeners(binding.ivVideoShare)
        // 视频播放过程中保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // 返回前记录当前显示的视频路径，供相册页面使用
    override fun onBackPressedRequested() {
        // The activity stays open, and portrait is updated later through onConfigurationChanged; a
        // second back press in portrait closes it.
        if (!portrait) {// 横屏时先切换回竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }
        // NO_POSITION (-1) occurs when no page is laid out; clickedCover is then left unchanged,
        // not read at index -1.
        val fileIndex = layoutManager!!.findFirstVisibleItemPosition()
        if (fileIndex != RecyclerView.NO_POSITION) AlbumFragment.clickedCover = videoPaths?.get(fileIndex)
        super.onBackPressedRequested()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps portrait in line with the real orientation; onResume, onClick and back handling
        // all branch on it.
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    override fun onStop() {
        super.onStop()
        // Pauses playback whenever the activity is no longer visible; onResume restarts it.
        requireAdapter().pauseVideo()
    }

    override fun onResume() {
        super.onResume()
        if (portrait) {
            val windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
            val bounds: Rect = windowMetrics.bounds
            // AutoSize's third argument picks width (true) or height (false) as the base. A
            // 1080x1920 window gives 1.78, not below 1.5, so 414 is used on width. A 1600x2000
            // window gives 1.25, so 736 is used on height.
            if (bounds.height() * 1.0f / bounds.width() < 1.5) {
                AutoSize.autoConvertDensity(this, 736f, false);
            } else {
                AutoSize.autoConvertDensity(this, 414f, true);
            }
        } else {
            AutoSize.autoConvertDensity(this, 736f, true);
        }
        UtilToolBar.setImmersiveMode(this)
        // Resumes after density and immersive mode are applied, so the player resumes with the new
        // layout settings.
        requireAdapter().resumeVideo()
    }

    override fun onDestroy() {
        // The activity is detached from the adapter before it is destroyed; the keep-screen-on
        // flag set in onCreate is then cleared.
        requireAdapter().actClickListener = null
        requireAdapter().destroy()
        // 取消屏幕常亮
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.iv_video_share) {
            val fileIndex = layoutManager!!.findFirstVisibleItemPosition()
            UtilFileShare.shareFile(File(requireAdapter().data[fileIndex]), "", "video/*")
        } else if (view.id == R.id.play_control_full) { // controller
            // Only requests the rotation; portrait itself changes when onConfigurationChanged
            // reports the new orientation.
            requestedOrientation = if (portrait) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun setupSharedElementCallback() {
        setEnterSharedElementCallback(object : SharedElementCallback() {
            override fun onMapSharedElements(names: List<String>, sharedElements: MutableMap<String, View>) {
                val videoHolder = binding.recyclerVideoAlbum.findViewHolderForItemId(
                        requireAdapter().getItemId(position))
                if (videoHolder != null) {
                    // The video view is the shared element, matching the tapped cover in the
                    // album.
                    sharedElements[names[0]] = videoHolder.itemView.findViewById<View>(R.id.vui_ijk_video)!!
                }
            }
        })
    }

    private fun setupRecyclerView() {
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Lets the adapter pass view clicks from its pages back to this activity's onClick.
        requireAdapter().actClickListener = this
        binding.recyclerVideoAlbum.layoutManager = layoutManager
        binding.recyclerVideoAlbum.adapter = requireAdapter()
        requireSnapHelper().attachToRecyclerView(binding.recyclerVideoAlbum)
        layoutManager!!.scrollToPositionWithOffset(position, 0)
        supportStartPostponedEnterTransition()
        // 释放视频区域的资源-scroll
        binding.recyclerVideoAlbum.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                // Every page layout must contain vui_ijk_video, because the lookup is forced
                // non-null. The page's layout is reset, its handler freed, playback stopped and
                // the player released, in that order.
                val ijkVideoView = view.findViewById<ViewIjkVideo>(R.id.vui_ijk_video)!!
                ijkVideoView.setVideoViewLayout(false)
                ijkVideoView.releaseHandler()
                ijkVideoView.ijkVideoView.stopPlayback()
                ijkVideoView.ijkVideoView.release(true)
            }
        })
        binding.recyclerVideoAlbum.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linear = recyclerView.layoutManager as LinearLayoutManager?
                position = linear!!.findFirstVisibleItemPosition()
                val sizeInfo = String.format("%s / %s", position + 1, videoPaths?.size)
                binding.tvVideoSizeInfo.text = sizeInfo
            }
        })
    }

    /**
     * The activity is passed as the third argument together with the path list captured at first
     * access.
     */
    private fun createAdapter(): AlbumVideoAdapter = AlbumVideoAdapter(R.layout.album_recycle_video, videoPaths, this)

    /**
     * Uses the same keys as the intent extras, so onCreate reads both sources the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("EXTRA_ALBUM_DATA", videoPaths)
        outState.putInt("EXTRA_ALBUM_POS", position)
    }
}
