/*
 * Every field is a nullable var with no logic of its own, so a parser sets only what a message
 * carries and readers must null-check before use. tid and path are set by the primary constructor,
 * while the property fields can be changed at any time. MqttUtil gets one instance per MQTT report
 * from NIot, and its keepalive reads sysXp2pInfo from the result of a property read.
 */
package libp.camera.player.data

import com.google.gson.Gson

/**
 * 设备物模型属性，由 NIot 从 1.0/2.0 设备数据解析填充；未上报的属性为 null
 */
class PropertyData(var tid: String?, var path: String?) {

    /**
     * Lets Java and reflection-based code create an empty instance; tid and path then start as
     * null, like every property.
     */
    constructor() : this(null, null)

    /*是否在线*/
    var online: Int? = null
    /*设备能力标识*/
    var funcList: Long? = null
    /*电池状态*/
    var batteryStat: Int? = null
    /*电池电量*/
    var batteryPercent: Float? = null
    /*Wi-Fi当前连接的Wi-Fi名称*/
    var wifiName: String? = null
    /*SIM卡 ICC ID识别码*/
    var iccid: String? = null
    /*4G模组版本号*/
    var mod4g: String? = null
    /*无线网络模组版本*/
    var modWifi: String? = null
    var wirelessMac: String? = null
    var wirelessIp: String? = null
    /*4G 模组序列号*/
    var imei: String? = null
    /*4G 的运营商名称*/
    var operator: String? = null
    var rssi4g: Int? = null
    var rssiWifi: Int? = null
    /*以太网Mac地址*/
    var ethInforMac: String? = null
    /*以太网ip地址*/
    var ethInforIp: String? = null
    var nid: String? = null
    /*mcu版本号*/
    var mcuVersion: String? = null
    /*SD卡状态、总容量、剩余容量*/
    var sdState: Long? = null
    var sdTotal: Long? = null
    var sdRemain: Long? = null
    /*固件版本信息*/
    var fwVer: String? = null
    /*ota版本号*/
    var otaVersion: String? = null
    /*设备网络模式*/
    var deviceNetMode: Int? = null
    /*配网信息*/
    var mccInfo: String? = null
    /*时区信息*/
    var timezone: String? = null
    var ledIndicator: Int? = null
    var videoFlip: Int? = null
    var allDayRecord: Int? = null
    var smdActive: Int? = null
    var humanIndicator: Int? = null
    var pirPostCfg: Int? = null
    var keyPostCfg: Int? = null
    var lowpowerPostCfg: Int? = null
    var talkVolume: Int? = null
    var ringVolume: Int? = null
    var pirSensit: Int? = null
    /*看守位*/
    var guard: Int? = null
    /*预置位*/
    var presetDataList: ArrayList<PresetData>? = null
    /*设备休眠模式*/
    var slMode: Int? = null
    var powerMode: Int? = null
    var lpProtect: Int? = null
    /*是否允许抄送云端*/
    var csUpload: Int? = null
    var antiFlicker: Int? = null
    /*预警配置*/
    var _almEvtSetting: Int? = null
    /*固件详细版本信息*/
    var swVer: String? = null
    /**
     * Typed Any?, so it holds whatever value the parser stores rather than a fixed type.
     */
    var devReboot: Any? = null
    var otaUpgrade: Int? = null
    var alarmCall: Int? = null
    var humanTracking: Int? = null
    var humanDetection: Int? = null
    var vehicleDetection: Int? = null
    var petDetection: Int? = null
    /*低电量告警*/
    var lowBatteryProtectval: Int? = null
    /*需要升级到哪个版本*/
    var upgVer: String? = null
    /*主控运行状态*/
    var hostState: Int? = null
    var lastOtaResult: Int? = null
    /*录像时长*/
    var recordingTime: Int? = null
    /*AOV每帧间隔秒数*/
    var aovSecondPerFrame: Int? = null
    /*P2P 信息*/
    var sysXp2pInfo: String? = null

    /**
     * Gson leaves out null fields by default, so only set properties appear, e.g.
     * PropertyData{"tid":"T1","online":1}; a new Gson is built on every call.
     */
    override fun toString(): String = "PropertyData" + Gson().toJson(this)
}
