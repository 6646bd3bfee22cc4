/*
 * Maps each device property to the path string that names it. The strings do not follow one
 * casing: some match the constant name and others start lowercase or differ in case. Callers must
 * use the path value, not a name derived from the constant.
 */
package libm.cameraapp.main.stream.domain

enum class DevicePropertyPath(val path: String) {
    LedIndicator("LedIndicator"),
    VideoFlip("VideoFlip"),
    AllDayRecord("allDayRecord"),
    SmdActive("smdActive"),
    HumanTracking("HumanTracking"),

    // AI 配置
    HumanIndicator("humanIndicator"),
    AntiFlicker("AntiFlicker"),

    // 低功耗配置
    PirPostCfg("pirPostCfg"),
    KeyPostCfg("keyPostCfg"),
    LowpowerPostCfg("lowpowerPostCfg"),
    PirSensit("PirSensit"),

    // 音量
    TalkVolume("TalkVolume"),
    RingVolume("RingVolume"),

    // 低功耗唤醒配置
    SlMode("slMode"),
    PowerMode("powerMode"),
    LpProtect("lpProtect"),
    CsUpload("csUpload"),
    RecordingTime("RecordingTime"),

    // 抽帧间隔
    AovSecondPerFrame("AOVSecondPerFrame"),

    // Ai 检测
    HumanDetection("HumanDetection"),
    VehicleDetection("VehicleDetection"),
    PetDetection("PetDetection")
}
