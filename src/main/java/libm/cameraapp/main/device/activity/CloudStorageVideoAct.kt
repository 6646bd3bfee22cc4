/*
 * Shows cloud-stored event videos as a horizontal list that snaps one page at a time, opening at a
 * passed-in position, and lets the user share, download or delete the video in view. The album
 * list, device and user come from the launching intent. The album list and position can also come
 * from saved state. The adapter is built lazily from these values, so they must be set before
 * setRecycleAdapter first touches it. Share and download both run through runDownload, which
 * fetches each segment on a file thread pool, collects the saved files and updates the item's
 * icon. Each successful delete adds a JSON record to a result that finish() returns to the caller.
 */
package libm.cameraapp.main.device.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils

import java.io.File
import java.util.Locale

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.asCoroutineDispatcher

import libm.cameraapp.main.R
import libm.cameraapp.main.databinding.ActivityCloudStorageVideoBinding
import libm.cameraapp.main.device.adapter.CloudStorageVideoPlayAdapter
import libm.cameraapp.main.event.fragment.EventTypeFragment

import libp.camera.com.ComBindAct
import libp.camera.com.util.UtilFileShare
import libp.camera.data.data.User
import libp.camera.data.data.UserDevice
import libp.camera.player.NCloud
import libp.camera.player.data.CloudData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.player.utils.VideoDownUtil
import libp.camera.tool.UtilCloudVideoFile
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilThreadPool
import libp.camera.tool.UtilToast
import libp.camera.tool.UtilToolBar
import libp.camera.tool.glide.GlideApp
import libp.camera.ui.DialogLoading

import me.jessyan.autosize.AutoSize

import org.json.JSONArray
import org.json.JSONObject

class CloudStorageVideoAct : ComBindAct<ActivityCloudStorageVideoBinding>() {
    /**
     * Delete removes entries from this list and then notifies the adapter by position, and the
     * page counter reads its size.
     */
    internal var albumData: ArrayList<CloudData>? = null // 图片数据
    /**
     * Tracks the page in view: it is read from the intent or saved state, then rewritten by the
     * scroll listener, and read by runDownload, back handling, configuration changes and the
     * shared-element callback.
     */
    internal var albumPos: Int = 0 // 初始位置
    /**
     * Built on first use by showLoading3 and reused afterwards; only the share path shows it.
     */
    private var loadingDialog3: DialogLoading? = null

    /**
     * Does nothing when the dialog was never built or is already hidden, so finish() and
     * runDownload can both call it unconditionally.
     */
    private fun dismissLoading2() {
        loadingDialog3?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Assigned in setRecycleAdapter and force-unwrapped there, so it must be set before the scroll
     * call.
     */
    private var layoutManager: LinearLayoutManager? = null

    // 下载（保存或分享）相关变量
    private var downloadCount = 0
    /**
     * While this job is active, share and download clicks return at once, so only one download run
     * happens at a time. downloadCount above is the segment index handed to the downloader; it
     * rises once per saved segment and is reset to 0 when a run ends.
     */
    private var downloadJob: Job? = null
    private var userDevice: UserDevice? = null
    /**
     * Stays 0 when no user extra was passed; it becomes part of every local file path lookup.
     */
    private var userId: Long = 0L
    private var user: User? = null
    /**
     * Shared by the share check in the click handler and by runDownload; the share path clears it
     * before each use.
     */
    private val savedFiles = ArrayList<File>()

    // 专用线程池
    private val dispatcher: ExecutorCoroutineDispatcher = UtilThreadPool.getFilePool().asCoroutineDispatcher()

    // 存储删除的json数据
    private val deleteJsonArray = JSONArray()

    /**
     * The first access captures albumData, userDevice and userId as they are at that moment, which
     * is why onCreate reads them before calling setRecycleAdapter.
     */
    internal val playAdapter by lazy { createPlayAdapter() }
    private val pagerSnapHelper by lazy { createPagerSnapHelper() }

    // 供共享元素回调访问页面绑定
    internal val videoBinding: ActivityCloudStorageVideoBinding
        get() = binding

    private fun createPagerSnapHelper(): PagerSnapHelper {
        return PagerSnapHelper()
    }

    /**
     * Downloads the URLs in order on the file dispatcher, passing downloadCount as the segment
     * index, and stops at the first segment that yields no path. For a share it shows the loading
     * dialog. For a download in portrait it swaps the download icon for the progress bar. Example:
     * with three URLs and an empty result for the second, savedFiles holds one file, the run ends
     * as failed and a failure toast is shown. The finally block resets the counter and restores
     * the UI.
     */
    private suspend fun runDownload(
        urls: List<String>,
        cloudData: CloudData,
        downloadImg: ImageView?,
        progressBar: ProgressBar?,
        itemPosition: Int,
        isShare: Boolean
    ) {
        // 初始化 UI 状态
        if (isShare) {
            showLoading3()
        } else {
            if (portrait) {
                downloadImg?.visibility = View.INVISIBLE
                progressBar?.visibility = View.VISIBLE
            }
        }

        // Starts true and becomes false only when there is no device or a segment fails.
        var isDownloadSuccess = true
        try {
            val uDevice = userDevice

            // 设备校验
            if (uDevice == null) {
                isDownloadSuccess = false
            } else {
                // 遍历下载 URL 列表
                for (url in urls) {
                    // The download runs on the file pool, and execution resumes on
                    // lifecycleScope's main dispatcher, so the view updates below stay on the UI
                    // thread.
                    val savedPath = withContext(dispatcher) {
                        VideoDownUtil.getInstance().downloadCloudVideo(
                            url,
                            userId,
                            uDevice.device.id,
                            cloudData.startTime.toLong(),
                            downloadCount
                        )
                    }
                    // 页面已销毁时不再继续
                    if (binding == null) {
                        // Returning here still runs the finally block, which resets the counter
                        // and dismisses the dialog.
                        return
                    }
                    // 刷新 Adapter 对应项
                    if (itemPosition in playAdapter.data.indices) {
                        // Rebinds the item after each segment so the adapter can reflect the
                        // progress on disk; the index is range-checked because a delete may have
                        // shortened the list meanwhile.
                        playAdapter.notifyItemChanged(itemPosition)
                    }

                    // A null or empty path counts as failure; the segments already saved stay in
                    // savedFiles but are never shared.
                    if (savedPath.isNullOrEmpty()) {
                        isDownloadSuccess = false
                        break
                    } else {
                        savedFiles.add(File(savedPath))
                        downloadCount++
                    }
                }
            }
        } finally {
            // Resets the counter so the next run numbers its segments from 0 again.
            downloadCount = 0
            if (isShare) {
                dismissLoading2()
            }
            // 下载完成后，更新图标状态
            if (itemPosition == albumPos) {
                // Reached only when the finished item is still the page in view. If the user has
                // scrolled away, the icon, the share sheet and the toast are all skipped.
                progressBar?.visibility = View.GONE

                // 设置最终图标：成功 或 失败/未下载
                if (downloadImg != null) {
                    val iconRes = if (isDownloadSuccess) {
                        R.mipmap.mip_event_download_success
                    } else {
                        R.mipmap.mip_event_download
                    }
                    GlideApp.with(Utils.getApp().applicationContext)
                        .load(iconRes)
                        .into(downloadImg)
                }

                // 竖屏模式：恢复按钮显示
                if (portrait) {
                    downloadImg?.visibility = View.VISIBLE
                }

                // Toast 提示

                if (isDownloadSuccess) {
                    if (isShare) {
                        UtilLog.logDebug("hmTest", "分享数据：${savedFiles.size}")
                        if (savedFiles.size == 1) {
                            // A single segment is shared as one file; two or more go through the
                            // multi-file share.
                            UtilFileShare.shareFile(savedFiles[0], "", "video/*")
                        } else {
                            UtilFileShare.shareFiles(savedFiles, "", "video/*")
                        }
                    } else {
                        UtilToast.showToast(getString(R.string.download_save))
                    }
                } else {
                    UtilToast.showToast(getString(if (isShare) R.string.share_faled else R.string.download_faled))
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_cloud_storage_video

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActionBar(R.id.toolbar, true)
        // On restore, the album list and position come from saved state, while the device and user
        // are reread from the intent extras; the extras must exist, or the non-null assertion
        // throws.
        if (savedInstanceState != null) {
            albumData =
                savedInstanceState.getSerializable("EXTRA_ALBUM_DATA") as ArrayList<CloudData>?
            userDevice =
                intent.extras!!.getSerializable("EXTRA_USER_DEVICE") as UserDevice?
            albumPos = savedInstanceState.getInt("EXTRA_ALBUM_POS")
            user =
                intent.extras!!.getSerializable("EXTRA_USER") as User?
        } else {
            // API 33 and later use the typed getSerializableExtra; older versions use the untyped
            // form with a safe cast.
            albumData = if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(
                    "EXTRA_ALBUM_DATA",
                    ArrayList::class.java
                ) as ArrayList<CloudData>?
            } else {
                intent.getSerializableExtra("EXTRA_ALBUM_DATA") as? ArrayList<CloudData>
            }
            userDevice =
                intent.extras!!.getSerializable("EXTRA_USER_DEVICE") as UserDevice?
            albumPos =
                intent.getIntExtra("EXTRA_ALBUM_POS", 0)
            user =
                intent.extras!!.getSerializable("EXTRA_USER") as User?
        }
        userId = user?.id ?: 0L
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        window.navigationBarColor = ResourcesCompat.getColor(resources, R.color.black, null)
        var dateFormat = "%s / %s"
        // When the app's save string equals this literal, the counter uses the default locale's
        // digits; every other case formats with English digits. Example: albumPos 2 in a list of 5
        // shows "3 / 5".
        if (Utils.getApp().getString(R.string.save) == "حفظ") {
            dateFormat = String.format(
                Locale.getDefault(), dateFormat, albumPos + 1,
                albumData?.size
            )
        } else {
            dateFormat = String.format(
                Locale.ENGLISH, dateFormat, albumPos + 1,
                albumData?.size
            )
        }
        binding.tvBarEventViewCount.text = dateFormat
        // The enter transition waits until setRecycleAdapter has scrolled the list to albumPos,
        // which then starts it again.
        supportPostponeEnterTransition()

        setRecycleAdapter()

        // Keeps the screen on during playback; finish() clears this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun setRecycleAdapter() {
        layoutManager = LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL, false
        )
        // Registers the activity as the adapter's click listener; onClick handles the full-screen
        // toggle.
        playAdapter.setActClickListener(this)
        playAdapter.addChildClickViewIds(
            R.id.iv_rv_event_share, R.id.iv_rv_event_download, R.id.iv_rv_event_delete
        )
        playAdapter.setOnItemChildClickListener { _, view, pos ->
            val data: CloudData = albumData!![pos]
            val id = view.id
            if (id == R.id.iv_rv_event_share) {
                // Ignores a share while another download or share run is active.
                if (downloadJob?.isActive == true) {
                    return@setOnItemChildClickListener
                }

                savedFiles.clear()
                var isMP4Exists = false
                var isExist = false
                val downloadImg =
                    playAdapter.getViewByPosition(pos, R.id.iv_rv_event_download) as ImageView?
                val m3u8UrlList = data.m3u8UrlList
                // Sharing needs the device id for the local file paths; with no device the click
                // does nothing.
                userDevice.let { uDevice ->
                    if (uDevice == null) {
                        return@setOnItemChildClickListener
                    }

                    //检查文件是否存在
                    if (!m3u8UrlList.isNullOrEmpty()) {
                        for (j in m3u8UrlList.indices) {
                            val savedList = File(
                                UtilCloudVideoFile.cloudVideoPath(
                                    userId,
                                    uDevice.device.id, data.startTime.toLong(), j
                                )
                            )
                            if (savedList.exists()) {
                                isMP4Exists = true
                                savedFiles.add(savedList)
                            }
                        }
                        // Shares straight away only when every segment already exists locally.
                        // Otherwise it downloads all segments again, and the download adds them
                        // to savedFiles, so the files found here are dropped first.
                        if (isMP4Exists && savedFiles.size == m3u8UrlList.size) {
                            isExist = true
                        }
                        if (isExist) {
                            UtilLog.logDebug("hmTest", "分享数据：${savedFiles.size}")
                            if (savedFiles.size == 1) {
                                UtilFileShare.shareFile(savedFiles[0], "", "video/*")
                            } else {
                                UtilFileShare.shareFiles(savedFiles, "", "video/*")
                            }
                        } else {
                            savedFiles.clear()
                            // Runs as a share: the dialog is shown, no progress bar is passed, and
                            // the share sheet opens on success.
                            downloadJob = lifecycleScope.launch {
                                runDownload(
                                    m3u8UrlList.toList(), // 转 List<String>
                                    data, downloadImg, null, pos, true
                                )
                            }
                        }
                    }
                }
            } else if (id == R.id.iv_rv_event_download) {
                // Ignores a download while another run is active.
                if (downloadJob?.isActive == true) {
                    return@setOnItemChildClickListener
                }
                val progressBar = playAdapter.getViewByPosition(
                    pos, R.id.pb_rv_event_download_loading
                ) as ProgressBar?
                val downloadImg = view as ImageView
                // Returns when the event has no segment list or when there is no device.
                val m3u8UrlList = data.m3u8UrlList ?: return@setOnItemChildClickListener
                val uDevice = userDevice ?: return@setOnItemChildClickListener

                // Counts the segments that already have a finished local file and those that have
                // a temp file at index 0.
                var isMP4Exists = 0
                var isM3u8Exists = 0
                for (j in m3u8UrlList.indices) {
                    val filePath = UtilCloudVideoFile.cloudVideoPath(
                        userId, uDevice.device.id,
                        data.startTime.toLong(), j
                    )
                    UtilLog.logDebug("hmTest", "文件：" + filePath)
                    if (File(filePath).exists()) {
                        isMP4Exists++
                    }
                    val m3u8TempFile = UtilCloudVideoFile.m3u8TempFile(
                        userId, uDevice.device.id, data.startTime.toLong(), j, 0
                    )
                    if (m3u8TempFile.exists()) {
                        isM3u8Exists++
                    }
                }
                UtilLog.logDebug("hmTest", "isMP4Exists : $isMP4Exists, isM3u8Exists : $isM3u8Exists")
                // When every segment is already on disk, the click only reports the video as
                // saved. Example: with 3 segments and all 3 MP4 files present, no download starts.
                if (isMP4Exists == m3u8UrlList.size) {
                    UtilToast.showToast(getString(R.string.download_save))
                    return@setOnItemChildClickListener
                }
                // A new download starts only when not every segment has a temp file; when all of
                // them do, the click does nothing further.
                if (isM3u8Exists != m3u8UrlList.size) {
                    // 调用下载方法
                    downloadJob = lifecycleScope.launch {
                        runDownload(
                            m3u8UrlList.toList(), // 转 List<String>
                            data, downloadImg, progressBar, pos, false
                        )
                    }
                }
            } else if (id == R.id.iv_rv_event_delete) {
                try {
                    if (userDevice != null) {
                        // The record holds the uid, device id and start time, and it is added to
                        // deleteJsonArray only after the server confirms the delete.
                        val jsonArray = JSONArray()
                        val jsonObj = JSONObject()
                        jsonObj.put("uid", userId)
                        jsonObj.put("did", userDevice!!.device.id)
                        jsonObj.put("createDate", data.startTime)
                        jsonArray.put(jsonObj)
                        val items: ArrayList<CloudData> = ArrayList()
                        items.add(data)
                        // Deletes this single event through the device's tid and tVersion; the
                        // result arrives in the listener below.
                        NCloud.deleteCloudEvents(
                            userDevice!!.device.tid,
                            items,
                            object : OnResult1Listener<Int> {
                                override fun onSuccess(result: Int) {
                                    UtilLog.logDebug(
                                        javaClass.name,
                                        " deleteEventsWithStartTime jsonObject : $result"
                                    )
                                    // The page may be gone by the time the callback runs, so the
                                    // UI and the list change only while the binding exists.
                                    if (binding != null) {
                                        UtilToast.showToast(
                                            getString(R.string.delete_success)
                                        )
                                        albumData!!.remove(data)

                                        // 关键：将删除的 JSON 对象添加到结果集中
                                        deleteJsonArray.put(jsonArray.getJSONObject(0))

                                        // Deleting the last remaining event closes the page, which
                                        // returns the collected deletions through finish().
                                        if (albumData!!.isEmpty()) {
                                            finish()
                                            return
                                        }

                                        // Uses the position captured at click time, so the item at
                                        // that index and the list must not have changed between
                                        // the click and the callback.
                                        playAdapter.notifyItemRemoved(pos)
                                        UtilToolBar.setImmersiveMode(this@CloudStorageVideoAct)

                                        // Example: with 4 items, deleting position 1 leaves 3, and
                                        // the label shows "2 / 3" for the item that moved into
                                        // place. When the last position is deleted, the label is
                                        // left to the scroll listener.
                                        if (pos < albumData!!.size) {
                                            binding.tvBarEventViewCount.text = String.format(
                                                "%s / %s",
                                                pos + 1,
                                                albumData!!.size
                                            )
                                        }
                                    }
                                }

                                override fun onError(code: Int, msg: String) {
                                    UtilLog.logError(
                                        javaClass.name,
                                        " deleteEventsWithStartTime var1 : $code , var2 : $msg"
                                    )
                                }

                                override fun onStart() {
                                }
                            }, userDevice!!.device.tVersion
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val rv = binding.rvEventView
        rv.layoutManager = layoutManager
        rv.adapter = playAdapter
        // Snapping makes each swipe settle on exactly one video page.
        pagerSnapHelper.attachToRecyclerView(rv)
        // Opens on the page passed in, aligned to the left edge; the transition is started again
        // right after.
        layoutManager!!.scrollToPositionWithOffset(albumPos, 0)
        supportStartPostponedEnterTransition()
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            @SuppressLint("SetTextI18n")
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lm: LinearLayoutManager =
                    recyclerView.layoutManager as LinearLayoutManager
                // The left-most visible item becomes the current page, so during a swipe this can
                // still be the page being left.
                albumPos = lm.findFirstVisibleItemPosition()
                binding.tvBarEventViewCount.text = String.format(
                    "%s / %s",
                    albumPos + 1,
                    albumData?.size
                )
            }
        })
    }

    // 设置返回结果
    override fun finish() {
        // Dismisses the share dialog and detaches and destroys the adapter before the result is
        // built.
        dismissLoading2()
        playAdapter.setActClickListener(null)
        playAdapter.destroy()

        this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The result carries the deleted-event JSON as a string under EXTRA_DELETE_JSON, with
        // result code 2; when nothing was deleted, the string is "[]".
        val intent = Intent()
        // 将 JSONArray 转换为 String
        intent.putExtra(
            "EXTRA_DELETE_JSON",
            deleteJsonArray.toString()
        )

        // 设置结果码并返回 Intent
        setResult(
            2,
            intent
        )

        super.finish()
    }

    /**
     * 已删除事件的 JSON 数据
     */
    fun getDeleteJsonArray() = deleteJsonArray

    override fun applyDefaultSystemBarInsets(): Boolean = false

    override fun onResume() {
        super.onResume()

        // Window bounds are in pixels, but only their ratio matters. Example: 1080×2340 gives
        // about 2.17, so portrait scales against a 414 width; a portrait ratio below 1.5 scales
        // against 736 by height instead. Landscape always scales against 736 by width.
        if (portrait) {
            val windowMetrics =
                WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
            val widthDps = windowMetrics.bounds.width()
            val heightDps = windowMetrics.bounds.height()

            val ratio = heightDps * 1.0f / widthDps
            if (ratio < 1.5) {
                AutoSize.autoConvertDensity(this, 736F, false)
            } else {
                AutoSize.autoConvertDensity(this, 414F, true)
            }
        } else {
            AutoSize.autoConvertDensity(this, 736F, true)
        }

        UtilToolBar.setImmersiveMode(this)
        // Playback resumes here and is paused in onStop.
        playAdapter.resumeVideo()
    }

    override fun onBackPressedRequested() {
        // In landscape, Back only rotates the page to portrait; a second Back leaves the page.
        if (!portrait) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }
        // Hands the current event's thumbnail to EventTypeFragment's static field before the page
        // closes.
        val url = albumData?.get(albumPos)?.thumbnail
        EventTypeFragment.currentImageUrl = url

        super.onBackPressedRequested()
    }

    override fun onStop() {
        super.onStop()
        playAdapter.pauseVideo()
    }

    /**
     * Saves only the album list and the position; the device and user are reread from the intent
     * on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("EXTRA_ALBUM_DATA", albumData)
        outState.putInt("EXTRA_ALBUM_POS", albumPos)
    }

    private fun createPlayAdapter() = CloudStorageVideoPlayAdapter(
        R.layout.rv_event_view_cloud_storage, albumData, userDevice, userId
    )

    override fun getPageName(): String {
        return "CloudStorageVideoAct"
    }

    /**
     * Only the full-screen control is handled here; it flips the requested orientation, and
     * onConfigurationChanged then updates the item views.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.play_control_full) {
            requestedOrientation = if (portrait) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This flag drives the adapter's action visibility and the download UI in runDownload.
        portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
        playAdapter.setShowActions(portrait)
        // Only a position above zero that lies inside the adapter data gets its action views
        // updated here.
        if (albumPos <= 0 || albumPos >= playAdapter.data.size) {
            return
        }
        // Landscape hides the share, download and delete actions and the progress bar for the
        // current page.
        if (!portrait) {
            UtilLog.logDebug("hmTest", "横屏")
            val shareImg = playAdapter.getViewByPosition(albumPos, R.id.iv_rv_event_share)
            val downloadImg = playAdapter.getViewByPosition(albumPos, R.id.iv_rv_event_download)
            val deleteImg = playAdapter.getViewByPosition(albumPos, R.id.iv_rv_event_delete)
            val progressBar = playAdapter.getViewByPosition(
                albumPos, R.id.pb_rv_event_download_loading
            )
            shareImg?.visibility = View.GONE
            downloadImg?.visibility = View.GONE
            deleteImg?.visibility = View.GONE
            progressBar?.visibility = View.GONE
        } else {
            val shareImg = playAdapter.getViewByPosition(albumPos, R.id.iv_rv_event_share)
            val downloadImg = playAdapter.getViewByPosition(
                albumPos,
                R.id.iv_rv_event_download
            ) as ImageView?
            val deleteImg = playAdapter.getViewByPosition(albumPos, R.id.iv_rv_event_delete)
            val progressBar = playAdapter.getViewByPosition(
                albumPos, R.id.pb_rv_event_download_loading
            )
            shareImg?.visibility = View.VISIBLE
            deleteImg?.visibility = View.VISIBLE
            val cData: CloudData =
                playAdapter.data[albumPos] as CloudData
            val m3u8UrlList = cData.m3u8UrlList
            if (m3u8UrlList != null) {
                //检查文件是否存在
                var isMP4Exists = 0
                var isM3u8Exists = 0
                for (j in m3u8UrlList.indices) {
                    val file = File(
                        UtilCloudVideoFile.cloudVideoPath(
                            userId,
                            userDevice!!.device.id,
                            cData.startTime.toLong(),
                            j
                        )
                    )
                    if (file.exists()) {
                        isMP4Exists++
                    }
                    val m3u8TempFile = UtilCloudVideoFile.m3u8TempFile(
                        userId,
                        userDevice!!.device.id,
                        cData.startTime.toLong(),
                        j, 0
                    )
                    if (m3u8TempFile.exists()) {
                        isM3u8Exists++
                    }
                }
                if (isMP4Exists == cData.m3u8UrlList.size) {
                    progressBar?.visibility = View.GONE
                    downloadImg?.visibility = View.VISIBLE
                    if (downloadImg != null) {
                        GlideApp.with(Utils.getApp().applicationContext)
                            .load(R.mipmap.mip_event_download_success).into(downloadImg)
                    }
                } else if (isM3u8Exists == cData.m3u8UrlList.size) {
                    progressBar?.visibility = View.VISIBLE
                    downloadImg?.visibility = View.INVISIBLE
                } else {
                    progressBar?.visibility = View.GONE
                    downloadImg?.visibility = View.VISIBLE
                    if (downloadImg != null) {
                        GlideApp.with(Utils.getApp().applicationContext)
                            .load(R.mipmap.mip_event_download).into(downloadImg)
                    }
                }
            }
        }
    }

    /**
     * Builds the dialog once and shows it only when it is not already visible, so repeated calls
     * show a single dialog.
     */
    private fun showLoading3() {
        if (loadingDialog3 == null) {
            loadingDialog3 = DialogLoading.Builder(this)
                .setMessage(getString(R.string.loading))
                .create()
        }
        if (!loadingDialog3!!.isShowing) {
            loadingDialog3!!.show()
        }
    }
}
