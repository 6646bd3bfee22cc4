/*
 * register replaces any earlier client; connecting and subscribing then happen asynchronously
 * through Paho callbacks, and connected follows the latest connect or loss event. keepalive does
 * not use MQTT: it reads the P2P property through NIot and fills the two per-tid caches that the
 * getters read. release tears down the client and empties every cache and listener list, so
 * register must be called again before reports flow.
 */
package libp.camera.player.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import libp.camera.http.UtilHttp
import libp.camera.player.NIot
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnModelListener
import libp.camera.player.listener.OnResult1Listener
import libp.camera.player.listener.OnResult2Listener
import libp.camera.tool.UtilLog
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * 2.0 设备的消息通道：登记账号后保活设备，缓存每台设备的在线状态（1 在线，0 离线，-1 未知）
 * 与 P2P 信息（_sys_xp2p_info），并保存 2.0 设备属性变更监听。
 * 登记时连接 MQTT 服务器（mqttConfig，为空时取 UtilHttp.getMqttServer()），订阅账号下设备的上报
 * report/<账号>/<tid>，每条上报解析后在主线程交给全部属性变更监听
 */
object MqttUtil {

    private const val TAG = "MqttUtil"

    /** 离线 */
    const val CODE_OFFLINE = 8000

    private var appName: String? = null
    private var account: String? = null
    private var mqttConfig: String? = null
    private var connected = false
    /**
     * Maps each tid to 1 or 0; a missing key reads as -1 through getDeviceStatus.
     */
    private val deviceStatus = ConcurrentHashMap<String, Int>()
    private val xp2pInfo = ConcurrentHashMap<String, String>()
    private val modelListeners = CopyOnWriteArrayList<OnModelListener>()
    /**
     * Per-tid listeners waiting for a keepalive result; an entry leaves when its result is
     * delivered or when the caller withdraws it.
     */
    private val keepaliveListeners = ConcurrentHashMap<String, CopyOnWriteArrayList<OnResult2Listener>>()
    private val main = Handler(Looper.getMainLooper())
    private var client: MqttAsyncClient? = null

    fun register(appName: String, account: String, mqttConfig: String) {
        this.appName = appName
        this.account = account
        this.mqttConfig = mqttConfig
        connected = false
        // The previous client is closed before the new one is built, so reports stop arriving from
        // the earlier account's client.
        disconnect()
        // '+' matches exactly one topic level, so the reports of every tid under the account, e.g.
        // report/acc/T1, are received.
        val topic = "report/$account/+"
        val mqtt = MqttAsyncClient(
            mqttConfig.ifEmpty { UtilHttp.getInstance().mqttServer },
            MqttAsyncClient.generateClientId(),
            MemoryPersistence()
        )
        mqtt.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String) {
                connected = true
                // Subscribing here rather than after connect() also covers automatic reconnects,
                // where Paho's default clean session has dropped the subscription; QoS 1 is
                // at-least-once, so a report may arrive twice.
                mqtt.subscribe(topic, 1)
            }

            override fun messageArrived(topic: String, message: MqttMessage) {
                // The tid is the last topic segment, so report/acc/T1 gives T1; Kotlin's
                // String(ByteArray) decodes the payload as UTF-8.
                val propertyData = NIot.parseIot2PropertyData(topic.substringAfterLast('/'), null, String(message.payload))
                // Parsing runs on the Paho callback thread; only the listener calls are moved to
                // the main thread.
                main.post { modelListeners.forEach { it.onModelMessage(propertyData) } }
            }

            override fun connectionLost(cause: Throwable?) {
                // Automatic reconnect is on, so connectComplete sets this back to true when the
                // link returns.
                connected = false
                UtilLog.logError(TAG, "connection lost: $cause")
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {}
        })
        // The account is sent as the MQTT user name.
        mqtt.connect(MqttConnectOptions().apply { userName = account; isAutomaticReconnect = true }, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {}

            // A failed connect is only logged, and connected stays false.
            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                UtilLog.logError(TAG, "connect ${mqtt.serverURI}: $exception")
            }
        })
        // Stored right after connect() is issued, so a later register or release can close the
        // client even while it is still connecting.
        client = mqtt
    }

    private fun disconnect() {
        // Waits 0 ms for in-flight work and up to 1000 ms for the disconnect, then force-closes;
        // runCatching swallows any exception so that client is still cleared.
        client?.let { runCatching { if (it.isConnected) it.disconnectForcibly(0, 1000); it.close(true) } }
        client = null
    }

    fun release() {
        disconnect()
        connected = false
        deviceStatus.clear()
        xp2pInfo.clear()
        modelListeners.clear()
        // Waiting keepalive callers are dropped too, so results still pending for them are not
        // delivered.
        keepaliveListeners.clear()
    }

    fun isConnected(): Boolean = connected

    fun addModelListener(tid: String?, listener: OnModelListener) {
        // A repeated registration is ignored, so a listener gets each report once.
        if (!modelListeners.contains(listener)) {
            modelListeners.add(listener)
        }
    }

    fun removeModelListener(tid: String?, listener: OnModelListener) {
        modelListeners.remove(listener)
    }

    /**
     * 保活设备：读取设备的 P2P 信息，成功时回调 code 0 与 P2P 信息并记为在线，
     * 失败时记为离线并回调 8000；结果只回调给仍在登记中的监听
     */
    fun keepalive(nid: Long, uid: Long, tid: String, listener: OnResult2Listener?) {
        if (listener != null) {
            // Registered before the request so that deliver can find it; the same listener added
            // by two overlapping calls has two entries and gets two callbacks.
            keepaliveListeners.getOrPut(tid) { CopyOnWriteArrayList() }.add(listener)
        }
        NIot.readProperty3(tid, "_sys_xp2p_info", object : OnResult1Listener<PropertyData> {
            override fun onStart() {}

            override fun onSuccess(data: PropertyData) {
                val info = data.sysXp2pInfo
                // Null or empty info counts as offline and also drops any cached info.
                if (info.isNullOrEmpty()) {
                    deviceStatus[tid] = 0
                    xp2pInfo.remove(tid)
                    deliver(tid, listener, CODE_OFFLINE, "no xp2p info")
                } else {
                    deviceStatus[tid] = 1
                    xp2pInfo[tid] = info
                    deliver(tid, listener, 0, info)
                }
            }

            override fun onError(code: Int, msg: String) {
                UtilLog.logError(TAG, "keepalive nid=$nid uid=$uid tid=$tid code=$code msg=$msg")
                // Unlike the empty-info case, the cached P2P info is kept here.
                deviceStatus[tid] = 0
                deliver(tid, listener, CODE_OFFLINE, msg)
            }
        }, 2)
    }

    private fun deliver(tid: String, listener: OnResult2Listener?, code: Int, msg: String?) {
        // remove returns true only while the entry is still there, so each registration is
        // answered at most once and withdrawn listeners stay silent; a null listener never gets a
        // result.
        if (listener != null && keepaliveListeners[tid]?.remove(listener) == true) {
            listener.onResult(code, msg)
        }
    }

    fun removeKeepaliveListeners(tid: String, listeners: List<OnResult2Listener>?) {
        if (listeners != null) {
            // A null list does nothing; every entry equal to a listed listener is removed.
            keepaliveListeners[tid]?.removeAll(listeners.toSet())
        }
    }

    /**
     * -1 means the tid has not been checked since start-up, release or resetDeviceStatus.
     */
    fun getDeviceStatus(tid: String): Int = deviceStatus[tid] ?: -1

    fun getOnlineState(tid: String): Int = getDeviceStatus(tid)

    fun getDevStat(tid: String): Int = getDeviceStatus(tid)

    fun getXp2pInfo(tid: String): String? = xp2pInfo[tid]

    fun resetDeviceStatus(tid: String) {
        deviceStatus.remove(tid)
    }

    fun resetXp2pInfo(tid: String) {
        xp2pInfo.remove(tid)
    }
}
