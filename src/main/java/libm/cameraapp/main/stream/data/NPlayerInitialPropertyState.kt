/*
 * Holds a fixed set of flags and values as one immutable data class: many Boolean capability and
 * visibility switches, a few Int values such as channelNum and guardPos, a Long SD-card state and
 * two optional battery readings. Being a data class, it gets generated equality and copy.
 */
package libm.cameraapp.main.stream.data

/**
 * batteryPercent and batteryStat are the only nullable fields, so they may be absent; every other
 * field must be given when an instance is built.
 */
data class NPlayerInitialPropertyState(
    val isTrinocular: Boolean,
    val batteryPercent: Float?,
    val batteryStat: Int?,
    val curSdState: Long,
    val isAovDevice: Boolean,
    val channelNum: Int,
    val isNotTalk: Boolean,
    val isSystemTalkUnsupported: Boolean,
    val isSpeakVisible: Boolean,
    val isFullscreenSpeakVisible: Boolean,
    val isPtzPanelVisible: Boolean,
    val isCalibrationRateVisible: Boolean,
    val isTrackVisible: Boolean,
    val isPtzCalibrationVisible: Boolean,
    val isZoomRulerVisible: Boolean,
    val isGuardVisible: Boolean,
    val isPresetEntryVisible: Boolean,
    val guardPos: Int,
    val isPersonTrack: Boolean,
    val isUserDataPersonTrack: Boolean,
    val isCall: Boolean,
    val isLPR: Boolean,
    val isPir: Boolean,
    val isShake: Boolean,
    val isConsumption: Boolean,
    val isUpSideDown: Boolean,
    val isFlipNotSupport: Boolean,
    val isSettingLedNotSupport: Boolean,
    val isZoom: Boolean,
    val isDigitalZoom: Boolean,
    val isFingerTrack: Boolean,
    val isFingerTrackNoCali: Boolean,
    val canUseVideoFingerTrack: Boolean,
    val isFunLiveChannelCheckTf: Boolean,
    val isSlAlarmVisible: Boolean,
    val isSlAlarmControlSupported: Boolean,
    val isWhiteLightControlSupported: Boolean,
    val isLaserLightSupported: Boolean,
    val isWiperSupported: Boolean,
)
