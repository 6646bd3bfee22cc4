/*
 * Shows first-run guide overlays that highlight views on an Activity, one kind of guide per public
 * show method. Each show method first checks a boolean in UtilSharedPre under its own key. If the
 * check passes, it creates a HighlightPro overlay and registers one HighlightParameter builder per
 * step. It then sets a shared backdrop, back-press interception, and finish and skip listeners,
 * and calls show(). The active overlay is kept in the companion's `highlight` field. Every finish
 * and skip handler writes false to that guide's key, dismisses the overlay and clears `highlight`.
 * Several show methods refuse to start while `highlight` is non-null, so clearing it is what lets
 * the next guide appear.
 */
package libm.cameraapp.main.Utils

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import libm.cameraapp.main.R
import libm.cameraapp.main.data.GuideContent
import libm.cameraapp.main.ui.highlight.HighlightPro
import libm.cameraapp.main.ui.highlight.HighlightProImpl
import libm.cameraapp.main.ui.highlight.parameter.Constraints
import libm.cameraapp.main.ui.highlight.parameter.Constraints.BottomToTopOfHighlight
import libm.cameraapp.main.ui.highlight.parameter.Constraints.CenterHorizontalOfHighlight
import libm.cameraapp.main.ui.highlight.parameter.Constraints.EndToEndOfHighlight
import libm.cameraapp.main.ui.highlight.parameter.Constraints.StartToStartOfHighlight
import libm.cameraapp.main.ui.highlight.parameter.Constraints.TopToBottomOfHighlight
import libm.cameraapp.main.ui.highlight.parameter.HighlightParameter
import libm.cameraapp.main.ui.highlight.parameter.MarginOffset
import libm.cameraapp.main.ui.highlight.shape.CircleShape
import libm.cameraapp.main.ui.highlight.shape.OvalShape
import libm.cameraapp.main.ui.highlight.shape.RectShape
import libm.cameraapp.main.ui.highlight.util.AnimUtil
import libm.cameraapp.main.ui.highlight.util.dpToPx
import libm.cameraapp.main.ui.highlight.util.dpToPxInt
import libp.camera.tool.UtilSharedPre

/**
 * The constructor is private, so the only way to get an object is through getOrCreateInstance.
 * Both `instance` and `highlight` live in the companion, which means all guides share a single
 * slot for the active overlay.
 */
class GuideViewUtils private constructor() {
    companion object {
        /**
         * Lazily created shared object, filled on the first getOrCreateInstance call and never
         * reset afterwards.
         */
        private var instance: GuideViewUtils? = null

        // Guide overlay currently being shown; null when none is active
        private var highlight: HighlightPro? = null

        /**
         * Uses double-checked creation. The outer null test skips the lock once the object exists.
         * The inner test, made while holding the companion's monitor, stops two threads that both
         * saw null from each creating an object.
         */
        fun getOrCreateInstance(): GuideViewUtils {
            if (instance == null)
                synchronized(this) {
                    if (instance == null) {
                        instance = GuideViewUtils()
                    }
                }
            return instance!!
        }
    }

    /**
     * Adds one highlight step per contentList entry, in list order. An empty list adds no steps
     * before show() is called. This method does not check whether `highlight` is already set, so
     * calling it while another guide is active replaces the stored reference with the new overlay.
     */
    fun showCloudSdGuide(
        activity: Activity,
        contentList: List<GuideContent>
    ) {
        // Gate: the guide runs only while this key reads true. onCloudSdGuideFinish and
        // onCloudSdGuideSkip store false, and onStreamGuideFinish and onStreamGuideSkip may also
        // store false here, after which later calls do nothing.
        if (UtilSharedPre.getBoolean2("is_show_cloud_sd_guide", true)) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            // The 3 and Gravity.CENTER are passed through unchanged, as in most other show
            // methods. showDeviceGuide passes 5 instead.
            highlight = HighlightPro.create(
                activity,
                3,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )
            // A Kotlin for-loop variable is fresh on each pass, so each lambda keeps its own
            // index. For example, with three entries the registered builders read entries 0, 1 and
            // 2, whatever point the overlay invokes them at.
            for (i in contentList.indices) {
                highlight!!.addHighlight {
                    buildCloudSdContentParameter(contentList, i)
                }

            }
            // The setters all return the overlay, so they can be chained. The background string is
            // ARGB, giving black at alpha 0x80. Both listeners receive the HighlightProImpl that
            // has to be dismissed.
            highlight!!
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onCloudSdGuideFinish(it) }
                .setOnSkipListener { onCloudSdGuideSkip(it) }
                .show()
        }
    }

    /**
     * Builds one step for the cloud/SD guide from entry i. It highlights the entry's view in a
     * circle padded by 3dp on each axis and places the guide_up tip, holding the entry text, below
     * the view and aligned to its end. i must be a valid index of contentList.
     */
    private fun buildCloudSdContentParameter(
        contentList: List<GuideContent>,
        i: Int
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(contentList[i].view)
            .setTipsView(R.layout.guide_up, R.id.tv, contentList[i].content)
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(3f.dpToPx())
            .setVerticalPadding(3f.dpToPx())
            .setConstraints(
                TopToBottomOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Runs when the user reaches the end of the guide. Storing false first keeps the guide from
     * showing again. Nulling `highlight` after dismissing reopens the slot that the guarded show
     * methods test.
     */
    private fun onCloudSdGuideFinish(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("is_show_cloud_sd_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip path. It has the same three steps as the finish handler, so skipping also marks the
     * guide as seen.
     */
    private fun onCloudSdGuideSkip(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("is_show_cloud_sd_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Forgets the current overlay without dismissing it. Any overlay still on screen stays there,
     * but guarded show methods will now start a new guide.
     */
    fun clearHighlight() {
        highlight = null
    }

    /**
     * Returns the overlay currently stored, or null after a finish, a skip or clearHighlight.
     */
    fun getHighlight(): HighlightPro? {
        return highlight
    }

    /**
     * Expects at least four views, used by position: 0 timeline, 1 date selection, 2
     * download/delete, 3 play event. Passing fewer throws ArrayIndexOutOfBoundsException when the
     * builder for the missing index runs.
     */
    fun showCloudDetailsGuide(
        activity: Activity,
        vararg items: View
    ) {
        // Unlike showCloudSdGuide, this also requires that no other guide is stored. A call made
        // while any overlay is active therefore does nothing, and the flag is not consumed.
        if (UtilSharedPre.getBoolean2("show_cloud_details_guide", true) && highlight == null) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            highlight = HighlightPro.create(
                activity,
                3,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )

            // The four steps are registered in this order, each one reading its own fixed index of
            // items.
            highlight!!.addHighlight { buildQuickPlaybackParameter(items, activity) }
                .addHighlight { buildDateSelectionParameter(items, activity) }
                .addHighlight { buildDownloadDeleteParameter(items, activity) }
                .addHighlight { buildPlayEventParameter(items, activity) }
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onCloudDetailsGuideFinish(it) }
                .setOnSkipListener { onCloudDetailsGuideSkip(it) }
                .show()

        }
    }

    /**
     * Step for items[0]. It uses a rectangle with 5dp padding, and the guide_down tip sits above
     * the view, centered horizontally on it rather than end-aligned like the other steps.
     */
    private fun buildQuickPlaybackParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[0])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.movable_timeline_quick_playback)
            )
            .setHighlightShape(RectShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    CenterHorizontalOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Step for items[1]. The placement is above and end-aligned. The 8dp goes in the second
     * MarginOffset component instead of the fourth, which every step with a 6dp offset uses.
     */
    private fun buildDateSelectionParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[1])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.date_selection)
            )
            .setHighlightShape(RectShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 8.dpToPxInt(), 0, 0))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Step for items[2]. It has the same rectangle, padding and placement as the date step but
     * keeps the 6dp fourth-component offset.
     */
    private fun buildDownloadDeleteParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[2])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.download_delete_recording)
            )
            .setHighlightShape(RectShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * First step of the device guide. The views are nullable, so the `!!` throws
     * NullPointerException if items[0] is null or missing. It uses an oval with 12dp padding, the
     * widest in this class, and puts the guide_up tip below the view.
     */
    private fun buildShareDevicesParameter(
        items: Array<out View?>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[0]!!)
            .setTipsView(
                R.layout.guide_up,
                R.id.tv,
                activity.getString(R.string.share_devices_for_other)
            )
            .setHighlightShape(OvalShape())
            .setHorizontalPadding(12f.dpToPx())
            .setVerticalPadding(12f.dpToPx())
            .setConstraints(
                TopToBottomOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Last step of the cloud details guide. It highlights items[3] in a circle rather than a
     * rectangle and uses the guide_down tip above the view.
     */
    private fun buildPlayEventParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[3])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.play_current_event_recording)
            )
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }


    /**
     * Finish handler for the cloud details guide. It stores false under its key, dismisses the
     * overlay and frees the `highlight` slot.
     */
    private fun onCloudDetailsGuideFinish(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_cloud_details_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip handler for the cloud details guide. It does the same as finish, so either exit
     * consumes the flag.
     */
    private fun onCloudDetailsGuideSkip(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_cloud_details_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Accepts nullable views, but each of the first four must be non-null when its step is built,
     * because every builder applies `!!`. This method does not check `highlight` before replacing
     * it.
     */
    fun showDeviceGuide(
        activity: Activity,
        vararg items: View?
    ) {
        // Gate on this guide's own key, which only onDeviceGuideFinish and onDeviceGuideSkip set
        // to false.
        if (UtilSharedPre.getBoolean2("show_device_guide", true)) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            // Passes 5 where every other guide passes 3. The other arguments match.
            highlight = HighlightPro.create(
                activity,
                5,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )

            // Step order maps to indices 0 to 3: share devices, device events, add device, my
            // info.
            highlight!!.addHighlight { buildShareDevicesParameter(items, activity) }
                .addHighlight { buildDeviceEventParameter(items, activity) }
                .addHighlight { buildAddDeviceParameter(items, activity) }
                .addHighlight { buildMyInfoParameter(items, activity) }
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onDeviceGuideFinish(it) }
                .setOnSkipListener { onDeviceGuideSkip(it) }
                .show()

        }
    }

    /**
     * Step for items[1]. It uses a circle with 10dp padding and puts the guide_down tip above the
     * view, end-aligned. The 8dp is in the second offset component, as in the date-selection
     * steps.
     */
    private fun buildDeviceEventParameter(
        items: Array<out View?>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[1]!!)
            .setTipsView(
                R.layout.guide_down, R.id.tv,
                activity.getString(R.string.device_event_list)
            )
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(10f.dpToPx())
            .setVerticalPadding(10f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 8.dpToPxInt(), 0, 0))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Step for items[2]. It matches the device-event step apart from its text and its 6dp
     * fourth-component offset.
     */
    private fun buildAddDeviceParameter(
        items: Array<out View?>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[2]!!)
            .setTipsView(
                R.layout.guide_down, R.id.tv,
                activity.getString(R.string.onclick_add_device)
            )
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(10f.dpToPx())
            .setVerticalPadding(10f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Step for items[3]. It is built the same way as the add-device step, with different text.
     */
    private fun buildMyInfoParameter(
        items: Array<out View?>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[3]!!)
            .setTipsView(
                R.layout.guide_down, R.id.tv,
                activity.getString(R.string.my_info)
            )
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(10f.dpToPx())
            .setVerticalPadding(10f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Finish handler: it stores false under the device guide key, dismisses the overlay and clears
     * the `highlight` slot.
     */
    private fun onDeviceGuideFinish(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_device_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip handler: it does the same as finish, so the device guide is also never repeated after a
     * skip.
     */
    private fun onDeviceGuideSkip(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_device_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Builds one step per list entry, like showCloudSdGuide. This method does nothing while
     * another overlay is stored, and it uses its own key.
     */
    fun showDeviceListGuide(
        activity: Activity,
        contentList: List<GuideContent>
    ) {
        if (UtilSharedPre.getBoolean2("show_device_list_guide", true) && highlight == null) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            highlight = HighlightPro.create(
                activity,
                3,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )
            // Each lambda captures the index from its own pass through the loop, so entry order
            // becomes step order.
            for (i in contentList.indices) {
                highlight!!.addHighlight {
                    buildDeviceListParameter(contentList, i)
                }

            }

            highlight!!
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onDeviceListGuideFinish(it) }
                .setOnSkipListener { onDeviceListGuideSkip(it) }
                .show()

        }
    }
    /**
     * The only shape choice in this class keyed on view id. A view whose id is R.id.ivGuide gets a
     * rectangle, and any other view gets a circle. This step is the only one that sets both the
     * second (5dp) and the fourth (6dp) offset components.
     */
    private fun buildDeviceListParameter(
        contentList: List<GuideContent>,
        i: Int
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(contentList[i].view)
            .setTipsView(R.layout.guide_up, R.id.tv, contentList[i].content)
            .setHighlightShape(if (contentList[i].view.id == R.id.ivGuide) RectShape() else CircleShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                TopToBottomOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 5.dpToPxInt(), 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }
    /**
     * Finish handler: stores false under the device-list key, dismisses the overlay and frees the
     * slot.
     */
    private fun onDeviceListGuideFinish(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_device_list_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip handler: identical to finish, so skipping also consumes the flag.
     */
    private fun onDeviceListGuideSkip(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_device_list_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Mirrors showCloudDetailsGuide and needs four views in the same positions. It has its own
     * key, and its third step shows download-only text in a circle instead of the rectangle used
     * for download/delete.
     */
    fun showSdCardDetailsGuide(
        activity: Activity,
        vararg items: View
    ) {
        if (UtilSharedPre.getBoolean2("show_sd_card_details_guide", true) && highlight == null) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            highlight = HighlightPro.create(
                activity,
                3,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )
            highlight!!.addHighlight { buildSdQuickPlaybackParameter(items, activity) }
                .addHighlight { buildSdDateSelectionParameter(items, activity) }
                .addHighlight { buildSdDownloadParameter(items, activity) }
                .addHighlight { buildSdPlayEventParameter(items, activity) }
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onSdCardGuideFinish(it) }
                .setOnSkipListener { onSdCardGuideSkip(it) }
                .show()

        }
    }
    /**
     * Step for items[0]. It is the same as the cloud timeline step: a rectangle, with the tip
     * above and centered horizontally.
     */
    private fun buildSdQuickPlaybackParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[0])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.movable_timeline_quick_playback)
            )
            .setHighlightShape(RectShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    CenterHorizontalOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }
    /**
     * Step for items[1], with the 8dp in the second offset component.
     */
    private fun buildSdDateSelectionParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[1])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.date_selection)
            )
            .setHighlightShape(RectShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 8.dpToPxInt(), 0, 0))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }
    /**
     * Step for items[2]. It differs from buildDownloadDeleteParameter in its text and in using
     * CircleShape.
     */
    private fun buildSdDownloadParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[2])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.download_current_recording)
            )
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Step for items[3]. It has the same layout and text as buildPlayEventParameter.
     */
    private fun buildSdPlayEventParameter(
        items: Array<out View>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(items[3])
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.play_current_event_recording)
            )
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(5f.dpToPx())
            .setVerticalPadding(5f.dpToPx())
            .setConstraints(
                BottomToTopOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    /**
     * Finish handler: stores false under the SD card details key, dismisses the overlay and clears
     * `highlight`.
     */
    private fun onSdCardGuideFinish(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_sd_card_details_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip handler: identical to finish.
     */
    private fun onSdCardGuideSkip(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_sd_card_details_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Derives each step's placement, tip layout and padding from the entry's view id, its text and
     * its index. This method does not check `highlight`. Entry text is compared against localized
     * strings from `activity`, so matching depends on the current locale's resources.
     */
    fun showStreamMainGuide(
        activity: Activity,
        contentList: List<GuideContent>
    ) {
        if (UtilSharedPre.getBoolean2("show_stream_main_guide", true)) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            highlight = HighlightPro.create(
                activity,
                3,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )
            for (i in contentList.indices) {
                // The checks run in order and the first one that matches wins. Track views come
                // first, then exact zoom text, then text containing the cloud or SD string, then
                // index. For example, a plain entry at i=0 gets below+end, and the same entry at
                // i=2 gets above+end.
                val constraintList =
                    if (contentList[i].view.id == R.id.iv_stream_track || contentList[i].view.id == R.id.iv_splicing_track) {
                        BottomToTopOfHighlight.plus(
                            StartToStartOfHighlight
                        )
                    } else if (contentList[i].content == activity.getString(R.string.zoom_adjustment)) {
                        BottomToTopOfHighlight.plus(
                            EndToEndOfHighlight
                        )
                    } else if (contentList[i].content.contains(activity.getString(R.string.cloud_storage)) ||
                        contentList[i].content.contains(activity.getString(R.string.equipment_info_sdcard))
                    ) {
                        TopToBottomOfHighlight.plus(
                            EndToEndOfHighlight
                        )
                    } else if (i > 1) {
                        BottomToTopOfHighlight.plus(
                            EndToEndOfHighlight
                        )
                    } else {
                        TopToBottomOfHighlight.plus(
                            EndToEndOfHighlight
                        )
                    }

                // The layout is chosen separately from placement. Track views use guide_left_down.
                // At i greater than 1, only text containing the cloud or SD string uses guide_up,
                // and the rest use guide_down. Indices 0 and 1 always use guide_up.
                val guideLayout =
                    if (contentList[i].view.id == R.id.iv_stream_track || contentList[i].view.id == R.id.iv_splicing_track) {
                        R.layout.guide_left_down
                    } else {
                        if (i > 1) {
                            if (contentList[i].content.contains(activity.getString(R.string.cloud_storage)) ||
                                contentList[i].content.contains(activity.getString(R.string.equipment_info_sdcard))
                            ) {
                                R.layout.guide_up
                            } else {
                                R.layout.guide_down
                            }
                        } else {
                            R.layout.guide_up
                        }

                    }

                // Used as both horizontal and vertical padding: 15dp for the three exact-match
                // texts listed, 6dp for zoom adjustment, and 2dp otherwise. For example, a
                // screenshot entry is padded 15dp on each axis.
                val guideCornerSize = if (contentList[i].content == activity.getString(R.string.playback_recording_cloud_set) ||
                    contentList[i].content == activity.getString(R.string.surveillance_screenshot) ||
                    contentList[i].content == activity.getString(R.string.screen_recording)
                ) {
                    15f.dpToPx()
                } else {
                    if (contentList[i].content == activity.getString(R.string.zoom_adjustment)) {
                        6f.dpToPx()
                    } else {
                        2f.dpToPx()
                    }
                }
                // The lambda captures the values computed for this pass, so later passes cannot
                // change an earlier step.
                highlight!!.addHighlight {
                    buildStreamContentParameter(
                        contentList,
                        i,
                        guideLayout,
                        guideCornerSize,
                        constraintList,
                        activity
                    )
                }

            }
            // The listeners keep contentList and activity so the handlers can check the entry
            // texts again when the guide closes.
            highlight!!
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onStreamGuideFinish(contentList, activity, it) }
                .setOnSkipListener { onStreamGuideSkip(contentList, activity, it) }
                .show()
        }
    }

    /**
     * Always uses a circle, whatever the entry. The third MarginOffset component is 10dp only when
     * the text is exactly zoom adjustment and 0 otherwise, and the fourth is always 6dp.
     */
    private fun buildStreamContentParameter(
        contentList: List<GuideContent>,
        i: Int,
        guideLayout: Int,
        guideCornerSize: Float,
        constraintList: List<Constraints>,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(contentList[i].view)
            .setTipsView(guideLayout, R.id.tv, contentList[i].content)
            .setHighlightShape(CircleShape())
            .setHorizontalPadding(guideCornerSize)
            .setVerticalPadding(guideCornerSize)
            .setConstraints(constraintList)
            .setMarginOffset(
                MarginOffset(
                    0,
                    0,
                    (if (contentList[i].content == activity.getString(R.string.zoom_adjustment)) 10 else 0).dpToPxInt(),
                    6.dpToPxInt()
                )
            )
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }

    private fun onStreamGuideFinish(
        contentList: List<GuideContent>,
        activity: Activity,
        view: HighlightProImpl
    ) {
        // Cloud storage or SD card entries shown here also mark the cloud/SD guide as seen
        for (content in contentList) {
            // An exact equality test, whereas the placement logic in showStreamMainGuide uses
            // contains. Text that only includes the cloud or SD string therefore does not mark the
            // cloud/SD guide as seen.
            if (content.content == activity.getString(R.string.cloud_storage) ||
                content.content == activity.getString(R.string.equipment_info_sdcard)
            ) {
                UtilSharedPre.putBoolean("is_show_cloud_sd_guide", false)
            }
        }
        // Stored whether or not any cloud or SD entry matched, then the overlay is dismissed and
        // the slot cleared.
        UtilSharedPre.putBoolean("show_stream_main_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip path for the stream guide. It runs the same checks and writes as onStreamGuideFinish,
     * so skipping also suppresses the cloud/SD guide when a matching entry was shown.
     */
    private fun onStreamGuideSkip(
        contentList: List<GuideContent>,
        activity: Activity,
        view: HighlightProImpl
    ) {
        for (content in contentList) {
            if (content.content == activity.getString(R.string.cloud_storage) ||
                content.content == activity.getString(R.string.equipment_info_sdcard)
            ) {
                UtilSharedPre.putBoolean("is_show_cloud_sd_guide", false)
            }
        }
        UtilSharedPre.putBoolean("show_stream_main_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * One-step guide around a single view. It runs only while its key reads true and no other
     * overlay is stored.
     */
    fun showTfGuide(
        view: View,
        activity: Activity
    ) {
        if (UtilSharedPre.getBoolean2("show_tf_guide", true) && highlight == null) {
            val skipTitle = activity.getString(R.string.guide_skip)
            val startTitle = activity.getString(R.string.start_to_use)
            highlight = HighlightPro.create(
                activity,
                3,
                Gravity.CENTER,
                skipTitle,
                startTitle
            )
            highlight!!.addHighlight { buildTfCardParameter(view, activity) }
                .setBackgroundColor(Color.parseColor("#80000000"))
                .setInterceptBackPressed(true)
                .setOnFinishListener { onTfGuideFinish(it) }
                .setOnSkipListener { onTfGuideSkip(it) }
                .show()
        }
    }
    /**
     * Uses a rectangle with 12dp padding. The guide_down tip is placed below the view and
     * end-aligned, whereas the other guide_down steps sit above their views.
     */
    private fun buildTfCardParameter(
        view: View,
        activity: Activity
    ): HighlightParameter {
        return HighlightParameter.Builder()
            .setHighlightView(view)
            .setTipsView(
                R.layout.guide_down,
                R.id.tv,
                activity.getString(R.string.please_select_other_date)
            )
            .setHighlightShape(RectShape())
            .setHorizontalPadding(12f.dpToPx())
            .setVerticalPadding(12f.dpToPx())
            .setConstraints(
                TopToBottomOfHighlight.plus(
                    EndToEndOfHighlight
                )
            )
            .setMarginOffset(MarginOffset(0, 0, 0, 6.dpToPxInt()))
            .setTipsAnimation(AnimUtil.createTipsAnimation())
            .build()
    }
    /**
     * Finish handler: stores false under this guide's key, dismisses the overlay and clears
     * `highlight`.
     */
    private fun onTfGuideFinish(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_tf_guide", false)
        view.dismiss()
        highlight = null
    }

    /**
     * Skip handler: identical to finish.
     */
    private fun onTfGuideSkip(view: HighlightProImpl) {
        UtilSharedPre.putBoolean("show_tf_guide", false)
        view.dismiss()
        highlight = null
    }
}
