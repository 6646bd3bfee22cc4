/*
 * Device capability flags and integers, all immutable. Booleans default to false except
 * isShowLongTimeDialog, which defaults to true; channelNum and smdActive start at 0, and hdSdState
 * at -1.
 */
package libm.cameraapp.main.stream.state

data class DeviceCapabilityState(
    val hdSdState: Int = -1,
    val isPersonTrack: Boolean = false,
    val isUserDataPersonTrack: Boolean = false,
    val isShake: Boolean = false,
    val isZoom: Boolean = false,
    val isDigitalZoom: Boolean = false,
    val isFingerTrack: Boolean = false,
    val isFingerTrackNoCali: Boolean = false,
    val isNotTalk: Boolean = false,
    val isAovDevice: Boolean = false,
    val channelNum: Int = 0,
    val smdActive: Int = 0,
    val isUseFunLiveChannelCheckTf: Boolean = false,
    val isAllGetFinishSdData: Boolean = false,
    val isShowLongTimeDialog: Boolean = true,
    val hasCheckedSdFormatAfterConnect: Boolean = false,

    )
