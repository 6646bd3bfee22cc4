/*
 * Narrows the full StreamUiState into two smaller state objects, one for the trinocular portrait
 * chrome and one for the landscape live controls. Each function calls currentZoomSensorState once.
 * It builds a TrinocularPortraitZoomUiState from that result together with the shared ruler
 * display values and fake flag. Most fields are copied across, and a few are derived, such as live
 * mode from playerMode and zoom visibility from isLensZoomEnabled. The JvmName annotation sets the
 * JVM class name that holds these top-level functions.
 */
@file:JvmName("TrinocularUiStateMapperKt")

package libm.cameraapp.main.stream.compose.presentation.mapper

import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libm.cameraapp.main.stream.compose.ui.currentZoomSensorState
import libm.cameraapp.main.stream.compose.ui.isLensZoomEnabled
import libm.cameraapp.main.stream.compose.ui.state.TrinocularLandscapeLiveControlsUiState
import libm.cameraapp.main.stream.compose.ui.state.TrinocularPortraitChromeUiState
import libm.cameraapp.main.stream.compose.ui.state.TrinocularPortraitZoomUiState
import libm.cameraapp.main.stream.data.PlayerMode

/**
 * 为三目样式的纵向和侧边控件提供独立窄状态，避免直接消费完整 [StreamUiState]。
 */
fun StreamUiState.toTrinocularPortraitChromeUiState(): TrinocularPortraitChromeUiState {
    // Called once so version, rulerPos and indicatorVisible below all come from the same returned
    // object instead of separate calls.
    val activeZoomState = currentZoomSensorState()
    // A few fields do not map to a same-named source: isLiveMode compares playerMode with LIVE,
    // isPtzCalibrationVisible comes from isLivePlayable, and isZoomRulerVisible comes from
    // isLensZoomEnabled.
    return TrinocularPortraitChromeUiState(
        title = title,
        livesText = livesText,
        kbText = kbText,
        playerAspectRatio = playerAspectRatio,
        isLiveMode = playerMode == PlayerMode.LIVE,
        isBackToLiveVisible = isBackToLiveVisible,
        is4G = is4G,
        isActionPanelOpen = isActionPanelOpen,
        isPtzCalibrationActive = isPtzCalibrationActive,
        ptzAutoCalibrationRemainingSeconds = ptzAutoCalibrationRemainingSeconds,
        isAllSettingVisible = isAllSettingVisible,
        isSlAlarmVisible = isSlAlarmVisible,
        isSlAlarmRinging = isSlAlarmRinging,
        isWhiteLightControlSupported = isWhiteLightControlSupported,
        isTrinocularWhiteLightOn = isTrinocularWhiteLightOn,
        isTrinocularWhiteLightPending = isTrinocularWhiteLightPending,
        isPtzCalibrationVisible = isLivePlayable,
        isWiperSupported = isWiperSupported,
        trinocularWiperSensorMask = trinocularWiperSensorMask,
        trinocularWiperRunningMask = trinocularWiperRunningMask,
        trinocularWiperPendingMask = trinocularWiperPendingMask,
        isDefinitionVisible = isDefinitionVisible,
        isMuted = isMuted,
        isShakeVisible = isShakeVisible,
        isZoomRulerVisible = isLensZoomEnabled(),
        isZoomRulerExpanded = isZoomRulerExpanded,
        zoom = TrinocularPortraitZoomUiState(
            version = activeZoomState.version,
            rulerPos = activeZoomState.rulerPos,
            indicatorVisible = activeZoomState.indicatorVisible,
            displayValues = zoomRulerDisplayValues,
            isFake = isZoomRulerFake
        )
    )
}

/**
 * 横屏控制层使用独立状态，避免直接消费完整的 Stream 状态树。
 */
fun StreamUiState.toTrinocularLandscapeLiveControlsUiState(): TrinocularLandscapeLiveControlsUiState {
    val activeZoomState = currentZoomSensorState()
    // Unlike the portrait state, several fields here are combined. The rocker needs isShake and a
    // collapsed fullscreen rocker, and zoom is visible only when lens zoom is enabled and the
    // ruler is expanded. Mute reads the fullscreen fields, and speak shows when either speak flag
    // is set.
    return TrinocularLandscapeLiveControlsUiState(
        title = title,
        zoom = TrinocularPortraitZoomUiState(
            version = activeZoomState.version,
            rulerPos = activeZoomState.rulerPos,
            indicatorVisible = activeZoomState.indicatorVisible,
            displayValues = zoomRulerDisplayValues,
            isFake = isZoomRulerFake
        ),
        isRockerVisible = isShake && !isFullscreenRockerExpanded,
        isZoomAvailable = isLensZoomEnabled(),
        isZoomVisible = isLensZoomEnabled() && isZoomRulerExpanded,
        isMuteVisible = isFullscreenMuteVisible,
        isMuted = isFullscreenMuted,
        isSpeakVisible = isSpeakVisible || isFullscreenSpeakVisible,
        isSpeaking = isSpeaking
    )
}
