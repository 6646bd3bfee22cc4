/*
 * Connects the app to camera devices over two protocol generations, chosen by a tVersion argument.
 * A value of 1 goes through the IoTVideoSdk message manager, using group-qualified property paths
 * such as ProWritable.ringVolume. Any other value goes through UtilHttp requests whose parameters
 * pass through UtilAes.encrypt, and change notifications for that route are handed to MqttUtil.
 * Reads, writes and notifications produce a PropertyData through parseIot1PropertyData or
 * parseIot2PropertyData, which flatten each generation's JSON into the same fields. Callers run
 * init, then register, before using listeners, reads or writes, and call release at the end. The
 * only state kept here is the 1.0 model listener map.
 */
package libp.camera.player

import android.app.Application
import android.text.TextUtils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.tencent.xnet.XP2P
import com.fenrevo.iotvideo.IoTVideoSdk
import com.fenrevo.iotvideo.messagemgr.DeviceInfoMgr
import com.fenrevo.iotvideo.messagemgr.IModelListener
import com.fenrevo.iotvideo.messagemgr.ModelMessage
import com.fenrevo.iotvideo.netconfig.NetConfig

import java.util.Locale

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.suspendCancellableCoroutine

import libp.camera.http.UtilHttp
import libp.camera.player.data.PresetData
import libp.camera.player.data.PropertyData
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnAppLinkListener
import libp.camera.player.listener.OnModelListener
import libp.camera.player.listener.OnResult1Listener
import libp.camera.player.listener.OnSubscriberListener
import libp.camera.player.utils.LogcatHelper
import libp.camera.player.utils.MqttUtil
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilGson
import libp.camera.tool.UtilLog

import org.json.JSONException
import org.json.JSONObject

import tv.danmaku.ijk.media.player.IjkMediaPlayer

class NIot {

    companion object {

        /**
         * Pairs each caller's OnModelListener with the IModelListener wrapper given to the SDK, so
         * removal can hand the SDK the same wrapper object it registered. Only the tVersion 1
         * branch of addModelListener adds entries. Keys are matched with the listener's equals and
         * hashCode.
         */
        private val modelListenerMap: HashMap<OnModelListener, IModelListener> = HashMap()

        /**
         * Sole accessor used by the add and remove paths. It returns the live map, not a copy, so
         * changes made through it change the shared state.
         */
        private fun getModelListenerMap(): HashMap<OnModelListener, IModelListener> {
            return modelListenerMap
        }

        /**
         * 添加设备属性变更通知监听
         * @param onModelListener 设备属性变更通知监听
         * @param tVersion 版本，1.0传1，2.0传2
         */
        @JvmStatic
        fun addModelListener(onModelListener: OnModelListener, tVersion: Int) {
            // Only exactly 1 selects the SDK route. Every other tVersion, including 0 or 3, takes
            // the MqttUtil branch.
            if (tVersion == 1) {
                // A listener that already has a wrapper is skipped. Adding the same
                // OnModelListener twice therefore registers a single SDK wrapper.
                if (getModelListenerMap()[onModelListener] == null) {
                    // The wrapper passes each SDK ModelMessage through notifyModelMessage, so the
                    // caller receives a parsed PropertyData instead of the raw message.
                    var iModelListener = IModelListener { modelData ->
                        notifyModelMessage(onModelListener, modelData)
                    }
                    getModelListenerMap()[onModelListener] = iModelListener
                    // The wrapper is stored under the caller's listener before it is registered.
                    // removeModelListener later looks it up by that same key.
                    IoTVideoSdk.getMessageMgr().addModelListener(iModelListener)
                }
            } else {
                // On the 2.0 route the caller's listener goes straight to MqttUtil with a null
                // first argument, and nothing is recorded in the local map.
                MqttUtil.addModelListener(null, onModelListener)
            }
        }

        /**
         * 协程版：查询新的设备固件版本信息
         * @param tid
         * @param language 语言
         * @param curOtaVse 当前版本号
         */
        suspend fun awaitDeviceNewVersionInfo(
            tid: String,
            language: String,
            curOtaVse: String
        ) = suspendCancellableCoroutine<String?> { continuation ->
            queryDeviceNewVersionInfo3(
                tid,
                language,
                curOtaVse,
                VersionInfoSubscriber(continuation)
            )
        }

        /**
         * 查询新的设备固件版本信息
         * @param tid
         * @param language 语言
         * @param curOtaVse 当前版本号
         */
        @JvmStatic
        fun queryDeviceNewVersionInfo3(
            tid: String,
            language: String,
            curOtaVse: String,
            onSubscriberListener: OnSubscriberListener
        ) {
            // Forwards the request to the SDK's device info service, with null as the second
            // argument and the caller's subscriber wrapped in QueryDeviceNewVersionInfoListener.
            // awaitDeviceNewVersionInfo passes in a VersionInfoSubscriber that holds its
            // continuation, so that coroutine stays suspended until the subscriber resumes it.
            DeviceInfoMgr.getInstance().deviceInfoService
                .queryDeviceNewVersionInfo(
                    tid, null, language, curOtaVse,
                    QueryDeviceNewVersionInfoListener(onSubscriberListener)
                )
        }

        /**
         * 查询主控运行状态
         * 协程版本，此方法为挂起函数，必须在一个协程作用域内调用
         * @param tid
         */
        suspend fun awaitHostState(tid: String) =
            suspendCancellableCoroutine<Int?> { continuation ->
                sendDeviceData(
                    tid,
                    "hostState",
                    HostStateResultListener(continuation)
                )
            }

        /**
         * 读取设备属性
         * 协程版本，此方法为挂起函数，必须在一个协程作用域内调用
         * @param tid
         * @param path 操作键
         * @param tVersion 写的版本，1.0请传1，2.0请传2
         */
        suspend fun awaitReadProperty(tid: String, path: String, tVersion: Int) =
            suspendCancellableCoroutine<ReadPropertyResult> { continuation ->
                readProperty3(
                    tid,
                    path,
                    ReadPropertyResultListener(continuation),
                    tVersion
                )
            }

        /**
         * 读取设备属性
         * @param tid
         * @param path 操作键
         * @param onResult1Listener 回调
         * @param tVersion 写的版本，1.0请传1，2.0请传2
         */
        @JvmStatic
        fun readProperty3(
            tid: String,
            path: String,
            onResult1Listener: OnResult1Listener<PropertyData>?,
            tVersion: Int
        ) {
            // Only tVersion 1 reads through the SDK. Any other value issues an HTTP read with the
            // caller's path, without the renaming below.
            if (tVersion == 1) {
                // Maps a few 2.0-style names onto 1.0 paths. Both netInfo4G and netInfoWiFi read
                // the single WirelessModInfo object, whose values parseIot1PropertyData copies
                // into both the 4G and the Wi-Fi fields. Any other path, such as
                // ProWritable.timezone, is sent as given, so 1.0 callers otherwise pass full
                // group-qualified paths.
                val newPath = when (path) {
                    "netInfo4G" -> "ProReadonly.WirelessModInfo"
                    "netInfoWiFi" -> "ProReadonly.WirelessModInfo"
                    "RingVolume" -> "ProWritable.ringVolume"
                    else -> path
                }
                // The result listener is given the mapped path rather than the caller's, along
                // with tid and the caller's callback. That callback may be null.
                IoTVideoSdk.getMessageMgr()
                    .readProperty(tid, newPath, ReadPropertyModelListener(onResult1Listener, tid, newPath))
            } else {
                // tid and path are each encrypted separately before describeDeviceData is called.
                // The observer is given the plain tid and path together with the caller's
                // callback.
                UtilHttp.getInstance().request(
                    UtilHttp.getInstance().api
                        .describeDeviceData(UtilAes.encrypt(tid), UtilAes.encrypt(path)),
                    ReadPropertyHttpObserver(tid, path, onResult1Listener),
                    1
                )
            }
        }

        /**
         * 注册，之后才能接收到Mqtt数据
         * @param appName 业务id
         * @param account 用户账号
         * @param accessId 身份标识
         * @param accessToken 令牌
         * @param mqttConfig mqtt配置
         */
        @JvmStatic
        fun register(
            appName: String,
            account: String,
            accessId: Long,
            accessToken: String,
            mqttConfig: String
        ) {
            // SDK registration with the numeric access id and token comes before MQTT registration
            // with app name, account and config string. Neither call returns a value that is
            // checked here.
            IoTVideoSdk.register(accessId, accessToken)
            MqttUtil.register(appName, account, mqttConfig)
        }

        /**
         * 释放
         */
        @JvmStatic
        fun release() {
            // Tear-down covers logging, then the SDK's app link listeners, then MQTT. The 1.0
            // model listeners added through addModelListener stay in the map here;
            // removeModelListener is the call that drops them.
            LogcatHelper.getInstance(Utils.getApp().applicationContext).stop()
            IoTVideoSdk.getMessageMgr().removeAppLinkListeners()
            MqttUtil.release()
        }

        /**
         * 初始化SDK
         *
         * @param application
         * @param logPath 日志路径
         */
        fun init(
            application: Application,
            logPath: String
        ) {
            // Native player libraries are loaded before the SDK is initialized. loadLibrariesOnce
            // ignores repeat calls, so running init again does not load them twice.
            IjkMediaPlayer.loadLibrariesOnce(null)
            IoTVideoSdk.init(application, null)
            // The log directory is created if it is missing, and only then is its path handed to
            // the SDK. The Boolean result of createOrExistsDir is not checked.
            FileUtils.createOrExistsDir(logPath)
            IoTVideoSdk.setLogPath(logPath)
            // Limits the player's native logging to warnings and more severe messages.
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_WARN)
            XP2P.setLogEnable(false, true)
            IoTVideoSdk.setDebugMode(0x03)
        }

        /**
         * 发送数据
         * @param tid
         * @param data 数据
         * @param onResult1Listener 回调
         */
        @JvmStatic
        fun sendDeviceData(
            tid: String,
            data: String,
            onResult1Listener: OnResult1Listener<SendResponseData>?
        ) {
            // tData stays empty for any command name not listed below. In that case an empty byte
            // array is sent.
            var tData = ""
            // Each known command name becomes a fixed JSON body whose command carries an empty
            // string. For example, hostState becomes {"data":{"get_host_state":""}}, the entry
            // that awaitHostState relies on.
            when (data) {
                "lowBatteryProtectval" -> {
                    tData = "{\"data\":{\"getBatteryProtectPercent\":\"\"}}"
                }
                "hostState" -> {
                    tData = "{\"data\":{\"get_host_state\":\"\"}}"
                }
                "unBindDevice" -> {         //解绑
                    tData = "{\"data\":{\"deleteDevice\":\"\"}}"
                }
                "do_s_l_alarm" -> {
                    tData = "{\"data\":{\"do_s_l_alarm\":\"\"}}"
                }
            }

            // The body is sent as the UTF-8 bytes of the string. SendDataResponseListener wraps
            // the caller's callback, which may be null.
            IoTVideoSdk.getMessageMgr().sendDataToDeviceWithResponse(
                tid, tData.toByteArray(),
                SendDataResponseListener(onResult1Listener)
            )
        }


        /**
         * 添加接收应用连接状态监听
         * @param onAppLinkListener 连接状态监听
         */
        @JvmStatic
        fun addAppLinkListener(onAppLinkListener: OnAppLinkListener) {
            // Each call registers a new SDK lambda. Adding the same OnAppLinkListener twice
            // therefore registers two SDK listeners for it. The only removal shown is
            // removeAppLinkListeners in release, which drops all of them at once.
            IoTVideoSdk.getMessageMgr().addAppLinkListener { state ->
                notifyAppLinkStateChanged(onAppLinkListener, state)
            }
        }

        /**
         * The SDK's state integer is forwarded to the caller unchanged.
         */
        private fun notifyAppLinkStateChanged(onAppLinkListener: OnAppLinkListener, state: Int) {
            onAppLinkListener.onAppLinkStateChanged(state)
        }


        /**
         * A null ModelMessage gives null device, path and data. The listener still receives a
         * PropertyData built from null tid and path, with nothing parsed.
         */
        private fun notifyModelMessage(
            onModelListener: OnModelListener,
            modelMessage: ModelMessage?
        ) {
            // The 1.0 parser is always used here, because only the tVersion 1 branch of
            // addModelListener creates wrappers that call this method.
            var propertyData = parseIot1PropertyData(
                modelMessage?.device,
                modelMessage?.path,
                modelMessage?.data
            )
            // The callback runs on whichever thread invoked the SDK wrapper; no thread switch
            // happens here.
            onModelListener.onModelMessage(propertyData)
        }

        /**
         * 删除设备属性变更通知监听
         * @param onModelListener 设备属性变更通知监听
         */
        @JvmStatic
        fun removeModelListener(onModelListener: OnModelListener) {
            // Removal runs on both routes, whichever route the listener was added on. The map
            // entry is removed and its wrapper passed to the SDK; if the listener was never added
            // on the 1.0 route, that argument is null. MqttUtil is then asked to drop the listener
            // as well.
            IoTVideoSdk.getMessageMgr().removeModelListener(getModelListenerMap().remove(onModelListener))
            MqttUtil.removeModelListener(null, onModelListener)
        }

        /**
         * 发送电源告警类型
         * @param tid
         * @param alarmType 告警类型：0、1、2、9
         * @param resultListener 回调
         */
        fun sendAlarmTypeWithResponse(
            tid: String,
            alarmType: String,
            resultListener: OnResult1Listener<SendResponseData>?
        ) {
            // Only the four types listed below produce a body. Any other alarmType leaves data
            // empty, and an empty byte array is sent.
            var data = ""
            // Each type becomes {"data":{"do_s_l_alarm":"N"}} with the type as a quoted string, so
            // alarmType 2 sends {"data":{"do_s_l_alarm":"2"}}. The do_s_l_alarm entry in
            // sendDeviceData uses the same key with an empty string.
            when (alarmType) {
                "0" -> {
                    data = "{\"data\":{\"do_s_l_alarm\":\"0\"}}"
                }
                "1" -> {
                    data = "{\"data\":{\"do_s_l_alarm\":\"1\"}}"
                }
                "2" -> {
                    data = "{\"data\":{\"do_s_l_alarm\":\"2\"}}"
                }
                "9" -> {
                    data = "{\"data\":{\"do_s_l_alarm\":\"9\"}}"
                }
            }
            // The exact body string is passed to the response listener along with the caller's
            // callback.
            IoTVideoSdk.getMessageMgr().sendDataToDeviceWithResponse(
                tid, data.toByteArray(),
                SendAlarmDataResponseListener(resultListener, data)
            )
        }

        /**
         * 发送声光告警
         * @param tid
         * @param value 发送给设备的数据
         * @param onResult1Listener 回调
         */
        fun sendSlAlarm(
            tid: String,
            value: String,
            onResult1Listener: OnResult1Listener<SendResponseData>?
        ) {
            // Unlike the two senders above, this one sends value verbatim, so the caller supplies
            // the complete JSON body. tid and value are logged at debug level first.
            UtilLog.logDebug("NIot", "sendSlAlarmWithResponse tid=$tid value=$value")

            // The raw value is converted to UTF-8 bytes, and SlAlarmResponseListener wraps the
            // caller's callback, which may be null.
            IoTVideoSdk.getMessageMgr().sendDataToDeviceWithResponse(
                tid, value.toByteArray(),
                SlAlarmResponseListener(onResult1Listener)
            )
        }

        /**
         * 订阅设备
         * @param token 设备token
         * @param tid 绑定的设备ID
         */
        @JvmStatic
        fun subscribeDevice2(
            token: String,
            tid: String
        ) {
            // Subscribes through the SDK's NetConfig singleton with the device token and tid.
            // bindDevice is the same call under another name.
            NetConfig.getInstance().subscribeDevice(token, tid)
        }

        /**
         * 1.0版本的解析
         * @param tid 设备id
         * @param path 属性路径
         * @param data 属性数据
         */
        fun parseIot1PropertyData(tid: String?, path: String?, data: String?): PropertyData {
            // tid and path are stored even when data is null or fails to parse. Callers therefore
            // always get an object that names the device and path.
            var propertyData = PropertyData(tid, path)
            // With null data nothing is parsed, and the returned object carries only tid and path.
            if (data != null) {
                // Any exception stops parsing at that point, for example getInt on a missing key
                // or a non-object where an object is expected. Fields assigned before the failure
                // keep their values, and the partly filled object is still returned.
                try {
                    // data may be a whole model with groups such as ProReadonly and ProWritable, a
                    // group's members placed at the root, or, when path names a single property,
                    // that property's own object. findPropertyValue resolves all three shapes for
                    // every field below.
                    var jsonObject = JSONObject(data)
                    /*是否在线*/
                    var online = findPropertyValue(jsonObject, path, "ProReadonly", "_online", "ProReadonly", null)
                    // Read-only fields such as this one are looked up in ProWritable first. A hit
                    // there has its setVal copied into stVal by findPropertyValue, so getInt on
                    // stVal works whichever group held the property.
                    propertyData.online = online?.getInt("stVal")
                    /*设备能力标识*/
                    val funcList = findPropertyValue(jsonObject, path, "ProReadonly", "funcList", "ProReadonly", null)
                    // Read as a Long, so a value beyond Int range still fits. In
                    // parseIot2PropertyData, by contrast, funcList arrives as hexadecimal text.
                    propertyData.funcList = funcList?.getLong("stVal")
                    /*电池信息*/
                    var batteryInfo = findPropertyValue(jsonObject, path, "ProReadonly", "batteryInfo", "ProReadonly", "stVal")
                    // Passing stVal as valueKey returns the inner object itself. For example,
                    // {"stVal":{"BatteryStat":1,"BatteryPercent":80}} gives batteryStat 1 and
                    // batteryPercent 80.0. Both keys are required once the object exists.
                    if (batteryInfo != null) {
                        propertyData.batteryStat = batteryInfo.getInt("BatteryStat")
                        propertyData.batteryPercent = batteryInfo.getInt("BatteryPercent").toFloat()
                    }
                    /*无线网络信息*/
                    var wirelessModInfo = findPropertyValue(jsonObject, path, "ProReadonly", "WirelessModInfo", "ProReadonly", "stVal")
                    // current_ap, iccid, version and rssi are read without a check and throw if
                    // absent. mac, current_ip, imei and operator are optional and are checked with
                    // has first.
                    if (wirelessModInfo != null) {
                        /*Wi-Fi当前连接的Wi-Fi名称*/
                        propertyData.wifiName = wirelessModInfo.getString("current_ap")
                        /*SIM卡 ICC ID识别码*/
                        propertyData.iccid = wirelessModInfo.getString("iccid")
                        /*4G模组版本号*/
                        propertyData.mod4g = wirelessModInfo.getString("version")
                        // 1.0 reports a single wireless module, so its version fills modWifi as
                        // well as mod4g.
                        propertyData.modWifi = propertyData.mod4g
                        if (wirelessModInfo.has("mac")) {
                            propertyData.wirelessMac = wirelessModInfo.getString("mac")
                        }
                        /*无线ip*/
                        if (wirelessModInfo.has("current_ip")) {
                            propertyData.wirelessIp = wirelessModInfo.getString("current_ip")
                        }
                        /*4G 模组序列号*/
                        if (wirelessModInfo.has("imei")) {
                            propertyData.imei = wirelessModInfo.getString("imei")
                        }
                        /*4G 的运营商名称*/
                        if (wirelessModInfo.has("operator")) {
                            propertyData.operator = wirelessModInfo.getString("operator")
                        }
                        /*信号强度*/
                        propertyData.rssi4g = wirelessModInfo.getInt("rssi")

                        // rssiWifi mirrors rssi4g, matching how readProperty3 maps both netInfo4G
                        // and netInfoWiFi onto WirelessModInfo.
                        propertyData.rssiWifi = propertyData.rssi4g
                    }
                    /*以太网信息*/
                    var ethInforMation = findPropertyValue(jsonObject, path, "ProReadonly", "EthInforMation", "ProReadonly", "stVal")
                    // mac and ip are both required once EthInforMation exists.
                    if (ethInforMation != null) {
                        /*以太网Mac地址*/
                        propertyData.ethInforMac = ethInforMation.getString("mac")
                        /*以太网ip地址*/
                        propertyData.ethInforIp = ethInforMation.getString("ip")
                    }
                    /*NID*/
                    val nid = findPropertyValue(jsonObject, path, "ProReadonly", "NID", "ProReadonly", null)
                    propertyData.nid = nid?.getString("stVal")
                    /*mcu版本号*/
                    val mcuVersion = findPropertyValue(jsonObject, path, "ProReadonly", "mcuVersion", "ProReadonly", null)
                    propertyData.mcuVersion = mcuVersion?.getString("stVal")
                    /*文件储存设备信息*/
                    var storage = findPropertyValue(jsonObject, path, "ProReadonly", "storage", "ProReadonly", "stVal")
                    if (storage != null) {
                        // state is read as an Int and widened to Long for sdState, while total and
                        // remain are read directly as Long.
                        propertyData.sdState = storage.getInt("state").toLong()
                        propertyData.sdTotal = storage.getLong("total")
                        propertyData.sdRemain = storage.getLong("remain")
                    }
                    /*固件版本信息*/
                    val fwVerInfo = findPropertyValue(jsonObject, path, "ProReadonly", "fwVerInfo", "ProReadonly", null)
                    propertyData.fwVer = fwVerInfo?.getString("stVal")
                    /*ota版本号*/
                    val otaVersion = findPropertyValue(jsonObject, path, "ProReadonly", "_otaVersion", "ProReadonly", null)
                    propertyData.otaVersion = otaVersion?.getString("stVal")
                    /*设备网络模式*/
                    val deviceNetMode = findPropertyValue(jsonObject, path, "ProReadonly", "deviceNetMode", "ProReadonly", null)
                    propertyData.deviceNetMode = deviceNetMode?.getInt("stVal")
                    /*可读_可配置_配网信息*/
                    val mccInfo = findPropertyValue(jsonObject, path, "ProWritable", "MccInfo", "proWritable", null)
                    // Writable properties pass the lowercase proWritable prefix for the
                    // path-as-property shape. That prefix test ignores case, so a path such as
                    // ProWritable.MccInfo matches as well.
                    propertyData.mccInfo = mccInfo?.getString("setVal")
                    /*可读_可配置_时区信息*/
                    val timezone = findPropertyValue(jsonObject, path, "ProWritable", "timezone", "proWritable", null)
                    // Leading and trailing whitespace is trimmed from the time zone. The 2.0
                    // parser stores timezone without trimming.
                    propertyData.timezone = timezone?.getString("setVal")?.trim()
                    /*可读_可配置_指示灯模式*/
                    val ledIndicator = findPropertyValue(jsonObject, path, "ProWritable", "ledIndicator", "proWritable", null)
                    propertyData.ledIndicator = ledIndicator?.getInt("setVal")
                    /*可读_可配置_视频翻转配置*/
                    val videoFlip = findPropertyValue(jsonObject, path, "ProWritable", "videoFlip", "proWritable", null)
                    propertyData.videoFlip = videoFlip?.getInt("setVal")
                    /*全天录像*/
                    val allDayRecord = findPropertyValue(jsonObject, path, "ProWritable", "allDayRecord", "proWritable", null)
                    propertyData.allDayRecord = allDayRecord?.getInt("setVal")
                    /*可读_可配置_人体感应开关*/
                    val smdActive = findPropertyValue(jsonObject, path, "ProWritable", "smdActive", "proWritable", null)
                    propertyData.smdActive = smdActive?.getInt("setVal")
                    /*可读_可配置_人体框指示标志*/
                    val humanIndicator = findPropertyValue(jsonObject, path, "ProWritable", "humanIndicator", "proWritable", null)
                    propertyData.humanIndicator = humanIndicator?.getInt("setVal")
                    /*可读_可配置_报警推送配置*/
                    val pirPostCfg = findPropertyValue(jsonObject, path, "ProWritable", "pirPostCfg", "proWritable", null)
                    propertyData.pirPostCfg = pirPostCfg?.getInt("setVal")
                    /*可读_可配置_双向视频门铃上报行为*/
                    val keyPostCfg = findPropertyValue(jsonObject, path, "ProWritable", "keyPostCfg", "proWritable", null)
                    propertyData.keyPostCfg = keyPostCfg?.getInt("setVal")
                    /*可读_可配置_低功耗告警是否上报*/
                    val lowpowerPostCfg = findPropertyValue(jsonObject, path, "ProWritable", "lowpowerPostCfg", "proWritable", null)
                    propertyData.lowpowerPostCfg = lowpowerPostCfg?.getInt("setVal")
                    /*可读_可配置_对讲音量调节*/
                    val talkVolume = findPropertyValue(jsonObject, path, "ProWritable", "talkVolume", "proWritable", null)
                    propertyData.talkVolume = talkVolume?.getInt("setVal")
                    /*可读_可配置_门铃音量调节*/
                    val ringVolume = findPropertyValue(jsonObject, path, "ProWritable", "ringVolume", "proWritable", null)
                    propertyData.ringVolume = ringVolume?.getInt("setVal")
                    /*可读_可配置_PIR灵敏度*/
                    val pirSensit = findPropertyValue(jsonObject, path, "ProWritable", "pirSensit", "proWritable", null)
                    propertyData.pirSensit = pirSensit?.getInt("setVal")
                    /*可读_可配置_云台预置位，guardPos为看守位，pos1-pos9中enable为1的预置位才记录*/
                    var presetPosInfo = findPropertyValue(jsonObject, path, "ProWritable", "presetPosInfo", "proWritable", "setVal")
                    // A preset position is recorded only when its enable is exactly 1. For
                    // example, guardPos 2, pos3 with nickname door and enable 1, and pos4 with an
                    // empty nickname and enable 0 give guard 2 and one preset, door at position 3.
                    if (presetPosInfo != null) {
                        var postData: PresetData
                        // guardPos is required once presetPosInfo exists, even when no preset
                        // position is enabled.
                        propertyData.guard = presetPosInfo.getInt("guardPos")
                        // Positions 1 through 9 are scanned in order, so the list comes out sorted
                        // by position. Missing posN keys are skipped; a present posN needs both
                        // nickname and enable.
                        for (i in 1..9) {
                            if (presetPosInfo.has("pos$i")) {
                                var nickname = presetPosInfo.getJSONObject("pos$i").getString("nickname")
                                var enable = presetPosInfo.getJSONObject("pos$i").getInt("enable") == 1
                                if (enable) {
                                    postData = PresetData()
                                    postData.name = nickname
                                    postData.pos = i
                                    // The list is created only when needed, so it stays null, not
                                    // empty, when no position is enabled.
                                    if (propertyData.presetDataList == null) {
                                        propertyData.presetDataList = ArrayList<PresetData>()
                                    }
                                    propertyData.presetDataList!!.add(postData)
                                }
                            }
                        }
                    }
                    /*可读_可配置_设备休眠模式*/
                    val slMode = findPropertyValue(jsonObject, path, "ProWritable", "slMode", "proWritable", null)
                    propertyData.slMode = slMode?.getInt("setVal")
                    /*可读可配置_设备性能模式*/
                    val powerMode = findPropertyValue(jsonObject, path, "ProWritable", "powerMode", "proWritable", null)
                    propertyData.powerMode = powerMode?.getInt("setVal")
                    /*可读_可配置_低电量保护*/
                    val lpProtect = findPropertyValue(jsonObject, path, "ProWritable", "lpProtect", "proWritable", null)
                    propertyData.lpProtect = lpProtect?.getInt("setVal")
                    /*是否允许抄送云端*/
                    val csUpload = findPropertyValue(jsonObject, path, "ProWritable", "csUpload", "proWritable", null)
                    propertyData.csUpload = csUpload?.getInt("setVal")
                    /*可读_可配置_设备防闪烁模式*/
                    val antiFlicker = findPropertyValue(jsonObject, path, "ProWritable", "antiFlicker", "proWritable", null)
                    propertyData.antiFlicker = antiFlicker?.getInt("setVal")
                    /*可读_可配置_预警配置*/
                    val almEvtSetting = findPropertyValue(jsonObject, path, "ProWritable", "_almEvtSetting", "proWritable", null)
                    //去setVal这一层json
                    val almEvtSetVal = almEvtSetting?.getJSONObject("setVal")
                    // Only the enable flag inside the setVal object of _almEvtSetting is kept.
                    propertyData._almEvtSetting = almEvtSetVal?.getInt("enable")
                    /*固件详细版本信息*/
                    val versionInfo = findPropertyValue(jsonObject, path, "ProConst", "_versionInfo", "proConst", null)
                    // _versionInfo is looked up in the ProConst group, at the root, or as the
                    // whole data when path starts with proConst._versionInfo. swVer is read
                    // straight from that object, not from a value wrapper.
                    propertyData.swVer = versionInfo?.getString("swVer")

                    // dev_reboot 依次从 Action 分组、根节点读取；path 为 action.dev_reboot 时直接取整个 data
                    var actionObj: JSONObject? = null
                    // The Action group is consulted only when present. getJSONObject throws if
                    // Action exists but is not an object.
                    if (jsonObject.has("Action")) {
                        actionObj = jsonObject.getJSONObject("Action")
                    }
                    // devReboot keeps the raw value, of any JSON type, from Action.dev_reboot,
                    // otherwise from a root dev_reboot. When neither exists and path starts with
                    // action.dev_reboot, ignoring case, the whole data string is stored instead.
                    propertyData.devReboot =
                        if (actionObj != null && actionObj.has("dev_reboot")) {
                            actionObj.get("dev_reboot")
                        } else if (jsonObject.has("dev_reboot")) {
                            jsonObject.get("dev_reboot")
                        } else if (path != null && path.startsWith("action.dev_reboot", true)
                            && !TextUtils.isEmpty(data)
                        ) {
                            data
                        } else null

                    /*Ota升级*/
                    val otaUpgrade = findPropertyValue(jsonObject, path, "Action", "_otaUpgrade", "action", null)
                    // _otaUpgrade is looked up in the Action group, with action._otaUpgrade as the
                    // path-as-property form.
                    propertyData.otaUpgrade = otaUpgrade?.getInt("stVal")
                } catch (e: Exception) {
                    UtilLog.logError(
                        NIot::class.java.simpleName,
                        " toIot1PropertyData : $e"
                    )
                }

            }
            // The object is returned even after a parse error, so a non-null result does not mean
            // every field was read.
            return propertyData
        }

        /**
         * Pairs a found property object with the group it was found in. groupName is empty when
         * the property sat at the root; findPropertyValue uses this to decide whether setVal must
         * stand in for stVal.
         */
        private data class Iot1PropertyMatch(val json: JSONObject, val groupName: String)

        /**
         * 在分组节点或根节点中查找属性节点；path 指向该属性时整个 json 即为属性节点
         */
        private fun findPropertyMatch(
            jsonObject: JSONObject,
            path: String?,
            groupName: String,
            propertyKey: String,
            fallbackGroup: String
        ): Iot1PropertyMatch? {
            /**
             * childObj is the named group when present. getJSONObject throws if the group exists
             * but is not an object.
             */
            var childObj: JSONObject? = if (jsonObject.has(groupName)) {
                jsonObject.getJSONObject(groupName)
            } else null
            /**
             * Lookup order is group member, then root member, then the whole json when path names
             * this property. For example, propertyKey timezone with data
             * {"ProWritable":{"timezone":{"setVal":"UTC"}}} returns {"setVal":"UTC"} from the
             * first branch.
             */
            var resultObj: JSONObject? = when {
                childObj != null && childObj.has(propertyKey) -> {
                    //格式1：{"ProReadonly":{"AntiFlicker":{"stVal":1}}}、{"ProWritable":{"allDayRecord":{"setVal":2}}}
                    childObj.getJSONObject(propertyKey)
                }
                jsonObject.has(propertyKey) -> {
                    //格式2：{"NID":{"stVal":"..."}}
                    jsonObject.getJSONObject(propertyKey)
                }
                // The prefix test ignores case, so a path of ProWritable.timezone matches
                // fallbackGroup proWritable. Only path is checked here, not the contents of json.
                path != null && path.startsWith("$fallbackGroup.$propertyKey", true) -> {
                    //格式3：{"stVal":1}、{"getBatteryProtectPercent":0}
                    jsonObject
                }
                else -> null
            }
            return resultObj?.let {
                // atRoot is true only when the root branch was taken. The path-as-property branch
                // keeps groupName, so such a match still counts as coming from its group.
                val atRoot = !(childObj?.has(propertyKey) ?: false) && jsonObject.has(propertyKey)
                Iot1PropertyMatch(it, if (atRoot) "" else groupName)
            }
        }

        /**
         * 查找属性节点；ProReadonly 的属性先在 ProWritable 中查找，此时 stVal 取 setVal
         */
        private fun findPropertyValue(
            jsonObject: JSONObject,
            path: String?,
            groupName: String,
            propertyKey: String,
            fallbackGroup: String,
            valueKey: String?
        ): JSONObject? {
            // Read-only properties try ProWritable before their own group. That first call also
            // accepts a root-level key, which then reports an empty groupName and is used as is.
            val propertyMatch = if (groupName == "ProReadonly") {
                findPropertyMatch(jsonObject, path, "ProWritable", propertyKey, "proWritable")
                    ?: findPropertyMatch(jsonObject, path, groupName, propertyKey, fallbackGroup)
            } else {
                findPropertyMatch(jsonObject, path, groupName, propertyKey, fallbackGroup)
            }

            return propertyMatch?.let {
                val targetObj = it.json
                // Only a ProWritable hit for a read-only property is translated. Root hits and
                // ProReadonly hits are used unchanged.
                val fromProWritable =
                    groupName == "ProReadonly" && it.groupName == "ProWritable"
                // With a valueKey, the nested object under that key is returned, switching stVal
                // to setVal for ProWritable hits. getJSONObject throws if that key is missing or
                // not an object.
                if (valueKey != null) {
                    targetObj.getJSONObject(
                        if (fromProWritable && valueKey == "stVal") "setVal" else valueKey
                    )
                } else if (fromProWritable && targetObj.has("setVal") && !targetObj.has("stVal")) {
                    // The copy is made by reparsing the string, so adding stVal leaves the
                    // original json untouched. For example, {"setVal":3} from ProWritable becomes
                    // {"setVal":3,"stVal":3}.
                    JSONObject(targetObj.toString()).apply {
                        put("stVal", targetObj.get("setVal"))
                    }
                } else {
                    // Any other object is returned as is, and the caller reads stVal or setVal
                    // from it directly.
                    targetObj
                }
            }
        }

        /**
         * 2.0版本的解析
         * @param tid 设备id
         * @param path 属性路径
         * @param data 属性数据
         */
        fun parseIot2PropertyData(tid: String?, path: String?, data: String?): PropertyData {
            // As in the 1.0 parser, tid and path are kept whatever data holds, and null data
            // returns right away with nothing parsed.
            var propertyData = PropertyData(tid, path)
            if (data != null) {
                try {
                    var jsonObject = JSONObject(data)
                    // A top-level data wrapper is unwrapped, so {"data":{"NID":"abc"}} and
                    // {"NID":"abc"} parse the same way. The string is parsed a second time only to
                    // reach the inner object.
                    if (jsonObject.has("data")) {
                        var dataData = JSONObject(data)
                        jsonObject = dataData.getJSONObject("data")
                    }
                    // Each scalar property may arrive bare or wrapped as {"Value":x}. A bare value
                    // is matched by its JSON type, so for an int field a string, decimal or long
                    // value fits neither branch and leaves the field unset.
                    if (jsonObject.has("AntiFlicker")) {
                        var antiFlicker = jsonObject.get("AntiFlicker")
                        when (antiFlicker) {
                            is Int -> {
                                propertyData.antiFlicker = antiFlicker
                            }
                            is JSONObject -> {
                                propertyData.antiFlicker = antiFlicker.getInt("Value")
                            }
                        }
                    }


                    // The unwrapped model is logged at debug level before the remaining fields are
                    // read.
                    UtilLog.logDebug("hmTest", "物模型数据：$jsonObject")

                    // Object properties such as BatteryInfo accept their fields either directly or
                    // under Value, and each field is optional. For example,
                    // {"BatteryInfo":{"Value":{"state":0,"percent":55}}} gives batteryStat 0 and
                    // batteryPercent 55.0.
                    if (jsonObject.has("BatteryInfo")) {
                        //可读_电池状态
                        var jsonObjectValue = jsonObject.getJSONObject("BatteryInfo")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("state")) {
                            propertyData.batteryStat = jsonObjectValue.getInt("state")
                        }
                        if (jsonObjectValue.has("percent")) {
                            propertyData.batteryPercent = jsonObjectValue.getInt("percent").toFloat()
                        }
                    }
                    // A wrapped value must hold an integer under Value; getInt throws otherwise,
                    // and the JSONException handler below then ends parsing.
                    if (jsonObject.has("LedIndicator")) {
                        //可读_可配置_指示灯模式
                        var ledIndicator = jsonObject.get("LedIndicator")
                        when (ledIndicator) {
                            is Int -> {
                                propertyData.ledIndicator = ledIndicator
                            }
                            is JSONObject -> {
                                propertyData.ledIndicator = ledIndicator.getInt("Value")
                            }
                        }
                    }
                    // NID accepts only a string when bare; a bare number leaves nid unset.
                    if (jsonObject.has("NID")) {
                        //可读_NID
                        var nid = jsonObject.get("NID")
                        when (nid) {
                            is String -> {
                                propertyData.nid = nid
                            }
                            is JSONObject -> {
                                propertyData.nid = nid.getString("Value")
                            }
                        }
                    }
                    // These four push flags are the fields that writeProperty3 reads back from
                    // curPropertyData when it rebuilds MsgPushCfg. alarmCall, filled only here, is
                    // therefore what a later push-setting write resends.
                    if (jsonObject.has("MsgPushCfg")) {
                        //可读 可配置 报警推送配置
                        var jsonObjectValue = jsonObject.getJSONObject("MsgPushCfg")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("mov_call")) {
                            //PIR 上报推送
                            propertyData.pirPostCfg = jsonObjectValue.getInt("mov_call")
                        }
                        if (jsonObjectValue.has("lowpower_call")) {
                            //低电量上报推送
                            propertyData.lowpowerPostCfg = jsonObjectValue.getInt("lowpower_call")
                        }
                        if (jsonObjectValue.has("alarm_call")) {
                            //告警上报
                            propertyData.alarmCall = jsonObjectValue.getInt("alarm_call")
                        }
                        if (jsonObjectValue.has("user_call")) {
                            //双向视频门铃上报推送
                            propertyData.keyPostCfg = jsonObjectValue.getInt("user_call")
                        }
                    }

                    // In 2.0, 4G and Wi-Fi details arrive as separate objects, each filling its
                    // own fields. In 1.0 a single object fills both sets.
                    if (jsonObject.has("netInfo4G")) {
                        //可读_4G 状态
                        var jsonObjectValue = jsonObject.getJSONObject("netInfo4G")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("iccid")) {
                            //SIM卡 ICC ID识别码
                            propertyData.iccid = jsonObjectValue.getString("iccid")
                        }
                        if (jsonObjectValue.has("imei")) {
                            //4G 模组序列号
                            propertyData.imei = jsonObjectValue.getString("imei")
                        }
                        if (jsonObjectValue.has("oper")) {
                            //4G 的运营商名称
                            propertyData.operator = jsonObjectValue.getString("oper")
                        }
                        if (jsonObjectValue.has("version")) {
                            //4G 模组版本号
                            propertyData.mod4g = jsonObjectValue.getString("version")
                        }
                        if (jsonObjectValue.has("signal")) {
                            //信号强度
                            propertyData.rssi4g = jsonObjectValue.getInt("signal")
                        }
                    }
                    // The Ethernet object uses macAddr and ipAddr, while the 1.0 format uses mac
                    // and ip for the same fields.
                    if (jsonObject.has("netInfoEth")) {
                        //可读_以太网
                        var jsonObjectValue = jsonObject.getJSONObject("netInfoEth")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("macAddr")) {
                            //以太网Mac地址
                            propertyData.ethInforMac = jsonObjectValue.getString("macAddr")
                        }
                        if (jsonObjectValue.has("ipAddr")) {
                            //以太网ip地址
                            propertyData.ethInforIp = jsonObjectValue.getString("ipAddr")
                        }
                    }
                    // Wi-Fi fields are all optional here, unlike the 1.0 WirelessModInfo, where
                    // several are required.
                    if (jsonObject.has("netInfoWiFi")) {
                        //可读_无线网络信息
                        var jsonObjectValue = jsonObject.getJSONObject("netInfoWiFi")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("ap_wifi")) {
                            //Wi-Fi当前连接的Wi-Fi名称
                            propertyData.wifiName = jsonObjectValue.getString("ap_wifi")
                        }
                        if (jsonObjectValue.has("ipAddr")) {
                            //无线ip
                            propertyData.wirelessIp = jsonObjectValue.getString("ipAddr")
                        }
                        if (jsonObjectValue.has("macAddr")) {
                            //无线Mac地址
                            propertyData.wirelessMac = jsonObjectValue.getString("macAddr")
                        }
                        if (jsonObjectValue.has("version")) {
                            //无线网络模组版本
                            propertyData.modWifi = jsonObjectValue.getString("version")
                        }
                        if (jsonObjectValue.has("signal")) {
                            //信号强度
                            propertyData.rssiWifi = jsonObjectValue.getInt("signal")
                        }
                    }
                    // swVer is set here from its own key, while 1.0 reads it from inside
                    // _versionInfo.
                    if (jsonObject.has("swVer")) {
                        //固件详细版本信息
                        var swVer = jsonObject.get("swVer")
                        when (swVer) {
                            is String -> {
                                propertyData.swVer = swVer
                            }
                            is JSONObject -> {
                                propertyData.swVer = swVer.getString("Value")
                            }
                        }
                    }
                    if (jsonObject.has("mcuVersion")) {
                        //mcu版本号
                        var mcuVersion = jsonObject.get("mcuVersion")
                        when (mcuVersion) {
                            is String -> {
                                propertyData.mcuVersion = mcuVersion
                            }
                            is JSONObject -> {
                                propertyData.mcuVersion = mcuVersion.getString("Value")
                            }
                        }
                    }
                    if (jsonObject.has("csUpload")) {
                        //是否允许抄送云端
                        var csUpload = jsonObject.get("csUpload")
                        when (csUpload) {
                            is Int -> {
                                propertyData.csUpload = csUpload
                            }
                            is JSONObject -> {
                                propertyData.csUpload = csUpload.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("PirSensit")) {
                        //可读_可配置_PIR灵敏度
                        var pirSensit = jsonObject.get("PirSensit")
                        when (pirSensit) {
                            is Int -> {
                                propertyData.pirSensit = pirSensit
                            }
                            is JSONObject -> {
                                propertyData.pirSensit = pirSensit.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("HumanTracking")) {
                        //是否开启人形追踪
                        var humanTracking = jsonObject.get("HumanTracking")
                        when (humanTracking) {
                            is Int -> {
                                propertyData.humanTracking = humanTracking
                            }
                            is JSONObject -> {
                                propertyData.humanTracking = humanTracking.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("HumanDetection")) {
                        //可读_可配置_人形检测
                        var humanDetection = jsonObject.get("HumanDetection")
                        when (humanDetection) {
                            is Int -> {
                                propertyData.humanDetection = humanDetection
                            }
                            is JSONObject -> {
                                propertyData.humanDetection = humanDetection.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("VehicleDetection")) {
                        //可读_可配置_车辆检测
                        var vehicleDetection = jsonObject.get("VehicleDetection")
                        when (vehicleDetection) {
                            is Int -> {
                                propertyData.vehicleDetection = vehicleDetection
                            }
                            is JSONObject -> {
                                propertyData.vehicleDetection = vehicleDetection.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("PetDetection")) {
                        //可读_可配置_宠物检测
                        var petDetection = jsonObject.get("PetDetection")
                        when (petDetection) {
                            is Int -> {
                                propertyData.petDetection = petDetection
                            }
                            is JSONObject -> {
                                propertyData.petDetection = petDetection.getInt("Value")
                            }
                        }
                    }
                    // PowerMode carries lpProtect under the key lp_proect together with powerMode
                    // under mode. writeProperty3 writes the two back together under the same key
                    // names.
                    if (jsonObject.has("PowerMode")) {
                        //可读 可配置 电源模式配置
                        var jsonObjectValue = jsonObject.getJSONObject("PowerMode")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("lp_proect")) {
                            //低电量保护
                            propertyData.lpProtect = jsonObjectValue.getInt("lp_proect")
                        }
                        if (jsonObjectValue.has("mode")) {
                            //设备性能模式
                            propertyData.powerMode = jsonObjectValue.getInt("mode")
                        }
                    }
                    // Each posN is a plain name string, and after trimming a blank name means the
                    // slot is unused. For example, {"guard":1,"pos1":"gate","pos2":" "} gives
                    // guard 1 and one preset, gate at position 1.
                    if (jsonObject.has("PresetPos")) {
                        //可读_可配置_预置位，guard为看守位，pos1-pos9为非空名称的预置位
                        var err: String
                        var jsonObjectValue = jsonObject.getJSONObject("PresetPos")

                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("guard")) {
                            propertyData.guard = jsonObjectValue.getInt("guard")
                        }
                        // Scanning 1 to 9 in order keeps presetDataList sorted by position. The
                        // list stays null when every name is blank.
                        for (i in 1..9) {
                            if (jsonObjectValue.has("pos$i")) {
                                // getString turns a non-string slot value into its text form, so a
                                // numeric name is kept as digits.
                                err = jsonObjectValue.getString("pos$i").trim()
                                var presetDataList: PresetData
                                if (!TextUtils.isEmpty(err)) {
                                    presetDataList = PresetData()
                                    presetDataList.name = err
                                    presetDataList.pos = i
                                    if (propertyData.presetDataList == null) {
                                        propertyData.presetDataList = ArrayList()
                                    }
                                    propertyData.presetDataList!!.add(presetDataList)
                                }
                            }
                        }
                    }
                    // RingVolume wins when both spellings are present.
                    if (jsonObject.has("RingVolume") || jsonObject.has("ringVolume")) {
                        //门铃音量调节，兼容RingVolume和ringVolume两种键名
                        var name = "RingVolume"
                        if (!jsonObject.has("RingVolume")) {
                            name = "ringVolume"
                        }
                        var ringVolume = jsonObject.get(name)
                        when (ringVolume) {
                            is Int -> {
                                propertyData.ringVolume = ringVolume
                            }
                            is JSONObject -> {
                                propertyData.ringVolume = ringVolume.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("lowBatteryProtectval")) {
                        //可读_可配置_低电量告警
                        var lowBatteryProtectval = jsonObject.get("lowBatteryProtectval")
                        when (lowBatteryProtectval) {
                            is Int -> {
                                propertyData.lowBatteryProtectval = lowBatteryProtectval
                            }
                            is JSONObject -> {
                                propertyData.lowBatteryProtectval = lowBatteryProtectval.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("mccInfo")) {
                        //可读_可配置_配网信息
                        var mccInfo = jsonObject.get("mccInfo")
                        when (mccInfo) {
                            is String -> {
                                propertyData.mccInfo = mccInfo
                            }
                            is JSONObject -> {
                                propertyData.mccInfo = mccInfo.getString("Value")
                            }
                        }
                    }
                    // upgVer, hostState and LastOtaResult exist only in this 2.0 parser; the 1.0
                    // parser never sets them.
                    if (jsonObject.has("upgVer")) {
                        //可读_需要升级到哪个版本
                        var upgVer = jsonObject.get("upgVer")
                        when (upgVer) {
                            is String -> {
                                propertyData.upgVer = upgVer
                            }
                            is JSONObject -> {
                                propertyData.upgVer = upgVer.getString("Value")
                            }
                        }
                    }
                    if (jsonObject.has("hostState")) {
                        //可读_主控运行状态
                        var hostState = jsonObject.get("hostState")
                        when (hostState) {
                            is Int -> {
                                propertyData.hostState = hostState
                            }
                            is JSONObject -> {
                                propertyData.hostState = hostState.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("LastOtaResult")) {
                        //可读_上次OTA结果
                        var lastOtaResult = jsonObject.get("LastOtaResult")
                        when (lastOtaResult) {
                            is Int -> {
                                propertyData.lastOtaResult = lastOtaResult
                            }
                            is JSONObject -> {
                                propertyData.lastOtaResult = lastOtaResult.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("TalkVolume")) {
                        //对讲音量调节
                        var talkVolume = jsonObject.get("TalkVolume")
                        when (talkVolume) {
                            is Int -> {
                                propertyData.talkVolume = talkVolume
                            }
                            is JSONObject -> {
                                propertyData.talkVolume = talkVolume.getInt("Value")
                            }
                        }
                    }
                    // SmdCfg holds smdActive under on_off and humanIndicator under osd, the pair
                    // that writeProperty3 sends back together.
                    if (jsonObject.has("SmdCfg")) {
                        //可读 可配置 智能检测配置
                        var jsonObjectValue = jsonObject.getJSONObject("SmdCfg")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("on_off")) {
                            //智能检测开关
                            propertyData.smdActive = jsonObjectValue.getInt("on_off")
                        }
                        if (jsonObjectValue.has("osd")) {
                            //人体框指示标志
                            propertyData.humanIndicator = jsonObjectValue.getInt("osd")
                        }
                    }
                    if (jsonObject.has("VideoFlip")) {
                        //可读_可配置_视频翻转配置
                        var videoFlip = jsonObject.get("VideoFlip")
                        when (videoFlip) {
                            is Int -> {
                                propertyData.videoFlip = videoFlip
                            }
                            is JSONObject -> {
                                propertyData.videoFlip = videoFlip.getInt("Value")
                            }
                        }
                    }
                    // optInt is used for the wrapped form, so a wrapper without a usable Value
                    // sets 0 instead of throwing.
                    if (jsonObject.has("RecordingTime")) {
                        //可读_可配置_录像时长
                        var recordingTime = jsonObject.get("RecordingTime")
                        if (recordingTime is Int) {
                            propertyData.recordingTime = recordingTime
                        } else if (recordingTime is JSONObject) {
                            propertyData.recordingTime = recordingTime.optInt("Value")
                        }
                    }

                    if (jsonObject.has("AOVSecondPerFrame")) {
                        //AOV每帧间隔秒数
                        var aovSecondPerFrame = jsonObject.get("AOVSecondPerFrame")
                        if (aovSecondPerFrame is Int) {
                            propertyData.aovSecondPerFrame = aovSecondPerFrame
                        } else if (aovSecondPerFrame is JSONObject) {
                            propertyData.aovSecondPerFrame = aovSecondPerFrame.optInt("Value")
                        }
                    }

                    // The P2P info string is stored without interpretation.
                    if (jsonObject.has("_sys_xp2p_info")) {
                        //P2P 信息
                        var sysXp2pInfo = jsonObject.get("_sys_xp2p_info")
                        when (sysXp2pInfo) {
                            is String -> {
                                propertyData.sysXp2pInfo = sysXp2pInfo
                            }
                            is JSONObject -> {
                                propertyData.sysXp2pInfo = sysXp2pInfo.getString("Value")
                            }
                        }
                    }
                    // funcList arrives as hexadecimal text and is converted by toLong(16), so 1f
                    // becomes 31 and ff becomes 255.
                    if (jsonObject.has("funcList")) {
                        //可读_设备能力标识（16 进制）
                        var funcList = jsonObject.get("funcList")
                        when (funcList) {
                            is String -> {
                                propertyData.funcList = funcList.toLong(16)
                            }
                            is JSONObject -> {
                                var value = funcList.getString("Value")
                                propertyData.funcList = value.toLong(16)
                            }
                        }
                    }
                    if (jsonObject.has("fwVerInfo")) {
                        //可读_固件版本信息
                        var fwVerInfo = jsonObject.get("fwVerInfo")
                        when (fwVerInfo) {
                            is String -> {
                                propertyData.fwVer = fwVerInfo
                            }
                            is JSONObject -> {
                                propertyData.fwVer = fwVerInfo.getString("Value")
                            }
                        }
                    }
                    if (jsonObject.has("slMode")) {
                        //可读_可配置_设备休眠模式
                        var slMode = jsonObject.get("slMode")
                        when (slMode) {
                            is Int -> {
                                propertyData.slMode = slMode
                            }
                            is JSONObject -> {
                                propertyData.slMode = slMode.getInt("Value")
                            }
                        }
                    }
                    // The time zone is stored as received, without the trimming the 1.0 parser
                    // applies.
                    if (jsonObject.has("timezone")) {
                        //可读_可配置_时区信息
                        var timezone = jsonObject.get("timezone")
                        when (timezone) {
                            is String -> {
                                propertyData.timezone = timezone
                            }
                            is JSONObject -> {
                                propertyData.timezone = timezone.getString("Value")
                            }
                        }
                    }
                    // state, total and remain are each optional and all read as Long.
                    if (jsonObject.has("storage")) {
                        //可读_文件储存设备信息
                        var jsonObjectValue = jsonObject.getJSONObject("storage")
                        if (jsonObjectValue.has("Value")) {
                            jsonObjectValue = jsonObjectValue.getJSONObject("Value")
                        }
                        if (jsonObjectValue.has("state")) {
                            propertyData.sdState = jsonObjectValue.getLong("state")
                        }
                        if (jsonObjectValue.has("total")) {
                            propertyData.sdTotal = jsonObjectValue.getLong("total")
                        }
                        if (jsonObjectValue.has("remain")) {
                            propertyData.sdRemain = jsonObjectValue.getLong("remain")
                        }
                    }
                    // Both spellings are checked in this order, so when both exist the lowercase
                    // deviceNetMode value is the one kept.
                    if (jsonObject.has("DeviceNetMode")) {
                        //可读_设备网络模式
                        var deviceNetMode = jsonObject.get("DeviceNetMode")
                        when (deviceNetMode) {
                            is Int -> {
                                propertyData.deviceNetMode = deviceNetMode
                            }
                            is JSONObject -> {
                                propertyData.deviceNetMode = deviceNetMode.getInt("Value")
                            }
                        }
                    }
                    if (jsonObject.has("deviceNetMode")) {
                        //可读_设备网络模式
                        var deviceNetMode = jsonObject.get("deviceNetMode")
                        when (deviceNetMode) {
                            is Int -> {
                                propertyData.deviceNetMode = deviceNetMode
                            }
                            is JSONObject -> {
                                propertyData.deviceNetMode = deviceNetMode.getInt("Value")
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Only JSONException is handled here. Fields already filled keep their values,
                    // and the object is returned below.
                    UtilLog.logError(
                        NIot::class.java.simpleName,
                        " toIot2PropertyData : $e"
                    )
                }
            }
            return propertyData
        }

        /**
         * 写属性
         * @param tid
         * @param path 操作键
         * @param curPropertyData 当前属性数据，2.0版本组合写入时用到
         * @param value 值
         * @param resultListener 回调
         * @param tVersion 写的版本，1.0请传1，2.0请传2
         */
        @JvmStatic
        fun writeProperty3(
            tid: String,
            path: String,
            value: Any?,
            curPropertyData: PropertyData?,
            resultListener: OnResult1Listener<PropertyData>?,
            tVersion: Int
        ) {
            // value is logged as passed in, before any encoding.
            UtilLog.logDebug(NIot::class.java.simpleName, "writeProperty $tid , $path , $value")
            // Only tVersion 1 writes through the SDK. Every other value takes the HTTP route.
            if (tVersion == 1) {
                var onIot1WriteCallback: WritePropertyModelListener
                var iot1Path: String
                var iot1Value: String
                // Turns 2.0-style names into 1.0 group paths. Preset and guard writes go to
                // ProWritable.presetPosInfo, a fixed set of settings gets a ProWritable prefix
                // with capitalized names lowercased (RingVolume becomes ProWritable.ringVolume),
                // otaUpgrade, tfFormat and dev_reboot go under Action, and any other path is used
                // as given.
                iot1Path = when {
                    path.contains("PresetPos") || path == "guard" -> {
                        //设置云台预置位
                        "ProWritable.presetPosInfo"
                    }
                    path == "RingVolume" -> "ProWritable.ringVolume"
                    path == "LedIndicator" -> "ProWritable.ledIndicator"
                    path == "AntiFlicker" -> "ProWritable.antiFlicker"
                    path == "VideoFlip" -> "ProWritable.videoFlip"
                    path == "otaUpgrade" -> "Action._otaUpgrade"
                    path == "TalkVolume" -> "ProWritable.talkVolume"
                    path == "RecordingTime" -> "ProWritable.recordingTime"
                    path == "PirSensit" -> "ProWritable.pirSensit"
                    path == "timezone" || path == "csUpload" || path == "humanIndicator" || path == "slMode" || path == "smdActive" || path == "keyPostCfg" || path == "allDayRecord" || path == "powerMode" || path == "pirPostCfg" || path == "lowpowerPostCfg" ||
                            path == "lpProtect" -> {
                        "ProWritable.$path"
                    }
                    path == "tfFormat" || path == "dev_reboot" -> "Action.$path"
                    else -> path
                }
                // Builds the SDK value string. Settings wrap the value in setVal, actions wrap it
                // in stVal, and unlisted paths send value.toString() unchanged.
                iot1Value = when {
                    // The guard value is inserted as written, without quotes, so 3 gives
                    // {"setVal":{"guardPos":3}}.
                    path == "guard" -> {
                        "{\"setVal\":{\"guardPos\":$value}}"
                    }
                    // Only a String value reaches this branch. A preset write with any other value
                    // type falls to the else branch and sends value.toString().
                    path.contains("PresetPos") && value is String -> {
                        //设置云台预置位名称，名称为空时不启用
                        var enable = 0
                        if (!TextUtils.isEmpty(value)) {
                            enable = 1
                        }
                        // The slot key comes from the path: PresetPos3 loses Preset and is
                        // lowercased to pos3. Value door then gives
                        // {"setVal":{"pos3":{"nickname":"door","enable":1}}}, and an empty name
                        // gives enable 0.
                        val preset = path.replace("Preset", "", false).lowercase(Locale.ROOT)
                        "{\"setVal\":{\"$preset\":{\"nickname\":\"${value}\",\"enable\":$enable}}}"
                    }
                    // An Int value is written bare and anything else quoted. So 2 gives
                    // {"setVal":2}, Asia gives {"setVal":"Asia"}, and a Long 2L gives
                    // {"setVal":"2"}.
                    path == "timezone" || path == "csUpload" || path == "RingVolume" || path == "humanIndicator" || path == "LedIndicator" || path == "AntiFlicker" || path == "VideoFlip"
                            || path == "slMode" || path == "TalkVolume" || path == "smdActive" || path == "RecordingTime" || path == "keyPostCfg" || path == "PirSensit" || path == "allDayRecord" ||
                            path == "powerMode" || path == "pirPostCfg" || path == "lowpowerPostCfg" || path == "lpProtect" -> {
                        "{\"setVal\":${(if (value is Int) value else "\"$value\"")}}"
                    }
                    // Actions use the same Int-or-quoted rule under stVal. For example, otaUpgrade
                    // with 1 sends {"stVal":1} to Action._otaUpgrade.
                    path == "tfFormat" || path == "otaUpgrade" || path == "dev_reboot" -> {
                        "{\"stVal\":${(if (value is Int) value else "\"$value\"")}}"
                    }
                    else -> {
                        // Paths not listed above pass value through as text, and a null value
                        // becomes the text null.
                        value.toString()
                    }
                }
                UtilLog.logDebug(
                    NIot::class.java.simpleName, "1.0 writeProperty " +
                            " iot1Path :$iot1Path , iot1Value : $iot1Value"
                )
                // The SDK write listener is given the mapped path and the encoded value rather
                // than the caller's originals, along with tid and the caller's callback.
                onIot1WriteCallback = WritePropertyModelListener(resultListener, tid, iot1Path, iot1Value)

                IoTVideoSdk.getMessageMgr()
                    .writeProperty(tid, iot1Path, iot1Value, onIot1WriteCallback)
            } else {
                // These five names are sent as device actions instead of property writes. The
                // method returns once that request has been issued.
                if (path == "dev_reboot" || path == "usrLink" || path == "tfFormat" || path == "unBindDevice" || path == "otaUpgrade") {//没有物模型的action操作
                    var bodyMap = HashMap<String, String>()
                    bodyMap["tid"] = tid
                    // The path itself serves as the action id, so callers use the same names
                    // listed in the condition above.
                    bodyMap["actionId"] = path
                    //usrLink直接传value
                    bodyMap["inputParams"] = if (path == "usrLink") value.toString() else "{\"action\": ${(if (value is Int) value else "\"$value\"")}}"

                    // inputParams is {"action": v} under the Int-or-quoted rule (tfFormat with 1
                    // gives {"action": 1}), or usrLink's value as text. The whole body is
                    // serialized by UtilGson, encrypted as one string, then passed through
                    // buildDataMap and cast to a string map.
                    val data = UtilAes.encrypt(UtilGson.toJson(bodyMap))
                    UtilLog.logDebug(
                        NIot::class.java.simpleName,
                        "2.0 writeProperty action : $bodyMap"
                    )

                    // WriteStatusObserver is given path, the caller's callback and tid. The
                    // request's third argument is passed as 1, as in the other HTTP calls here.
                    UtilHttp.getInstance().request(
                        UtilHttp.getInstance().api.callDeviceActionSync(UtilHttp.getInstance().buildDataMap(data) as Map<String, String>
                        ), WriteStatusObserver(path, resultListener, tid), 1
                    )
                    return
                }
                // Property writes put tid and a data JSON string in the body; data is built per
                // path below.
                var bodyMap = HashMap<String, String>()
                bodyMap["tid"] = tid
                var onResultListener: PropertyWriteObserver
                when {
                    // Preset and guard writes always send the complete PresetPos object, guard
                    // plus all nine slots, so the values not being changed come from
                    // curPropertyData.
                    path.contains("PresetPos") || path == "guard" -> {
                        var obj = JSONObject()
                        if (path.contains("PresetPos")) {
                            // A name change keeps the current guard, or 0 when curPropertyData or
                            // its guard is null.
                            obj.put("guard", curPropertyData?.guard ?: 0)
                        } else {
                            obj.put("guard", value)
                        }

                        // index stays -1 for a guard write, so no slot takes value and every
                        // existing preset is copied in below.
                        var index = -1
                        if (path.contains("PresetPos")) {
                            //PresetPosN 中的 N 为预置位序号，其余预置位沿用当前数据
                            index = path.replace("PresetPos", "", false).toInt()
                        }

                        // Every slot starts empty except the one being set. An empty string is how
                        // a slot is cleared, matching the blank-name rule in
                        // parseIot2PropertyData.
                        obj.put("pos1", if (index == 1) value else "")
                        obj.put("pos2", if (index == 2) value else "")
                        obj.put("pos3", if (index == 3) value else "")
                        obj.put("pos4", if (index == 4) value else "")
                        obj.put("pos5", if (index == 5) value else "")
                        obj.put("pos6", if (index == 6) value else "")
                        obj.put("pos7", if (index == 7) value else "")
                        obj.put("pos8", if (index == 8) value else "")
                        obj.put("pos9", if (index == 9) value else "")
                        // Existing presets then refill their own slots, skipping the one being
                        // set. For example, presets gate at 1 and door at 3, guard 2, path
                        // PresetPos3 and value porch give guard 2, pos1 gate, pos3 porch and every
                        // other slot empty.
                        curPropertyData?.presetDataList?.forEach { preData ->
                            var sheIndex = preData.pos
                            if (index != sheIndex) {
                                obj.put("pos$sheIndex", preData.name)
                            }
                        }
                        var json = JSONObject()
                        // The slots are nested under a PresetPos key, the same shape
                        // parseIot2PropertyData reads.
                        json.put("PresetPos", obj)
                        var data = json.toString()
                        bodyMap["data"] = data
                    }
                    // SmdCfg is written as one object: the new osd plus on_off from
                    // curPropertyData when known. Value 1 with smdActive 0 gives
                    // {"SmdCfg":{"osd":1,"on_off":0}}; without current data only osd is sent.
                    path == "humanIndicator" -> {//人体框指示标志
                        var sb = StringBuilder()
                        sb.append("{\"SmdCfg\":{\"osd\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.smdActive?.let {
                            sb.append(",\"on_off\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    // Mirror of the humanIndicator case: the new on_off goes first, followed by
                    // osd from curPropertyData when it holds humanIndicator.
                    path == "smdActive" -> {//人体感应开关
                        var sb = StringBuilder()
                        sb.append("{\"SmdCfg\":{\"on_off\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.humanIndicator?.let {
                            sb.append(",\"osd\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    // Each MsgPushCfg write carries the new flag first, then whichever of the
                    // other three flags curPropertyData holds. alarmCall has no writer here and
                    // can only come from an earlier 2.0 parse.
                    path == "keyPostCfg" -> {//双向视频门铃上报行为
                        var sb = StringBuilder()
                        sb.append("{\"MsgPushCfg\":{\"user_call\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.alarmCall?.let {
                            sb.append(",\"alarm_call\":$it")
                        }
                        curPropertyData?.lowpowerPostCfg?.let {
                            sb.append(",\"lowpower_call\":$it")
                        }
                        curPropertyData?.pirPostCfg?.let {
                            sb.append(",\"mov_call\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    // For example, pirPostCfg 1 with alarmCall 0, lowpowerPostCfg 1 and keyPostCfg
                    // unset gives {"MsgPushCfg":{"mov_call":1,"alarm_call":0,"lowpower_call":1}}.
                    path == "pirPostCfg" -> {//报警推送配置
                        var sb = StringBuilder()
                        sb.append("{\"MsgPushCfg\":{\"mov_call\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.alarmCall?.let {
                            sb.append(",\"alarm_call\":$it")
                        }
                        curPropertyData?.lowpowerPostCfg?.let {
                            sb.append(",\"lowpower_call\":$it")
                        }
                        curPropertyData?.keyPostCfg?.let {
                            sb.append(",\"user_call\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    // Same pattern again: lowpower_call first, then alarm_call, mov_call and
                    // user_call where curPropertyData holds them.
                    path == "lowpowerPostCfg" -> {//低电量告警是否上报
                        var sb = StringBuilder()
                        sb.append("{\"MsgPushCfg\":{\"lowpower_call\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.alarmCall?.let {
                            sb.append(",\"alarm_call\":$it")
                        }
                        curPropertyData?.pirPostCfg?.let {
                            sb.append(",\"mov_call\":$it")
                        }
                        curPropertyData?.keyPostCfg?.let {
                            sb.append(",\"user_call\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    // PowerMode pairs lp_proect with mode, so each write adds the other one from
                    // curPropertyData when present. lpProtect 1 with powerMode 2 gives
                    // {"PowerMode":{"lp_proect":1,"mode":2}}.
                    path == "lpProtect" -> {//可配置_低电量保护
                        var sb = StringBuilder()
                        sb.append("{\"PowerMode\":{\"lp_proect\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.powerMode?.let {
                            sb.append(",\"mode\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    path == "powerMode" -> {//可配置_设备性能模式
                        var sb = StringBuilder()
                        sb.append("{\"PowerMode\":{\"mode\":${(if (value is Int) value else "\"$value\"")}")
                        curPropertyData?.lpProtect?.let {
                            sb.append(",\"lp_proect\":$it")
                        }
                        sb.append("}}")
                        bodyMap["data"] = sb.toString()
                    }
                    else -> {
                        // Any other path is sent under its own name, so TalkVolume 5 gives
                        // {"TalkVolume":5}. Unlike the 1.0 route, no renaming happens.
                        bodyMap["data"] =
                            "{\"$path\":${(if (value is Int) value else "\"$value\"")}}"
                    }
                }

                UtilLog.logDebug(
                    NIot::class.java.simpleName,
                    "2.0 writeProperty  bodyMap[\"data\"] :${bodyMap["data"]}"
                )
                // The observer is given everything used to build the request, including
                // curPropertyData and the raw value, along with the caller's callback.
                onResultListener =
                    PropertyWriteObserver(path, curPropertyData, value, bodyMap, tid, resultListener)
                // The body map of tid and data is serialized and encrypted as a whole.
                // buildDataMap then turns it into the request parameters for controlDeviceData.
                var data: String = UtilAes.encrypt(UtilGson.toJson(bodyMap))
                UtilHttp.getInstance().request(
                    UtilHttp.getInstance().api.controlDeviceData(UtilHttp.getInstance().buildDataMap(data) as Map<String, String>
                    ),
                    onResultListener, 1
                )
            }
        }

        /** readProperty3 的调用名 */
        @JvmStatic
        fun readProperty(tid: String, path: String, onResult1Listener: OnResult1Listener<PropertyData>?, tVersion: Int) =
            readProperty3(tid, path, onResult1Listener, tVersion)

        /** readProperty3 的调用名 */
        @JvmStatic
        fun readProperty2(tid: String, path: String, onResult1Listener: OnResult1Listener<PropertyData>?, tVersion: Int) =
            readProperty3(tid, path, onResult1Listener, tVersion)

        /** writeProperty3 的调用名 */
        @JvmStatic
        fun writeProperty(tid: String, path: String, value: Any?, curPropertyData: PropertyData?, resultListener: OnResult1Listener<PropertyData>?, tVersion: Int) =
            writeProperty3(tid, path, value, curPropertyData, resultListener, tVersion)

        /** writeProperty3 的调用名 */
        @JvmStatic
        fun writeProperty2(tid: String, path: String, value: Any?, curPropertyData: PropertyData?, resultListener: OnResult1Listener<PropertyData>?, tVersion: Int) =
            writeProperty3(tid, path, value, curPropertyData, resultListener, tVersion)

        /** addModelListener 的调用名 */
        @JvmStatic
        fun addModelListener2(onModelListener: OnModelListener, tVersion: Int) = addModelListener(onModelListener, tVersion)

        /** 绑定后订阅设备，subscribeDevice2 的调用名 */
        @JvmStatic
        fun bindDevice(token: String, tid: String) = subscribeDevice2(token, tid)

        /** 检查设备固件升级，queryDeviceNewVersionInfo3 的调用名 */
        @JvmStatic
        fun checkEquipmentUp(tid: String, language: String, curOtaVse: String, onSubscriberListener: OnSubscriberListener) =
            queryDeviceNewVersionInfo3(tid, language, curOtaVse, onSubscriberListener)

        /** sendDeviceData 的调用名 */
        @JvmStatic
        fun reqServMessage(tid: String, data: String, onResult1Listener: OnResult1Listener<SendResponseData>?) =
            sendDeviceData(tid, data, onResult1Listener)

        /** sendDeviceData 的调用名 */
        @JvmStatic
        fun sendCommand(tid: String, data: String, onResult1Listener: OnResult1Listener<SendResponseData>?) =
            sendDeviceData(tid, data, onResult1Listener)

        /** sendAlarmTypeWithResponse 的调用名 */
        @JvmStatic
        fun sendAlarm(tid: String, alarmType: String, resultListener: OnResult1Listener<SendResponseData>?) =
            sendAlarmTypeWithResponse(tid, alarmType, resultListener)
    }
}
