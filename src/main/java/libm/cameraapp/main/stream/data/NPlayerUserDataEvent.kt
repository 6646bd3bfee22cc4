/*
 * Models each kind of user-data message as its own immutable data class, with result typed per
 * kind (Double, Int or String) and optional fields declared nullable. The sealed base lets a when
 * over an event be exhaustive, so adding a subclass forces every such when to gain a branch.
 * Data-class equality compares all fields.
 */
package libm.cameraapp.main.stream.data

/**
 * NPlayer UserData 事件（结构化）
 */
sealed class NPlayerUserDataEvent {
    /**
     * Zoom0 carries a Double result while Zoom100 and Zoom101 carry Int; sensorId may be null.
     */
    data class Zoom0(val result: Double, val sensorId: Int?) : NPlayerUserDataEvent()
    data class Zoom100(val result: Int, val sensorId: Int?) : NPlayerUserDataEvent()
    data class Zoom101(val result: Int, val sensorId: Int?) : NPlayerUserDataEvent()
    data class Zoom200(val version: Int?, val result: Double, val caliTimeout: Int?) : NPlayerUserDataEvent()
    /**
     * A null list is distinct from an empty list here.
     */
    data class Zoom300(val sensorInfos: List<ZoomSensorInfo>?) : NPlayerUserDataEvent()

    data class HdSdSet(val result: Int, val value: String) : NPlayerUserDataEvent()
    data class HdSdGet(val result: String) : NPlayerUserDataEvent()
    data class TfFormat(val result: String) : NPlayerUserDataEvent()
    data class PlaybackSpeed(val speed: Int) : NPlayerUserDataEvent()
    data class MtData(val result: Int, val zoomPos: Double?) : NPlayerUserDataEvent()
    /**
     * points is always present, while point0 and point1 are each independently nullable.
     */
    data class SpliceTracking(val points: String, val point0: IntPoint?, val point1: IntPoint?) : NPlayerUserDataEvent()
    data class WiperControl(val result: String, val command: String, val sensorId: Int?) : NPlayerUserDataEvent()
    /**
     * sensorMask may be null, but sensorStates is never null, only possibly empty.
     */
    data class WiperStatus(val result: String, val sensorMask: Int?, val sensorStates: List<WiperSensorState>) : NPlayerUserDataEvent()
    data class LightControl(val type: LightControlType, val command: String, val result: String) : NPlayerUserDataEvent()

    // 云台校准
    data class PtzCaliSet(val result: Int) : NPlayerUserDataEvent()
    data class PtzCaliStart(val result: Int) : NPlayerUserDataEvent()
    data class PtzCaliEnd(val result: Int) : NPlayerUserDataEvent()
    data class PtzCaliAutoStart(val result: Int) : NPlayerUserDataEvent()
    data class PtzCaliAutoInquire(val result: Int) : NPlayerUserDataEvent()

    data class PtzFingerTrack(val result: Int) : NPlayerUserDataEvent()

    // 变焦相关扩展
    data class ZoomControl(val result: Int, val sensorId: Int?) : NPlayerUserDataEvent()
    data class ZoomGo(val result: Int, val sensorId: Int?) : NPlayerUserDataEvent()

    /**
     * Holds nothing but the raw string.
     */
    data class Unknown(val raw: String) : NPlayerUserDataEvent()
}
