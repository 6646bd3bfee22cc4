/*
 * Asks for runtime permissions (location, microphone, notification, camera, album media), opens
 * http(s) links in a browser, and decodes a QR code from one gallery image. Most public entry
 * points choose a permission array and a way to show the dialog, then pass both to
 * requestPermissions. That method either runs onGranted at once or shows a DialogDes_1 whose
 * confirm button calls requestPermissionsAndHandle. A DialogDes1Slot owned by the caller holds the
 * state these calls share: the cached dialog, and a requesting flag that is set before
 * PermissionUtils.request and cleared in its callback or on exception. While that flag is true,
 * any new request on the same slot is dropped.
 */
package libp.camera.com.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.PermissionUtils
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.ml.scan.HmsScanBase
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.utils.SandboxTransformUtils
import java.util.function.Consumer
import libp.camera.com.ui.DialogDes_1
import libp.camera.res.R
import libp.camera.tool.UtilToast

/**
 * 受限能力统一申请：
 * - 展示用途说明后调用 [PermissionUtils] 申请权限；被永久拒绝时 Toast 提示。
 * - 同一槽位正在申请时不重复弹出说明，也不重复发起申请。
 * - 外跳浏览器：[openUrlInBrowser] 仅处理 http/https，能解析到 [FragmentActivity] 时先经 [DialogDes_1] 确认；非网页 scheme 不处理。
 */
object UtilPermissionRequests {

    /**
     * 位置权限前的用途说明；若无法解析 [FragmentActivity] 则不展示说明，直接走权限。
     */
    @JvmStatic
    fun requestLocationPermissions(
        context: Context,
        dialogMessage: String,
        includeNearbyWifiDevices: Boolean,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        // On API 33+ the array can also hold NEARBY_WIFI_DEVICES when the flag is set; it is
        // computed once and used by both branches below.
        val locationPermissions = getLocationPermissions(includeNearbyWifiDevices)
        // Unwraps the ContextWrapper chain, so a themed wrapper around an activity still gives a
        // dialog host.
        val host = findFragmentActivity(context)
        if (host != null) {
            val forbidden = host.getString(R.string.hint_to_setting_4_location)
            // The dialog is added to the activity's supportFragmentManager, tagged with the
            // activity class name.
            requestPermissions(
                locationPermissions,
                dialogMessage,
                dialogSlot,
                rootForPost,
                forbidden,
                onGranted,
            ) { d -> d.show(host.supportFragmentManager, host.javaClass.name) }
        } else {
            // Without a host there is no purpose dialog and no Toast on permanent denial; the
            // request still respects and sets the slot's requesting flag.
            requestPermissionsSilently(locationPermissions, dialogSlot, onGranted)
        }
    }

    /**
     * 从上下文解析 [FragmentActivity] 后走与 [requestMicrophone] 相同逻辑；若无法解析则不展示用途说明，直接走权限。
     * 需要可撤销说明框时请传入 [FragmentActivity]。
     */
    @JvmStatic
    fun requestMicrophoneFromContext(
        context: Context,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        val activity = findFragmentActivity(context)
        if (activity != null) {
            requestMicrophone(
                activity,
                dialogMessage,
                dialogSlot,
                rootForPost,
                onGranted,
            )
        } else {
            // Same fallback as location: the system prompt is requested directly, with no
            // explanation and no forbidden hint.
            requestPermissionsSilently(getMicrophonePermissions(), dialogSlot, onGranted)
        }
    }

    /**
     * 麦克风：先展示用途说明可取消；确认后申请麦克风权限组（[PermissionUtils.permission]）。
     */
    @JvmStatic
    fun requestMicrophone(
        activity: FragmentActivity,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        requestPermissions(
            getMicrophonePermissions(),
            dialogMessage,
            dialogSlot,
            rootForPost,
            activity.getString(R.string.speak_permission_denied),
            onGranted,
        ) { d -> d.show(activity.supportFragmentManager, activity.javaClass.name) }
    }

    /**
     * 通知：Android 13+ 在未授权时走 [PermissionUtils.permission]（POST_NOTIFICATIONS），已授权时不做处理；
     * 低版本检查应用通知总开关，未开启时弹出说明框，确认后跳转通知设置。
     */
    @JvmStatic
    fun requestNotificationPermission(
        activity: FragmentActivity,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        // POST_NOTIFICATIONS exists only from API 33, so only there is a runtime request possible.
        if (Build.VERSION.SDK_INT >= 33) {
            val notificationPermissions = getNotificationPermissions()
            // If the permission is already granted, this call does nothing and onGranted is not
            // run on this path.
            if (!PermissionUtils.isGranted(*notificationPermissions)) {
                // dialogMessage doubles as the forbidden-forever Toast. The granted callback
                // re-checks the app-level notification switch, because a granted permission can
                // still leave notifications turned off.
                requestPermissions(
                    notificationPermissions,
                    dialogMessage,
                    dialogSlot,
                    rootForPost,
                    dialogMessage,
                    { checkNotificationAndRun(activity, onGranted, rootForPost, dialogMessage, dialogSlot) },
                    { d -> d.show(activity.supportFragmentManager, activity.javaClass.name) },
                )
            }
            // Returning here keeps API 33+ out of the pre-13 settings-dialog branch below.
            return
        }
        // Below API 33 there is no runtime permission, so only the master switch from
        // NotificationManagerCompat decides.
        if (isNotificationEnabled(activity)) {
            onGranted.run()
        } else {
            // The confirm button of this dialog opens system settings and does not call onGranted.
            showPermissionDialog(activity, dialogMessage, dialogSlot, rootForPost)
        }
    }

    /**
     * 打开用户给定的 http(s) 网址：
     * - 能解析到 [FragmentActivity] 时，先用 [DialogDes_1] 确认，确认后再拉起浏览器；否则直接拉起。
     * - 拉起失败时 Toast（[R.string.open_external_browser_failed]）。
     * 非 http/https 不处理。
     *
     * @param url 网址；非 http/https 或为空或只有空白时忽略。
     */
    @JvmStatic
    fun openUrlInBrowser(
        context: Context,
        url: String?,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
    ) {
        // Null or blank input is ignored silently, with no dialog and no Toast.
        if(url==null){
            return
        }
        if(url.isBlank()){
            return
        }
        // A string that throws while parsing into a Uri is also ignored silently.
        val uri = try {
            url.toUri()
        } catch (_: Exception) {
            return
        }
        val httpScheme = (uri.scheme ?: "").lowercase() != "http" &&
                (uri.scheme ?: "").lowercase() != "https"
        if(httpScheme){
            return
        }
        val host = findFragmentActivity(context)
        val hint = context.getString(R.string.confirm_open_external_browser)
        // Captures this call's uri and context, so the dialog's confirm button launches exactly
        // this link.
        val goBrowser = Runnable {
            launchBrowserIntent(uri, context, rootForPost)
        }

        // With no FragmentActivity to host a dialog, the browser opens without confirmation.
        if (host == null) {
            goBrowser.run()
            return
        }
        // A dialog still showing in the slot is left as it is; otherwise a new browser dialog
        // carrying this call's link is built and stored in the slot.
        if (dialogSlot.dialog?.isAdded != true) {
            val dialog = DialogDes_1(hint, null, false)
            dialog.setClickListeners(
                { _ -> dialog.dismiss() },
                { _ ->
                    dialog.dismiss()
                    goBrowser.run()
                },
            )
            dialogSlot.dialog = dialog
        }
        // Shown only when not already added, so a second call while the dialog is visible does not
        // add the same fragment again.
        val dlg = dialogSlot.dialog
        if (dlg != null && !dlg.isAdded) {
            dlg.show(host.supportFragmentManager, host.javaClass.name)
        }

    }

    /**
     * Opens the uri with ACTION_VIEW plus CATEGORY_BROWSABLE, so only activities that accept
     * browsable links are matched.
     */
    private fun launchBrowserIntent(uri: Uri, context: Context, rootForPost: View) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                addCategory(Intent.CATEGORY_BROWSABLE)
            }
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (_: Exception) {
            rootForPost.post {
                UtilToast.show(context.getString(R.string.open_external_browser_failed))
            }
        }
    }

    /**
     * 相册/选图所需图片权限：用途说明对话框由目标 [Fragment] 的 childFragmentManager 弹出。
     */
    @JvmStatic
    fun requestAlbumPermissionFromFragment(
        fragment: Fragment,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        // Hosting the dialog in childFragmentManager ties its lifecycle to the fragment rather
        // than to the activity.
        requestPermissions(
            getAlbumImagePermissions(),
            dialogMessage,
            dialogSlot,
            rootForPost,
            fragment.getString(R.string.hint_album_permission_forbidden),
            onGranted,
        ) {d->
            d.show(fragment.childFragmentManager, fragment.javaClass.name)
        }
    }

    /**
     * Same flow as the fragment variant, but the dialog is hosted in the activity's
     * supportFragmentManager.
     */
    @JvmStatic
    fun requestAlbumPermissionFromActivity(
        activity: FragmentActivity,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        requestPermissions(
            getAlbumImagePermissions(),
            dialogMessage,
            dialogSlot,
            rootForPost,
            activity.getString(R.string.hint_album_permission_forbidden),
            onGranted,
        ) { d-> d.show(activity.supportFragmentManager, activity.javaClass.name) }
    }

    /** 需同时访问图片与视频媒体时使用。 */
    @JvmStatic
    fun requestAlbumVideoPermission(
        activity: FragmentActivity,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        // On API 33+ this asks for both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO; onGranted needs
        // all of them.
        requestPermissions(
            getAlbumVideoPermissions(),
            dialogMessage,
            dialogSlot,
            rootForPost,
            activity.getString(R.string.hint_album_permission_forbidden),
            onGranted,
        ) { d->
            d.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    /**
     * @param forbiddenHint 永久拒绝后 Toast 文案
     * @param showDialog 展示用途说明对话框（Activity / Fragment）；确认后才申请权限
     */
    private fun requestPermissions(
        permissions: Array<String>,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        forbiddenHint: String,
        onGranted: Runnable,
        showDialog: (DialogDes_1) -> Unit,
    ) {
        // An empty array means nothing to request, so onGranted runs at once, synchronously.
        if (permissions.isEmpty()) {
            onGranted.run()
            return
        }
        // When every permission is already granted, no dialog is shown and onGranted runs
        // synchronously.
        if (PermissionUtils.isGranted(*permissions)) {
            onGranted.run()
            return
        }
        // While a request on this slot is still in flight, the call is dropped and its onGranted
        // never runs.
        if (dialogSlot.requesting) {
            return
        }
        // A stored dialog is reused, so its confirm button keeps the permissions, onGranted and
        // hint of the call that first built it.
        if (dialogSlot.dialog == null) {
            val dd1 = DialogDes_1(dialogMessage, null, false)
            // Cancel only dismisses; confirm hands over to requestPermissionsAndHandle, which
            // dismisses the dialog itself.
            dd1.setClickListeners(
                { _ -> dd1.dismiss() },
                { _ ->
                    requestPermissionsAndHandle(dialogSlot, dd1, permissions, onGranted, rootForPost, forbiddenHint)
                },
            )
            dialogSlot.dialog = dd1
        }
        val dialog = dialogSlot.dialog
        // Skipping a dialog that is already added lets repeated calls reuse a visible dialog
        // without adding it twice.
        if (dialog != null && !dialog.isAdded) {
            showDialog(dialog)
        }
    }

    /**
     * Runs the real system request after the user confirms the purpose dialog, and routes the
     * outcome to onGranted or to the forbidden Toast.
     */
    private fun requestPermissionsAndHandle(
        dialogSlot: DialogDes1Slot,
        dd1: DialogDes_1,
        permissions: Array<String>,
        onGranted: Runnable,
        rootForPost: View,
        forbiddenHint: String,
    ) {
        // Guards against a second confirm tap arriving before the first request has finished.
        if (dialogSlot.requesting) {
            return
        }
        dd1.dismiss()
        // The flag is set before request() so that any entry point using this slot bails out until
        // the callback arrives.
        dialogSlot.requesting = true
        try {
            PermissionUtils.permission(*permissions)
                .callback(
                    PermissionUtils.SingleCallback { isAllGranted, _, deniedForever, _ ->
                        dialogSlot.requesting = false
                        // The flag is cleared before onGranted runs, so onGranted may itself start
                        // a new request on this slot.
                        if (isAllGranted) {
                            onGranted.run()
                        } else if (deniedForever.isNotEmpty()) {
                            rootForPost.post {
                                UtilToast.show(forbiddenHint)
                            }
                        }
                    },
                )
                .request()
        } catch (e: Exception) {
            // Clearing the flag on exception keeps the slot from blocking every later request.
            dialogSlot.requesting = false
        }
    }

    /**
     * Walks the baseContext chain and returns the first FragmentActivity found. For an application
     * context the walk ends at a non-wrapper and returns null.
     */
    private fun findFragmentActivity(context: Context): FragmentActivity? {
        var c: Context = context
        while (c is ContextWrapper) {
            if (c is FragmentActivity) {
                return c
            }
            c = c.baseContext
        }
        if (c is FragmentActivity) return c
        return null
    }

    private fun openAppSettings(context: Context, rootForPost: View) {
        val packageName = context.packageName
        // From API 26 this opens the app's own notification settings page; older versions open the
        // app details page via a package: URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            }
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                setData(Uri.fromParts("package", packageName, null))
            }
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (_: Exception) {
            // The application context is captured for the Toast string used inside the posted
            // block.
            val app = context.applicationContext
            rootForPost.post{
                UtilToast.show(app.getString(R.string.hint_open_notification_settings_failed))
            }
        }
    }

    /**
     * Returns a group-name string rather than a Manifest constant; PermissionUtils receives it
     * unchanged.
     */
    @JvmStatic
    fun getCameraPermissions(): Array<String> = arrayOf("CAMERA")

    @JvmStatic
    fun getLocationPermissions(includeNearbyWifiDevices: Boolean): Array<String> {
        val base = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
        // For example, with the flag true on API 32 the result stays at the two location
        // permissions.
        return if (includeNearbyWifiDevices && android.os.Build.VERSION.SDK_INT >= 33) {
            base + Manifest.permission.NEARBY_WIFI_DEVICES
        } else base
    }

    /**
     * Like the camera group, this is a plain string handed unchanged to PermissionUtils.
     */
    @JvmStatic
    fun getMicrophonePermissions(): Array<String> = arrayOf("MICROPHONE")

    /** 通知能力：Android 13+ 为 [Manifest.permission.POST_NOTIFICATIONS]；低版本无运行期权限。 */
    @JvmStatic
    fun getNotificationPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            // The empty array below API 33 would make requestPermissions run onGranted
            // immediately.
            emptyArray()
        }

    @JvmStatic
    fun getAlbumImagePermissions(): Array<String> {
        // API 33+ uses the granular image permission; older versions fall back to
        // READ_EXTERNAL_STORAGE.
        return if (android.os.Build.VERSION.SDK_INT >= 33) {
            arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES)
        } else {
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    @JvmStatic
    fun getAlbumVideoPermissions(): Array<String> {
        return if (android.os.Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO,
            )
        } else {
            // Before API 33 a single storage permission covers both images and video.
            arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    /**
     * PictureSelector 沙盒取路 + 单张解码二维码，完成后 postDelayed 回调 onDecoded。
     */
    @JvmStatic
    fun scanQrCodeFromGallery(
        fragment: Fragment,
        postOnView: View,
        returnDelayMillis: Long,
        onDecoded: Consumer<Array<HmsScan>>,
    ) {
        // Opens a single-select image picker; the sandbox engine copies the chosen file into the
        // app sandbox, so availablePath can be decoded.
        PictureSelector.create(fragment)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(UtilGlideEngine.createGlideEngine())
            .setMaxSelectNum(1)
            .setImageSpanCount(4)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .isPreviewImage(true)
            .isSelectZoomAnim(true)
            .setSandboxFileEngine { context, srcPath, mineType, call ->
                call?.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType))
            }
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>?) {
                    // A result arriving after the fragment lost its view is dropped, with neither
                    // a callback nor a Toast.
                    if (!fragment.isAdded || fragment.view == null) return
                    if (result != null && result.isNotEmpty()) {
                        // If the activity is null, the result is dropped silently.
                        val context = fragment.activity ?: return
                        // Restricts decoding to QR codes, with photo mode turned on for still
                        // images.
                        val options = HmsScanAnalyzerOptions.Creator()
                            .setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE)
                            .setPhotoMode(true)
                            .create()
                        val bitmap = BitmapFactory.decodeFile(result[0].availablePath)
                        val hmsScans = ScanUtil.decodeWithBitmap(
                            context,
                            bitmap,
                            options,
                        )
                        // The decoded array is delivered after returnDelayMillis on postOnView's
                        // queue, not inside the picker callback.
                        postOnView.postDelayed({ onDecoded.accept(hmsScans) }, returnDelayMillis)
                    } else {
                        // An empty or null result is reported to the user and onDecoded is not
                        // called.
                        UtilToast.show(fragment.getString(R.string.img_does_not_exist))
                    }
                }

                // Cancelling the picker has no effect, so onDecoded is not called.
                override fun onCancel() {}
            })
    }

    /**
     * Used when there is no dialog host: it keeps the same requesting discipline as
     * requestPermissionsAndHandle, but gives no feedback on denial.
     */
    private fun requestPermissionsSilently(
        permissions: Array<String>,
        dialogSlot: DialogDes1Slot,
        onGranted: Runnable,
    ) {
        if (dialogSlot.requesting) {
            return
        }
        // The flag is set before request() and cleared in the callback or on exception, just as on
        // the dialog path.
        dialogSlot.requesting = true
        try {
            PermissionUtils.permission(*permissions)
                .callback(
                    PermissionUtils.SingleCallback { isAllGranted, _, _, _ ->
                        dialogSlot.requesting = false
                        if (isAllGranted) {
                            onGranted.run()
                        }
                    },
                )
                .request()
        } catch (e: Exception) {
            dialogSlot.requesting = false
        }
    }


    /**
     * Always builds a new dialog and overwrites slot.dialog, unlike requestPermissions, which
     * reuses any stored dialog.
     */
    private fun showPermissionDialog(
        activity: FragmentActivity,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
    ) {
        val dialog = DialogDes_1(dialogMessage, null, false)
        dialog.setClickListeners(
            { _ -> dialog.dismiss() },
            { _ ->
                dialog.dismiss()
                // Confirm only opens settings; the result of that visit is never checked here.
                openAppSettings(activity, rootForPost)
            },
        )
        dialogSlot.dialog = dialog
        if (!dialog.isAdded) {
            dialog.show(activity.supportFragmentManager, activity.javaClass.name)
        }
    }

    /**
     * 与 [NotificationManagerCompat.areNotificationsEnabled] 等价。
     */
    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean {
        // Returns false when the user has turned off the app's notifications, even when the
        // runtime permission is granted.
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * @param fragment 通过其 childFragmentManager 弹出说明对话框的宿主
     */
    @JvmStatic
    fun requestCameraPermissionFromFragment(
        fragment: Fragment,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        // Same flow as the activity variant, but the dialog is hosted in the fragment's
        // childFragmentManager.
        requestPermissions(
            getCameraPermissions(),
            dialogMessage,
            dialogSlot,
            rootForPost,
            fragment.getString(R.string.hint_camera_permission_forbidden),
            onGranted,
        ) { d -> d.show(fragment.childFragmentManager, fragment.javaClass.name) }
    }

    @JvmStatic
    fun requestCameraPermission(
        activity: FragmentActivity,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
        rootForPost: View,
        onGranted: Runnable,
    ) {
        requestPermissions(
            getCameraPermissions(),
            dialogMessage,
            dialogSlot,
            rootForPost,
            activity.getString(R.string.hint_camera_permission_forbidden),
            onGranted,
        ) { d -> d.show(activity.supportFragmentManager, activity.javaClass.name) }
    }

    /**
     * Runs after POST_NOTIFICATIONS is granted: onGranted runs only if the app-level switch is
     * also on.
     */
    private fun checkNotificationAndRun(
        activity: FragmentActivity,
        onGranted: Runnable,
        rootForPost: View,
        dialogMessage: String,
        dialogSlot: DialogDes1Slot,
    ) {
        if (isNotificationEnabled(activity)) {
            onGranted.run()
        } else {
            // The settings dialog is posted to rootForPost's queue instead of being shown directly
            // inside the permission callback.
            rootForPost.post {
                showPermissionDialog(activity, dialogMessage, dialogSlot, rootForPost)
            }
        }
    }

    /** 保存说明对话框，以及当前是否正在申请权限。 */
    class DialogDes1Slot {
        /**
         * Set by requestPermissions, showPermissionDialog and openUrlInBrowser, so one slot shared
         * across these features can end up holding any of their dialogs.
         */
        @JvmField
        var dialog: DialogDes_1? = null
        /**
         * True from just before PermissionUtils.request until its callback or an exception; while
         * it is true, every request entry point on this slot returns early.
         */
        @JvmField
        var requesting: Boolean = false
    }
}
