/*
 * Snapshot of the portrait player's title, mode, PTZ, alarm, light, wiper and zoom flags, marked
 * @Immutable so Compose treats it as stable. As a data class, a change to any field yields an
 * unequal instance.
 */
package libm.cameraapp.main.stream.compose.ui.state

import androidx.compose.runtime.Immutable

/**
 * ptzAutoCalibrationRemainingSeconds is the only nullable field, so readers must handle its
 * absence separately from zero.
 */
@Immutable
data class TrinocularPortraitChromeUiState(
    val title: String,
    val livesText: String,
    val kbText: String,
    val playerAspectRatio: Float,
    val isLiveMode: Boolean,
    val isBackToLiveVisible: Boolean,
    val is4G: Boolean,
    val isActionPanelOpen: Boolean,
    val isPtzCalibrationActive: Boolean,
    val ptzAutoCalibrationRemainingSeconds: Int?,
    val isAllSettingVisible: Boolean,
    val isSlAlarmVisible: Boolean,
    val isSlAlarmRinging: Boolean,
    val isWhiteLightControlSupported: Boolean,
    val isTrinocularWhiteLightOn: Boolean,
    val isTrinocularWhiteLightPending: Boolean,
    val isPtzCalibrationVisible: Boolean,
    val isWiperSupported: Boolean,
    val trinocularWiperSensorMask: Int,
    val trinocularWiperRunningMask: Int,
    val trinocularWiperPendingMask: Int,
    val isDefinitionVisible: Boolean,
    val isMuted: Boolean,
    val isShakeVisible: Boolean,
    val isZoomRulerVisible: Boolean,
    val isZoomRulerExpanded: Boolean,
    val zoom: TrinocularPortraitZoomUiState,
)
