/*
 * Drives a camera's live connection over one of two transports, chosen by tVersion: version 1
 * hands play, stop and release to a TransmissionConnection, and any other value uses the XP2P
 * service. On the XP2P path, play() starts the service at once from cached MQTT info when it can,
 * and always sends a keepalive whose reply may start the service, retry, or report an error.
 * Service start and stop steps go through CoroutineManager.enqueueTask, and the iot2IsStartService
 * flag decides whether a stop has anything to undo. The XP2P callback set in init turns connection
 * events into listener status and error calls on the main thread.
 */
package libp.camera.player

import android.content.Context
import android.text.TextUtils
import com.tencent.xnet.XP2P
import com.tencent.xnet.XP2PAppConfig
import com.tencent.xnet.XP2PCallback
import com.fenrevo.iotvideo.iotvideoplayer.player.TransmissionConnection
import com.fenrevo.iotvideo.utils.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnLiveStatusListener
import libp.camera.player.listener.OnResult1Listener
import libp.camera.player.listener.OnResult2Listener
import libp.camera.player.utils.CoroutineManager
import libp.camera.player.utils.MqttUtil
import libp.camera.tool.UtilLog

/**
 * One instance serves one device: iotProductId/iotTid name it in XP2P calls, and deviceNid/uid
 * name it in keepalives. tVersion is fixed at construction, so the branch chosen in init matches
 * every later call.
 */
class NConnection(

    private val context: Context,
    private val iotTid: String,
    private val iotProductId: String,
    private val tVersion: Int,
    private val deviceNid: Long,
    private val uid: Long,
    private val liveStatusListener:OnLiveStatusListener?,
) {

    /**
     * Retries left when a keepalive returns 8000 while MqttUtil does not report status 0. Nothing
     * in this class resets it, so one instance retries at most three times in its lifetime.
     */
    var wakeupCount = 3
    /**
     * Set true on event 1004, and false on events 1003/1005 or whenever the service is stopped.
     */
    private var iot2IsConnected: Boolean = false
    /**
     * True from the moment a start is requested until stopXp2pService clears it, so stopService
     * runs at most once per start.
     */
    private var iot2IsStartService: Boolean = false

    /**
     * Passed unchanged to every XP2P.startService call made by this instance.
     */
    val xp2pAppConfig = XP2PAppConfig().apply {
        appKey = "YOUR_APP_KEY"
        appSecret = "YOUR_APP_SECRET"
        autoConfigFromDevice = true
        type = 0
    }

    private var transmissionConnection: TransmissionConnection? = null
    /**
     * Holds each non-null listener given to MqttUtil.keepalive, so release() can remove them all.
     * It stays null when tVersion is 1.
     */
    private var keepaliveListeners: ArrayList<OnResult2Listener>? = null

    init {
        if (tVersion == 1) {
            transmissionConnection = TransmissionConnection().apply {
                setDataResource(iotTid)
                setStatusListener ( ::onStatusChanged )
                setErrorListener ( ::onError )
            }
        } else {
            if(keepaliveListeners==null){
                keepaliveListeners = ArrayList()
            }
            // release() undoes this registration with setCallback(null).
            XP2P.setCallback(object : XP2PCallback {
                override fun avDataRecvHandle(id: String?, data: ByteArray?, len: Int) {}

                override fun commandRequest(id: String?, msg: String?) {}

                override fun onDeviceMsgArrived(id: String?, data: ByteArray?, len: Int): String? {
                    return "app reply to device"
                }

                override fun xp2pEventNotify(id: String?, msg: String?, event: Int) {
                    UtilLog.logDebug("hmTest", "XP2PCallback xp2pEventNotify : " + id + " , " + msg + " , " + event)
                    // Flag changes and listener calls are posted to the main thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        when (event) {
                            // Clearing the cached status and xp2p info in MqttUtil makes the cache
                            // checks in play() fail, so the next play() cannot start from them. It
                            // then reports status 7 and passes the raw event code as the error.
                            1003, 1005 -> {
                                iot2IsConnected = false
                                MqttUtil.resetDeviceStatus(iotTid)
                                MqttUtil.resetXp2pInfo(iotTid)
                                liveStatusListener?.onStatus(7)
                                liveStatusListener?.onError(event)
                            }
                            // Marks the link connected, requests the HTTP-FLV proxy through
                            // playLive, and reports status 3.
                            1004 -> {
                                iot2IsConnected = true
                                playLive()
                                liveStatusListener?.onStatus(3)
                            }
                        }
                    }
                }

                override fun fail(msg: String?, errorCode: Int) {
                    UtilLog.logError(NConnection::class.java.simpleName, "XP2PCallback fail : " + msg + " , " + errorCode)
                    CoroutineScope(Dispatchers.Main).launch {
                        liveStatusListener?.onError(errorCode)
                    }
                }

                override fun avDataCloseHandle(id: String?, msg: String?, errorCode: Int) {

                }

            })
        }
    }

    /**
     * 停止XP2P服务
     */
    private fun stopXp2pService() {
        // Does nothing unless a start is pending or running, so repeated stops are harmless.
        if (iot2IsStartService) {
            iot2IsStartService = false
            XP2P.stopService("$iotProductId/$iotTid")
            iot2IsConnected = false
        }
    }

    /**
     * 开始XP2P服务
     */
    private fun startServiceWithXp2pInfo(xp2pInfo: String) {
        UtilLog.logDebug(
            NPlayer::class.java.simpleName, "startServiceWithXp2pInfo iot2IsConnected : " + iot2IsConnected + " , sysXp2pInfo : " + xp2pInfo +
                    " , iot2IsStartService : " + iot2IsStartService
        )
        // Tears down any earlier start for the same device id before flagging the new one.
        stopXp2pService()
        iot2IsStartService = true
        // The flag is set before the start is posted, so a stop queued in between still calls
        // stopService; the posted start is skipped if that stop already cleared the flag.
        CoroutineScope(Dispatchers.Main).launch {
            if (iot2IsStartService) {
                XP2P.startService(context, iotProductId, iotTid, xp2pInfo,xp2pAppConfig)
            }
        }

    }

    private fun onStatusChanged(status: Int) {
        UtilLog.logDebug(NConnection::class.java.simpleName, "status : $status")
        liveStatusListener?.onStatus(status)
    }

    private fun onError(errorCode: Int) {
        UtilLog.logError(NConnection::class.java.simpleName, "error : " + errorCode + " , " + Utils.getErrorDescription(errorCode));
        liveStatusListener?.onError(errorCode)
    }

    /**
     * Every listener passed here is kept, so retries in keepaliveDevice add one entry each.
     */
    private fun keepaliveAll(listener: OnResult2Listener?) {
        if(listener!=null){
            keepaliveListeners?.add(listener)
        }
        MqttUtil.keepalive(deviceNid, uid, iotTid, listener);
    }

    /**
     * A stop is queued only if a start was requested. The error is always reported on the main
     * thread.
     */
    private fun callBackError(code: Int) {
        if (iot2IsStartService) {
            CoroutineManager.enqueueTask {
                stopXp2pService()
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            liveStatusListener?.onError(code)
        }
    }

    private fun startLiveXp2p(sysXp2pInfo: String) {
        CoroutineManager.enqueueTask {
            UtilLog.logDebug(NConnection::class.java.simpleName, "livePlay xp2pStartService");
            startServiceWithXp2pInfo(sysXp2pInfo);
        }
    }

    /**
     * The returned URL is only logged here.
     */
    private fun playLive() {
        CoroutineManager.enqueueTask {
            val httpFlv:String? = XP2P.delegateHttpFlv("$iotProductId/$iotTid");
            UtilLog.logDebug(NConnection::class.java.simpleName, "iot2Playlive " + iotProductId + "/" + iotTid + " : " + httpFlv);
        }
    }

    /**
     * type 1 means play() already started the service from cached info. Traces: with type 0, code
     * 0 and msg "abc", the service starts with "abc". With type 1 and code 0, nothing happens.
     * With code 8000, device status 2 and wakeupCount 3, the count drops to 2 and the keepalive
     * repeats. When the count is 0, or the status is 0, the error is reported.
     */
    private fun keepaliveDevice(type: Int) {
        UtilLog.logDebug("NConnection", "keepaliveDevice type : " + type)
        keepaliveAll(object : OnResult2Listener {
            override fun onResult(code: Int, msg: String?) {
                UtilLog.logDebug(NConnection::class.java.simpleName, "livePlay keepaliveAll code : " + code + " , msg : " + msg);
                if (code == 0 && type == 0) {
                    if (!TextUtils.isEmpty(msg)) {
                        startLiveXp2p(msg!!);
                    } else {
                        UtilLog.logDebug(
                            NConnection::class.java.simpleName,
                            "Xp2pInfo是空的"
                        )
                    }
                } else if (code == 8000) {//离线
                    val deviceStatus: Int = MqttUtil.getDeviceStatus(iotTid);
                    UtilLog.logDebug(
                        NConnection::class.java.simpleName,
                        "deviceStatus:" + deviceStatus + ",wakeupCount:" + wakeupCount
                    )
                    if (deviceStatus == 0) {// 设备确认离线
                        callBackError(code);
                    } else if (wakeupCount > 0) {// keepaliveAll 失败，再重试。
                        wakeupCount--//限制重试次数
                        keepaliveDevice(type);
                    } else {
                        callBackError(code);
                    }
                } else {
                    // With type 1, other codes are ignored because the cached start is already
                    // under way.
                    if (type == 0) {
                        // 未直接启动服务时才回调错误
                        callBackError(code);
                    }
                }
            }
        })
    }

    /**
     * The listener sees status 2 before any connection work begins. An empty product id or tid
     * returns without any listener call.
     */
    fun play() {
        if (tVersion == 1) {
            UtilLog.logDebug("NConnection", "play tVersion is 1")
            transmissionConnection?.play()
        } else {
            if (TextUtils.isEmpty(iotProductId) || TextUtils.isEmpty(iotTid)) {
                UtilLog.logDebug("NConnection", "play iotProductId or iotTid is empty")
                return
            }
            liveStatusListener?.onStatus(2)
            var rightNow = 0
            // The cached start needs all three conditions. For example, with MQTT connected,
            // status 1 and info "abc", the service starts with "abc" and keepaliveDevice(1)
            // follows. If any condition fails, keepaliveDevice(0) must supply the info.
            if (MqttUtil.isConnected() && MqttUtil.getDeviceStatus(iotTid) == 1 && !TextUtils.isEmpty(MqttUtil.getXp2pInfo(iotTid))) {
                rightNow = 1
                val sysXp2pInfo = MqttUtil.getXp2pInfo(iotTid)!!
                startLiveXp2p(sysXp2pInfo)
            }
            keepaliveDevice(rightNow)
        }

    }

    fun release() {
        if(tVersion==1){
            transmissionConnection?.release()
        }else{
            // Removes the listeners before the callback is cleared, so no late keepalive reply
            // starts a new service.
            MqttUtil.removeKeepaliveListeners(iotTid, keepaliveListeners)
            CoroutineManager.enqueueTask {
                if (iot2IsStartService) {
                    stopXp2pService()
                }
            }
            // Runs right away, while the queued stop runs later, so XP2P events arriving in
            // between are no longer delivered.
            XP2P.setCallback(null)
        }

    }

    /**
     * Unlike release(), this keeps the callback and the keepalive listeners, so play() can be
     * called again.
     */
    fun stop() {
        if(tVersion==1){
            transmissionConnection?.stop()
        }else{
            CoroutineManager.enqueueTask {
                if (iot2IsStartService) {
                    stopXp2pService()
                }
            };
        }
    }



    /**
     * Starts XP2P from a property read. connection must be assigned before any callback arrives,
     * because reading an unset lateinit property throws.
     */
    class Iot2LiveReadXp2pInfoListener : OnResult1Listener<PropertyData>{

        lateinit var connection:NConnection

        override fun onStart() {

        }

        override fun onSuccess(data: PropertyData) {
            UtilLog.logDebug(NConnection::class.java.simpleName, "livePlay readProperty : " + data + " ");
            // Missing info is reported as error -1, and no service start is attempted.
            if (TextUtils.isEmpty(data.sysXp2pInfo)) {
                connection.liveStatusListener?.onError(-1)
                return
            }
            connection.startLiveXp2p(data.sysXp2pInfo!!);
        }

        override fun onError(code: Int, msg: String) {
            // Passes the read's error code through to the listener; msg is dropped.
            connection.liveStatusListener?.onError(code)
        }

    }
}
