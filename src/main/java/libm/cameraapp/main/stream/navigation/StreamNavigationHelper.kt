/*
 * Opens the screens reachable from a stream view: the customer service chat, two help web pages
 * and the cloud or 4G purchase page. For customer service, a queue name is looked up over HTTP on
 * an IO coroutine, then the code switches to the main thread to route to the chat activity. The
 * purchase and chat paths read the user, and for purchase the device list, from the activity
 * registered as "ComMainAct" in UtilActivity. If that activity is absent, they return without
 * doing anything. Every navigation uses the same slide-in-from-right transition.
 */
package libm.cameraapp.main.stream.navigation

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libm.cameraapp.main.ComMainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.pay.act.WebPurchAct
import libm.cameraapp.main.stream.util.awaitHttpBody
import libp.camera.com.ComWebAct
import libp.camera.data.data.UserDevice
import libp.camera.http.UtilHttp
import libp.camera.tool.UtilActivity
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilARouter
import libp.camera.tool.UtilConst
import libp.camera.tool.UtilLog
import org.json.JSONObject
import java.io.File

object StreamNavigationHelper {
    private const val TAG = "StreamNavigationHelper"

    @JvmStatic
    fun openCustomerService(caller: Activity, userDevice: UserDevice) {
        // Uses the caller's lifecycleScope when it is a LifecycleOwner, so the lookup is cancelled
        // with it; otherwise it builds a standalone SupervisorJob scope that nothing here cancels.
        val owner = caller as? LifecycleOwner
        val scope = owner?.lifecycleScope
            ?: CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        // The lookup runs on IO. A non-zero code, blank data or bad JSON still yields the default
        // queue, so the chat opens even after a failed lookup.
        scope.launch(Dispatchers.IO) {
            val queueName = resolveKefuQueueName(userDevice)
            // Routing to an activity must happen on the main thread.
            withContext(Dispatchers.Main) {
                openKefuActivity(queueName, userDevice)
            }
        }
    }

    @JvmStatic
    fun openQaPage(caller: Activity) {
        val intent = Intent(caller, ComWebAct::class.java).apply {
            putExtra("EXTRA_ATC_WEB_TITLE", "Q&A")
            putExtra("EXTRA_ATC_WEB_URL", "https://support.example:8463/docs/QA.html")
            putExtra("EXTRA_ATC_WEB_URL_LOAD", true)
        }
        caller.startActivity(intent)
        // The caller stays in place while the new page slides in from the right.
        caller.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
    }

    @JvmStatic
    fun openWarrantyClub(caller: Activity) {
        val intent = Intent(caller, ComWebAct::class.java).apply {
            putExtra("EXTRA_ATC_WEB_TITLE", caller.getString(R.string.equipment_item_yb_a11y))
            putExtra("EXTRA_ATC_WEB_URL", "https://warranty.example/club")
            putExtra("EXTRA_ATC_WEB_URL_LOAD", true)
        }
        caller.startActivity(intent)
        caller.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
    }

    @JvmStatic
    fun openPurchaseWeb(
        caller: Activity,
        userDevice: UserDevice,
        is4G: Boolean,
        onPurchaseStarted: Runnable? = null
    ) {
        // Returns before onPurchaseStarted runs, so the callback fires only when the page is
        // actually about to open.
        val act = UtilActivity.getInstance().getActivity("ComMainAct")
        if (act == null) {
            return
        }

        val mainAct: ComMainAct = act as ComMainAct
        val user = mainAct.user
        val intent = Intent(mainAct, WebPurchAct::class.java)
        intent.putExtra("EXTRA_USER_DEVICE", userDevice)
        intent.putExtra("EXTRA_USER_ID", user.id)
        intent.putExtra("EXTRA_ACCESSID", user.tAccessId)
        intent.putExtra(
            "EXTRA_ATC_WEB_TITLE",
            caller.getString(if (is4G) R.string.my_4g else R.string.cloud_buy_title)
        )
        val webUrl = if (is4G) {
            String.format("file://%s%ssouce/buy4gflow.html", UtilConst.h5Dir, File.separator)
        } else {
            String.format("file://%s%ssouce/buycloud.html", UtilConst.h5Dir, File.separator)
        }
        intent.putExtra("EXTRA_ATC_WEB_URL", webUrl)
        intent.putExtra("EXTRA_DEVICE_IS_4G", if (is4G) 1 else 0)

        // Only host devices are offered. For a cloud purchase, a host is kept if it is not 4G or
        // its canBuyCloud is 1. For a 4G purchase, only 4G hosts are kept. So a 4G host with
        // canBuyCloud 0 appears only in the 4G list, while one with canBuyCloud 1 appears in both.
        val deviceList = ArrayList<UserDevice>()
        val userDevices = mainAct.userDevices
        for (item in userDevices) {
            if (item.isHost) {
                val device = item.device
                val is4GDevice = device.is4G
                if (!is4G) {
                    if (!is4GDevice || item.device.canBuyCloud == 1) {
                        deviceList.add(item)
                    }
                } else if (is4GDevice) {
                    deviceList.add(item)
                }
            }
        }

        intent.putExtra("EXTRA_DEVICE_LIST", deviceList)
        // The callback runs before startActivity, on the caller's thread.
        onPurchaseStarted?.run()
        caller.startActivity(intent)
        // The transition is applied on mainAct, even though the caller started the activity.
        mainAct.overridePendingTransition(R.anim.anim_slide_right_in, R.anim.anim_slide_no_move)
    }

    private suspend fun resolveKefuQueueName(userDevice: UserDevice): String {
        val nid = userDevice.device.nid
        UtilLog.logDebug(TAG, "--> resolveKefuQueueName nid=$nid")
        // The nid is sent as a string encrypted by UtilAes, and the response body is awaited
        // through awaitHttpBody.
        val observable = UtilHttp.getInstance().api.getSeller(UtilAes.encrypt(nid.toString()))
        val response = awaitHttpBody(observable, 1L)
        // Parsing happens only for code 0 with non-blank data; every other response drops to the
        // default queue below.
        if (response.code == 0 && response.data.isNotBlank()) {
            try {
                val responseData = JSONObject(response.data)
                val seller = responseData.optString("seller")
                // Only a seller ending in "-kefu" names its own queue; anything else uses the default one.
                val queueName = if (!TextUtils.isEmpty(seller)) {
                    if (seller.endsWith("-kefu")) {
                        seller
                    } else {
                        "n_nice"
                    }
                } else {
                    "n_nice"
                }
                UtilLog.logDebug(TAG, "<-- resolveKefuQueueName code=${response.code}, seller=$seller, queueName=$queueName")
                return queueName
            } catch (e: Exception) {
                // A JSON parse failure is logged with its type and message, and the default queue
                // is used.
                UtilLog.logDebug(TAG, "<-- resolveKefuQueueName code=${response.code}, queueName=n_nice, exception=${e.javaClass.simpleName}, message=${e.message}")
                return "n_nice"
            }
        }
        UtilLog.logDebug(TAG, "<-- resolveKefuQueueName code=${response.code}, queueName=n_nice")
        return "n_nice"
    }

    private fun openKefuActivity(queueName: String, userDevice: UserDevice) {
        // Both the user sent to the chat and the navigation context come from the main activity.
        val act = UtilActivity.getInstance().getActivity("ComMainAct") as? ComMainAct ?: return
        UtilARouter.build(
            "/kefu/KefuActivity",
            true,
            R.anim.anim_slide_right_in,
            R.anim.anim_slide_no_move
        )
            .withSerializable("EXTRA_USER", act.user)
            .withSerializable("EXTRA_KEFU_QUEUENAME", queueName)
            .withSerializable("EXTRA_KEFU_IDENTITY", "")
            .withSerializable(
                "EXTRA_USER_DEVICE",
                userDevice
            )
            .navigation(act)
        // The unread flag is cleared once navigation has been requested.
        act.unreadState = false
    }
}
