/*
 * Turns push broadcasts into screen navigation. onReceive reads a type string from the extras and
 * branches on it. EVENT opens the live stream, behind a password dialog when the device has a
 * password. REMINDER opens the 4G or cloud purchase web page, KEFU opens the customer service
 * screen, and SHARE opens the messages web page. If the main activity is not in the activity
 * registry, EVENT, REMINDER and SHARE launch the splash screen instead, with flags saying what to
 * open next.
 */
package libm.cameraapp.main.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import libm.cameraapp.main.ComMainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.my.act.webview.WebShareEventsAct
import libm.cameraapp.main.pay.act.WebPurchAct
import libm.cameraapp.main.stream.compose.presentation.Stream2Activity
import libm.cameraapp.main.ui.dialog.DialogDevicePass
import libp.camera.data.data.Device
import libp.camera.data.data.User
import libp.camera.data.data.UserDevice
import libp.camera.tool.UtilARouter
import libp.camera.tool.UtilActivity
import libp.camera.tool.UtilConst
import libp.camera.tool.UtilToast
import libp.camera.ui.verify.ViewVerifyCode

class PushBroadcast : BroadcastReceiver() {

    /**
     * Created on first need and kept in this receiver instance, so later EVENT broadcasts on the
     * same instance reuse one dialog fragment.
     */
    private var devicePassDialog: DialogDevicePass? = null

    /**
     * 跳转4G/云服务购买
     * @param context Context
     * @param activity ComMainAct
     * @param userDevice UserDevice
     */
    private fun openPurchaseWeb(context: Context, is4G: Boolean, activity: ComMainAct, userDevice: UserDevice) {
        // The user's id and access id come from the live main activity, so this is only called
        // once that activity has been found.
        val user = activity.user
        val intent = Intent(activity, WebPurchAct::class.java)
        intent.putExtra("EXTRA_USER_DEVICE",  userDevice)
        intent.putExtra("EXTRA_USER_ID", user.id)
        intent.putExtra("EXTRA_ACCESSID", user.tAccessId)
        intent.putExtra("EXTRA_ATC_WEB_TITLE", context.getString(if (is4G) R.string.my_4g else R.string.cloud_buy_title))
        val url = if (is4G) {
            String.format("file://%s%ssouce/buy4gflow.html", UtilConst.h5Dir, File.separator)
        } else {
            String.format("file://%s%ssouce/buycloud.html", UtilConst.h5Dir, File.separator)
        }
        intent.putExtra("EXTRA_ATC_WEB_URL", url)
        // Sent as an int flag, 1 for 4G and 0 for cloud, alongside the title and URL picked from
        // the same boolean.
        intent.putExtra("EXTRA_DEVICE_IS_4G", if (is4G) 1 else 0)
        val list = arrayListOf<UserDevice>()
        // only host devices are offered for purchase
        activity.getUserDevices().forEach {
            if (it.isHost) {
                val device = it.device
                val is4g = userDevice.device.is4G
                if (!is4G) {
                    if (!is4g || device.canBuyCloud == 1) {
                        list.add(it)
                    }
                } else {
                    if (is4g) {
                        list.add(it)
                    }
                }
            }
        }
        // The list may be empty if no device passes the filter; it is still sent.
        intent.putExtra("EXTRA_DEVICE_LIST", list)
        // NEW_TASK is required because the context may be the receiver's context and not an
        // Activity. REORDER_TO_FRONT brings an existing purchase screen forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        context.startActivity(intent)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The `!!` throws if the broadcast carries no extras, so every sender must attach at least
        // the push type.
        val bundle = intent.extras!!
        val type = bundle.getString("EXTRA_TYPE_PUSH")
        // A null result means the main screen is not alive, so each branch that needs the user
        // falls back to the splash route.
        val activity = UtilActivity.getInstance().getActivity("ComMainAct") as ComMainAct?
        //通知栏
        when (type) {
            "EVENT" -> {
                val device = bundle.getSerializable("EXTRA_DEVICE_ID") as Device
                val userDevice = UserDevice()
                userDevice.device = device
                userDevice.role = device.role
                userDevice.authConfig = device.authConfig
                if (activity == null) {
                    // The splash screen gets the device's tid and an EXTRA_START_ACT_PLAY marker,
                    // so it can open playback after startup.
                    UtilARouter.build("/app/SplashActivity", false, -1, -1).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .withSerializable("EXTRA_START_ACT_PLAY", true)
                        .withSerializable("EXTRA_TENCENT_ID", device.tid)
                        .navigation()
                    return
                }
                if (!TextUtils.isEmpty(userDevice.device.password)) {
                    if (devicePassDialog == null) {
                        devicePassDialog = DialogDevicePass(true)
                    }
                    // The listener is replaced on every broadcast, so it always checks the
                    // password of the device from the latest push.
                    devicePassDialog!!.setOnCodeFinishListener(object : ViewVerifyCode.OnCodeFinishListener {
                        override fun onComplete(view: View, content: String) {
                            // The entered code is compared as plain text with the stored password.
                            // On a match the stream opens and the dialog closes; otherwise the
                            // input is cleared and an error toast is shown.
                            if (content == userDevice.device.password) {
                                Stream2Activity.start(context, userDevice, activity.user.id, activity.user.tAccessId)
                                devicePassDialog!!.dismiss()
                            } else {
                                //输入密码错误
                                devicePassDialog!!.clearCodeLater()
                                UtilToast.show(activity.getString(R.string.device_play_pass_dialog_error))
                            }
                        }

                        override fun onTextChange(view: View, content: String) {

                        }
                    })
                    // A snapshot of the main window is blurred with scale 0.1 and radius 25 and
                    // used as the dialog's backdrop.
                    val bitmap = ImageUtils.fastBlur(ImageUtils.view2Bitmap(activity.window.decorView.rootView), 0.1f, 25f)
                    val drawable = ConvertUtils.bitmap2Drawable(bitmap)
                    devicePassDialog!!.setBackgroundImage(drawable)
                    // Skips show() if the fragment is already added, so repeated pushes while it
                    // is open don't add it twice.
                    if (!devicePassDialog!!.isAdded) {
                        devicePassDialog!!.show(activity.supportFragmentManager, PushBroadcast::class.java.name)
                    }
                } else {
                    Stream2Activity.start(context, userDevice, activity.user.id, activity.user.tAccessId)
                }
            }
            "REMINDER" -> {
                val device = bundle.getSerializable("EXTRA_DEVICE_ID") as Device
                val userDevice = UserDevice()
                userDevice.device = device
                userDevice.role = device.role
                userDevice.authConfig = device.authConfig
                // A value of 1 selects the 4G purchase page; any other value, including 0 when the
                // extra is missing, selects the cloud page.
                val type1 = bundle.getInt("EXTRA_CLOUD_SERVICE_TYPE")
                if (activity == null) {
                    // The cloud service type is passed on so the splash screen can pick the same
                    // page once it starts.
                    UtilARouter.build("/app/SplashActivity", false, -1, -1).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .withSerializable("EXTRA_START_ACT_PAY", true)
                        .withSerializable("EXTRA_TENCENT_ID", device.tid)
                        .withSerializable("EXTRA_CLOUD_SERVICE_TYPE", bundle.getInt("EXTRA_CLOUD_SERVICE_TYPE"))
                        .navigation()
                    return
                }
                openPurchaseWeb(context, type1 == 1, activity, userDevice)
            }
            "KEFU" -> {
                // Returns early if the customer service screen is already open, so a second one is
                // never stacked.
                if (UtilActivity.getInstance().getActivity("KefuActivity") != null) {
                    return
                }
                val queue = bundle.getString("EXTRA_KEFU_QUEUENAME")
                val identity = bundle.getString("EXTRA_KEFU_IDENTITY")
                val u = bundle.getSerializable("EXTRA_USER") as User?
                UtilARouter.build("/kefu/KefuActivity", false, -1, -1)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .withSerializable("EXTRA_USER", u)
                    .withSerializable("EXTRA_KEFU_QUEUENAME", queue)
                    .withSerializable("EXTRA_KEFU_IDENTITY", identity)
                    .withSerializable("EXTRA_USER_DEVICE", null)
                    .navigation(activity ?: context)

            }
            "SHARE" -> {
                if (activity == null) {
                    UtilARouter.build("/app/SplashActivity", false, -1, -1).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .withSerializable("EXTRA_START_ACT_EVENT", true)
                        .navigation()
                    return
                }

                val intentMessage = Intent(context, WebShareEventsAct::class.java)
                intentMessage.putExtra("EXTRA_ATC_WEB_TITLE", Utils.getApp().getString(R.string.messages))
                // Loads the local message.html page from the same h5 directory that the purchase
                // pages use.
                val url = String.format("file://%s%ssouce/message.html", UtilConst.h5Dir, File.separator)
                intentMessage.putExtra("EXTRA_ATC_WEB_URL", url)
                intentMessage.putExtra("EXTRA_USER_ID", activity.user.id)
                intentMessage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                context.startActivity(intentMessage)
            }
        }
    }
}
