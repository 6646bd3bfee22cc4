/*
 * Schedules the one-time usage guides for the stream and splicing screens, and shows an ads tips
 * dialog once its image is on disk. The public guide entry points check the stored flag and a zero
 * event playback time. They then pass canShow, prepare and show lambdas to
 * showGuideWhenWindowReady, which polls in the activity's lifecycleScope until the activity is
 * resumed, focused and has no showing dialog fragment, and the root view is on screen. Only the
 * latest polling job per activity is kept in activityJobs, and starting a new one cancels the
 * previous one. The guide builders add an entry for each anchor view that is currently visible and
 * return false when none qualify, which makes the scheduler retry.
 */
package libm.cameraapp.main.stream.handler

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File
import java.util.WeakHashMap

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import libm.cameraapp.main.R
import libm.cameraapp.main.Utils.GuideViewUtils
import libm.cameraapp.main.data.GuideContent
import libm.cameraapp.main.databinding.MasterActSplicingBinding
import libm.cameraapp.main.databinding.MasterActStreamBinding
import libm.cameraapp.main.stream.vm.StreamViewModel
import libm.cameraapp.main.ui.dialog.DialogAdsTips

import libp.camera.tool.UtilLog
import libp.camera.tool.UtilSharedPre
import libp.camera.tool.glide.GlideApp

object StreamUiAsyncHelper {
    /**
     * Holds the most recent polling job for each activity. Weak keys let a destroyed activity's
     * entry be collected even if its job never removed it.
     */
    private val activityJobs: WeakHashMap<AppCompatActivity, Job> = WeakHashMap()

    /**
     * 检查View是否可见且有效
     */
    private fun isViewVisible(view: View): Boolean {
        // All six checks must pass. A VISIBLE view with zero width fails, and getGlobalVisibleRect
        // returns false when the view is entirely clipped out of the visible area. So a laid-out
        // but off-screen anchor is not treated as visible.
        return view.isShown &&
                view.isLaidOut &&
                view.width > 0 &&
                view.height > 0 &&
                view.isAttachedToWindow &&
                view.getGlobalVisibleRect(Rect())
    }

    /**
     * 检查Activity是否可以安全地显示引导
     */
    private fun isActivityReady(activity: AppCompatActivity): Boolean {
        // Blocks while any DialogFragment directly in supportFragmentManager is showing its
        // dialog. Fragments held in child fragment managers are not inspected.
        return activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                activity.hasWindowFocus() &&
                activity.supportFragmentManager.fragments.none { fragment ->
                    if (fragment is DialogFragment) {
                        // A DialogFragment whose dialog is null or not showing does not block.
                        fragment.dialog?.isShowing == true
                    } else false
                }
    }

    /**
     * 记录引导显示内容
     */
    private fun logGuide(content: String) {
        UtilLog.logDebug("StreamGuide", "show guide: $content")
    }

    /**
     * 显示Ads提示对话框
     */
    private fun showAdsTipsDialog(adsTips: DialogAdsTips, activity: AppCompatActivity) {
        // Guards against showing the same fragment instance twice, which FragmentManager rejects.
        // This matters when the dialog passed to showAdsTips is reused while it is still added.
        if (!adsTips.isAdded) {
            adsTips.show(activity.supportFragmentManager, DialogAdsTips::class.java.name)
        }
    }

    /**
     * 调用视图点击处理器的扩展函数
     */
    private fun invokeViewClickHandler(block: (DialogAdsTips) -> Unit, dialog: DialogAdsTips, view: View) {
        block(dialog)
    }

    /**
     * 通用的引导显示方法，使用协程确保UI准备就绪
     * @param activity 当前Activity
     * @param root 用于检查可见性的视图
     * @param initialDelayMs 开始检查前的延迟时间（毫秒）
     * @param canShow 判断是否可以显示引导的条件
     * @param prepare 准备默认视图的回调，返回显示前需要等待的毫秒数
     * @param show 显示引导的回调，返回是否已显示
     */
    fun showGuideWhenWindowReady(
        activity: AppCompatActivity,
        root: View,
        initialDelayMs: Long,
        canShow: () -> Boolean,
        prepare: () -> Int = { 0 },
        show: () -> Boolean
    ) {
        // 取消之前可能存在的对应 Activity 的协程（如果存在）
        activityJobs.remove(activity)?.cancel()

        // 启动新的协程，并存储到映射中
        val job = activity.lifecycleScope.launch {
            // Cancelling the job during this delay ends it before any check runs. The public entry
            // points pass 300 ms, and retries pass 100 ms.
            delay(initialDelayMs)
            // 等待View可见且Activity准备就绪
            while (isActive && activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                // canShow is evaluated first, so the caller's cheap condition short-circuits the
                // activity and view checks. The loop ends only by returning after a post, by
                // cancellation, or when the lifecycle reaches DESTROYED.
                if (canShow() && isActivityReady(activity) && isViewVisible(root)) {
                    // 视图可见，允许调用方隐藏当前显示的默认视图
                    val hideDelay = prepare()
                    // prepare returns how many milliseconds the caller needs, for example to hide
                    // default controls. If it returns 250, the recheck happens 250 + 50 = 300 ms
                    // later. The default returns 0, so only the fixed 50 ms wait applies.
                    if (hideDelay > 0) {
                        delay(hideDelay.toLong())
                    }
                    // 短暂延迟后再次检查条件
                    delay(50L)
                    // Rechecks because prepare and the waits may have changed layout or state. On
                    // failure the loop sleeps 100 ms and starts over, and the next success calls
                    // prepare again.
                    if (canShow() && isActivityReady(activity) && isViewVisible(root)) {
                        // The posted block runs after work already queued on the view's handler,
                        // so all conditions are checked a third time just before show runs on the
                        // main thread.
                        root.post {
                            if (!canShow() ||
                                !isActivityReady(activity) ||
                                !isViewVisible(root) ||
                                !show()
                            ) {
                                // 未能显示时重新等待
                                if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                                    // A failed attempt starts a fresh job, which replaces this
                                    // activity's map entry. No prepare is passed, so retries use
                                    // the default that returns 0. Retries continue about every 150
                                    // ms or more until show returns true or the activity is
                                    // destroyed.
                                    showGuideWhenWindowReady(
                                        activity = activity,
                                        root = root,
                                        initialDelayMs = 100L,
                                        canShow = canShow,
                                        show = show
                                    )
                                }
                            }
                        }
                        // Ends this job right after posting. Whether the guide actually appears is
                        // handled inside the posted block, not by this loop.
                        return@launch
                    }
                    delay(100L)
                    continue
                }

                // 还没准备好，等待一下再检查
                delay(100L)
            }
        }
        // If the job has already completed, invokeOnCompletion runs the handler at once, so the
        // entry is still cleared.
        activityJobs[activity] = job

        // 当 Job 完成时清除映射（正常走完或取消）
        job.invokeOnCompletion {
            // The identity check stops an older job from removing a newer one. For example, a job
            // cancelled at the start of a later call may complete after the new job has already
            // been stored under the same activity.
            if (activityJobs[activity] === job) {
                activityJobs.remove(activity)
            }
        }
    }

    /**
     * 显示观看引导
     */
    private fun showStreamGuide(
        binding: MasterActStreamBinding,
        activity: AppCompatActivity,
    ): Boolean {
        // Entries go in a fixed order: alarm bar, tracking, clarity, bottom toolbar, playback.
        // Each is added only if its anchor passes isViewVisible at the moment show runs.
        val guideViewUtils = GuideViewUtils.getInstance()
        val guideList = ArrayList<GuideContent>()

        // 2. 报警操作栏 - 检查可见性
        val manuallyAlarm = binding.ivStreamSlalarm
        val deviceSetting = binding.ivStreamAllSetting
        if (isViewVisible(manuallyAlarm)) {
            // The same string resource is both logged and used as the entry text. Only these top
            // entries are logged; the bottom toolbar and playback entries are not.
            logGuide(activity.getString(R.string.manual_alarm))
            guideList.add(
                GuideContent(
                    manuallyAlarm,
                    activity.getString(R.string.manual_alarm),
                )
            )
        }
        if (isViewVisible(deviceSetting)) {
            logGuide(activity.getString(R.string.device_setting))
            guideList.add(
                GuideContent(
                    deviceSetting,
                    activity.getString(R.string.device_setting),
                )
            )
        }

        // 3. 云台操作控制 - 检查所有元素可见性并添加
        val guideViewHumanTracking = binding.ivStreamTrackSmall
        // At most one tracking entry is added: ivStreamTrackSmall is checked first, and
        // ivStreamTrack is used only when the first is not visible.
        val guideViewHumanTrackingTiny = binding.ivStreamTrack
        val guideViewClaritySwitch = binding.ivStreamStreamHdsd
        val guideViewPlayChoose = binding.ivPlayDetailedOpen
        val guideViewPlaybackCloud = binding.clLivePlayCloud
        val guideViewPlaybackSd = binding.clLivePlaySd

        // 人体追踪开关：优先显示guideViewHumanTracking，不可见时显示guideViewHumanTrackingTiny
        if (isViewVisible(guideViewHumanTracking)) {
            logGuide(activity.getString(R.string.human_tracking_switch))
            guideList.add(
                GuideContent(
                    guideViewHumanTracking,
                    activity.getString(R.string.human_tracking_switch),
                )
            )
        } else if (isViewVisible(guideViewHumanTrackingTiny)) {
            logGuide(activity.getString(R.string.human_tracking_switch))
            guideList.add(
                GuideContent(
                    guideViewHumanTrackingTiny,
                    activity.getString(R.string.human_tracking_switch),
                )
            )
        }
        if (isViewVisible(guideViewClaritySwitch)) {
            logGuide(activity.getString(R.string.clarity_switch))
            guideList.add(
                GuideContent(
                    guideViewClaritySwitch,
                    activity.getString(R.string.clarity_switch),
                )
            )
        }

        // 4. 底部工具栏 - 检查可见性
        val bottomContentList = arrayOf(
            GuideContent(
                binding.ivStreamLiveMute,
                activity.getString(R.string.monitoring_switch),
            ),
            GuideContent(binding.ivStreamLiveFull, activity.getString(R.string.full_screen_mode)),
            GuideContent(binding.ivStreamLiveSpeak, activity.getString(R.string.intercom_switch)),
            GuideContent(
                binding.ivStreamLiveSnap,
                activity.getString(R.string.surveillance_screenshot),
            ),
            GuideContent(binding.ivStreamLiveRecord, activity.getString(R.string.screen_recording))
        )
        // All five toolbar entries are built, including their strings, but only those whose view
        // is visible are added, in array order.
        for (guideContent in bottomContentList) {
            if (isViewVisible(guideContent.view)) {
                guideList.add(guideContent)
            }
        }

        // 5. 云录和卡录 - 检查可见性
        if (isViewVisible(guideViewPlayChoose)) {
            guideList.add(
                GuideContent(
                    guideViewPlayChoose,
                    activity.getString(R.string.playback_recording_cloud_set),
                )
            )
        } else if (UtilSharedPre.getBoolean2("is_show_cloud_sd_guide", true)) {
            // Reached only when the play chooser is not visible and is_show_cloud_sd_guide is
            // true, which is the default when the key is absent. Both the container and its icon
            // must be visible. The entry anchors on the icon, and its text is two strings joined
            // by a newline.
            if (isViewVisible(guideViewPlaybackCloud) && isViewVisible(binding.ivLivePlayCloud)) {
                val text =
                    activity.getString(R.string.cloud_storage) + "\n" + activity.getString(R.string.playback_recording)
                guideList.add(
                    GuideContent(
                        binding.ivLivePlayCloud,
                        text,
                    )
                )
            }
            if (isViewVisible(guideViewPlaybackSd) && isViewVisible(binding.ivLivePlaySd)) {
                val text =
                    activity.getString(R.string.equipment_info_sdcard) + "\n" + activity.getString(R.string.playback_recording)
                guideList.add(
                    GuideContent(
                        binding.ivLivePlaySd,
                        text,
                    )
                )
            }
        }

        // Returning false makes the posted block in showGuideWhenWindowReady schedule a retry, so
        // a screen with no visible anchors keeps being polled.
        if (guideList.isEmpty()) {
            return false
        }

        guideViewUtils.showStreamMainGuide(activity, guideList)
        return true
    }

    private fun canShowStreamGuide(
        sdPlayTimeByEvent: Long,
        binding: MasterActStreamBinding
    ): Boolean {
        // Requires no event playback time and no guide highlight currently active in
        // GuideViewUtils, so guides do not overlap. The SD ruler must be GONE; an INVISIBLE ruler
        // still blocks the guide.
        return sdPlayTimeByEvent == 0L &&
                GuideViewUtils.getInstance().getHighlight() == null &&
                (binding.trvStreamSdRuler.visibility == View.GONE)
    }

    private fun canShowSplicingGuide(sdPlayTimeByEvent: Long): Boolean {
        // Same rule as the stream guide but without the ruler check, because the splicing binding
        // is used here.
        return sdPlayTimeByEvent == 0L && GuideViewUtils.getInstance().getHighlight() == null
    }

    /**
     * 显示拼接详细观看引导
     */
    private fun showSplicingGuide(
        binding: MasterActSplicingBinding,
        activity: AppCompatActivity,
    ): Boolean {
        // Unlike the stream guide, this one adds joystick and zoom entries, checks the tracking
        // views in the opposite order, and logs nothing.
        val guideList = ArrayList<GuideContent>()

        // 2. 报警操作栏 - 检查可见性
        val manuallyAlarm = binding.ivSplicingSlalarm
        val deviceSetting = binding.ivSplicingAllSetting
        if (isViewVisible(manuallyAlarm)) {
            guideList.add(
                GuideContent(
                    manuallyAlarm,
                    activity.getString(R.string.manual_alarm),
                )
            )
        }
        if (isViewVisible(deviceSetting)) {
            guideList.add(
                GuideContent(
                    deviceSetting,
                    activity.getString(R.string.device_setting),
                )
            )
        }

        // 3. 云台操作控制 - 检查可见性
        val guideViewDirectionKTYJoystick = binding.vrSplicingLiveFullShake
        val guideViewHumanTrackingTiny = binding.ivSplicingTrackSmall
        val guideViewZoom = binding.ivZoomRulerGuide2
        val guideViewHumanTracking = binding.ivSplicingTrack
        val guideViewClaritySwitch = binding.ivSplicingSplicingHdsd
        val guideViewPlayChoose = binding.ivPlayDetailedOpen
        val guideViewPlaybackCloud = binding.clLivePlayCloud
        val guideViewPlaybackSd = binding.clLivePlaySd

        // Joystick and zoom entries come right after the alarm bar, so they precede tracking in
        // the list.
        if (isViewVisible(guideViewDirectionKTYJoystick)) {
            guideList.add(
                GuideContent(
                    guideViewDirectionKTYJoystick,
                    activity.getString(R.string.directional_joystick),
                )
            )
        }
        if (isViewVisible(guideViewZoom)) {
            guideList.add(
                GuideContent(
                    guideViewZoom,
                    activity.getString(R.string.zoom_adjustment),
                )
            )
        }

        // 人体追踪开关：优先显示guideViewHumanTrackingTiny，不可见时显示guideViewHumanTracking
        if (isViewVisible(guideViewHumanTrackingTiny)) {
            guideList.add(
                GuideContent(
                    guideViewHumanTrackingTiny,
                    activity.getString(R.string.human_tracking_switch),
                )
            )
        } else if (isViewVisible(guideViewHumanTracking)) {
            guideList.add(
                GuideContent(
                    guideViewHumanTracking,
                    activity.getString(R.string.human_tracking_switch),
                )
            )
        }
        if (isViewVisible(guideViewClaritySwitch)) {
            guideList.add(
                GuideContent(
                    guideViewClaritySwitch,
                    activity.getString(R.string.clarity_switch),
                )
            )
        }

        // 4. 底部工具栏 - 检查可见性
        val bottomContentList = arrayOf(
            GuideContent(
                binding.ivSplicingLiveMute,
                activity.getString(R.string.monitoring_switch),
            ),
            GuideContent(binding.ivSplicingLiveFull, activity.getString(R.string.full_screen_mode)),
            GuideContent(binding.ivSplicingLiveSpeak, activity.getString(R.string.intercom_switch)),
            GuideContent(
                binding.ivSplicingLiveSnap,
                activity.getString(R.string.surveillance_screenshot),
            ),
            GuideContent(binding.ivSplicingLiveRecord, activity.getString(R.string.screen_recording))
        )
        for (guideContent in bottomContentList) {
            if (isViewVisible(guideContent.view)) {
                guideList.add(guideContent)
            }
        }

        // 5. 云录和卡录 - 检查可见性
        if (isViewVisible(guideViewPlayChoose)) {
            guideList.add(
                GuideContent(
                    guideViewPlayChoose,
                    activity.getString(R.string.playback_recording_cloud_set),
                )
            )
        } else if (UtilSharedPre.getBoolean2("is_show_cloud_sd_guide", true)) {
            // Same cloud and SD fallback as the stream guide, also gated by
            // is_show_cloud_sd_guide.
            if (isViewVisible(guideViewPlaybackCloud) && isViewVisible(binding.ivLivePlayCloud)) {
                val text =
                    activity.getString(R.string.cloud_storage) + "\n" + activity.getString(R.string.playback_recording)
                guideList.add(
                    GuideContent(
                        binding.ivLivePlayCloud,
                        text,
                    )
                )
            }
            if (isViewVisible(guideViewPlaybackSd) && isViewVisible(binding.ivLivePlaySd)) {
                val text =
                    activity.getString(R.string.equipment_info_sdcard) + "\n" + activity.getString(R.string.playback_recording)
                guideList.add(
                    GuideContent(
                        binding.ivLivePlaySd,
                        text,
                    )
                )
            }
        }

        if (guideList.isEmpty()) {
            return false
        }

        GuideViewUtils.getInstance().showStreamMainGuide(activity, guideList)
        return true
    }

    /**
     * 显示 Ads 提示对话框
     * @param activity 当前 Activity
     * @param tid 设备ID
     * @param event StreamViewModel.AdsTipsEvent.Show 事件
     * @param dialog 已存在的对话框实例，如果为 null 则创建新的
     * @param onPurchaseStarted 对话框视图点击回调，接收对话框实例
     */
    fun showAdsTips(
        activity: AppCompatActivity,
        tid: String,
        event: StreamViewModel.AdsTipsEvent.Show,
        dialog: DialogAdsTips?,
        onPurchaseStarted: DialogAdsTips.() -> Unit
    ): DialogAdsTips {
        // The event's file path is both the existence check and the save target, so the image is
        // downloaded only while that file is missing.
        val file = File(event.filePath)
        // A dialog passed in is reused as is, keeping whatever listener it already has. A new
        // dialog gets a listener that runs onPurchaseStarted with the dialog as receiver for any
        // view click it reports.
        val adsTipsDialog = dialog ?: DialogAdsTips(tid, true).apply {
            setViewClickListener { view ->
                invokeViewClickHandler(onPurchaseStarted, this, view)
            }
        }
        // With the file present, the dialog shows at once. Otherwise it shows only after a
        // successful load, because onLoadFailed is not overridden and a failed download leaves it
        // hidden.
        if (file.exists()) {
            // 图片已存在，直接显示
            showAdsTipsDialog(adsTipsDialog, activity)
        } else {
            // 图片不存在，加载图片后显示
            GlideApp.with(activity)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(event.loadUrl)
                .into(object : CustomTarget<Bitmap>() {
                    // Memory and disk caching are disabled, so each missing file triggers a fresh
                    // network load of event.loadUrl.
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // Writes a PNG to the event path before showing, so the next call finds
                        // the file and skips loading. The quality of 100 is ignored for PNG, and
                        // the last argument false leaves the bitmap unrecycled.
                        ImageUtils.save(resource, file, Bitmap.CompressFormat.PNG, 100, false)
                        // 图片加载成功后显示对话框
                        showAdsTipsDialog(adsTipsDialog, activity)
                    }

                    // The bitmap is not kept after it is saved, so there is nothing to release
                    // when the load is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }

        // Returns immediately, possibly before the dialog is shown. Callers can keep this instance
        // and pass it back to reuse it.
        return adsTipsDialog
    }

    /**
     * 显示观看详细引导（统一的引导调度逻辑）
     * @param bind 布局绑定
     * @param context 当前Activity
     * @param sdPlayTimeByEvent 当前播放事件
     * @param prepareDefaultChromeForGuide 准备引导显示前需要隐藏的视图逻辑
     */
    fun showStreamMainGuide(
        bind: MasterActStreamBinding,
        context: AppCompatActivity,
        sdPlayTimeByEvent: Long,
        prepareDefaultChromeForGuide: () -> Int
    ) {
        // Both entry points read the same key, show_stream_main_guide, which defaults to true. A
        // nonzero event playback time skips scheduling entirely.
        if (sdPlayTimeByEvent == 0L && UtilSharedPre.getBoolean2(
                "show_stream_main_guide",
                true
            )
        ) {
            // clPlayRoot must be on screen before the guide shows. The caller's prepare runs only
            // in the first attempt, because retries drop it.
            showGuideWhenWindowReady(
                activity = context,
                root = bind.clPlayRoot,
                initialDelayMs = 300,
                canShow = {
                    canShowStreamGuide(sdPlayTimeByEvent, bind)
                },
                prepare = prepareDefaultChromeForGuide,
                show = {
                    showStreamGuide(bind, context)
                }
            )
        }
    }

    /**
     * 显示拼接详细观看引导（统一的引导调度逻辑）
     * @param bind 布局绑定
     * @param context 当前Activity
     * @param sdPlayTimeByEvent 当前播放事件
     */
    fun showSplicingMainGuide(
        bind: MasterActSplicingBinding,
        context: AppCompatActivity,
        sdPlayTimeByEvent: Long
    ) {
        if (sdPlayTimeByEvent == 0L && UtilSharedPre.getBoolean2(
                "show_stream_main_guide",
                true
            )
        ) {
            // No prepare is passed, so the default of 0 applies and only the fixed 50 ms settle
            // wait precedes the recheck.
            showGuideWhenWindowReady(
                activity = context,
                root = bind.clPlayRoot,
                initialDelayMs = 300,
                canShow = {
                    canShowSplicingGuide(sdPlayTimeByEvent)
                },
                show = {
                    showSplicingGuide(bind, context)
                }
            )
        }
    }
}
