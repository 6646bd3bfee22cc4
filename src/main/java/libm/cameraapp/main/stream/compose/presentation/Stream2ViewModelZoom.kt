package libm.cameraapp.main.stream.compose.presentation

import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libm.cameraapp.main.stream.compose.ui.TrinocularZoomSensorState
import libm.cameraapp.main.stream.compose.ui.computeDragBounds
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.data.NPlayerEventParser
import libm.cameraapp.main.stream.data.NPlayerUserDataEvent
import libm.cameraapp.main.stream.data.PlayerMode

/** Jobs of the zoom: a held zoom button, a running zoom calibration, the session's base request. */
internal class ZoomSession {
    var holdJob: Job? = null
    var flingJob: Job? = null
    var calibrationJob: Job? = null
    var baseRequestedTid: String? = null
}

/**
 * The zoom of the live view: steps and a held button, the ruler, tap zoom, zoom calibration with
 * its wait, pinch zoom of the picture and of a trinocular lens. The lens's position is read back
 * from the camera (zoom 0, 200, 300) and shown on the ruler: ruler position = (ratio - 1) * 10.
 * Returns false for intents it leaves to the view model's other branches.
 */
internal fun Stream2ViewModel.onZoomIntent(intent: Stream2Intent): Boolean {
    when (intent) {
        Stream2Intent.ZoomRulerToggleClick -> uiState.update { it.copy(isZoomRulerExpanded = !it.isZoomRulerExpanded) }
        is Stream2Intent.ZoomControlClick -> zoomCommand { commandUseCase.adjustZoomStep(intent.step, it) }
        is Stream2Intent.ZoomControlPress -> {
            if (zoomSession.calibrationJob?.isActive == true) return true
            zoomSession.holdJob?.cancel()
            // Held, the button keeps stepping the lens until it is released.
            zoomSession.holdJob = viewModelScope.launch {
                val sensorId = uiState.value.zoomSensorId()
                while (commandUseCase.adjustZoomStep(intent.step, sensorId) is NPlayerCommandResult.Success) {
                    delay(ZOOM_HOLD_PERIOD_MS)
                }
            }
        }
        Stream2Intent.ZoomControlRelease -> {
            zoomSession.holdJob?.cancel()
            zoomSession.holdJob = null
            zoomCommand { commandUseCase.stopZoom(it) }
        }
        Stream2Intent.Zoom101Click -> zoomCommand { commandUseCase.stopZoom(it) }
        is Stream2Intent.ZoomRulerCommit -> commitZoomRuler(intent.pos)
        is Stream2Intent.VideoSingleTap -> {
            if (!isTapZoom(uiState.value, intent)) return false
            // A tap on the PTZ lens's half of a binocular view sends the lens its zoom 101 (a
            // command with no point) and shows the tap feedback.
            uiState.update { it.copy(tapFocusFeedbackState = it.tapFocusFeedbackState.let { f -> f.copy(isVisible = true, triggerId = f.triggerId + 1) }) }
            zoomCommand { commandUseCase.stopZoom(it) }
        }
        Stream2Intent.TapFocusFeedbackFinished ->
            uiState.update { it.copy(tapFocusFeedbackState = it.tapFocusFeedbackState.copy(isVisible = false)) }
        is Stream2Intent.VideoTransformGesture -> uiState.update { state ->
            val scale = (state.playerScale * intent.zoomChange).coerceIn(1f, if (state.isSplicing) 3f else 4f)
            val bounds = computeDragBounds(intent.viewportWidth, intent.viewportHeight, state.playerAspectRatio, scale, false)
            state.copy(
                playerScale = scale,
                linkagePlayerOffsetX = (state.linkagePlayerOffsetX + intent.panX).coerceIn(-bounds.maxOffsetX, bounds.maxOffsetX),
                linkagePlayerOffsetY = (state.linkagePlayerOffsetY + intent.panY).coerceIn(-bounds.maxOffsetY, bounds.maxOffsetY),
            )
        }
        is Stream2Intent.VideoFling -> {
            // The zoomed picture glides on after a fling, slowing 8% a frame as the linkage fling does.
            zoomSession.flingJob?.cancel()
            zoomSession.flingJob = viewModelScope.launch {
                var vx = intent.velocityX
                var vy = intent.velocityY
                while (abs(vx) > 8f || abs(vy) > 8f) {
                    onZoomIntent(Stream2Intent.VideoTransformGesture(1f, vx * 0.016f, vy * 0.016f, intent.viewportWidth, intent.viewportHeight, intent.linkageWidth, intent.linkageHeight))
                    vx *= 0.92f
                    vy *= 0.92f
                    delay(16)
                }
            }
        }
        is Stream2Intent.TrinocularTransformGesture -> uiState.update { state ->
            val lens = state.selectedTrinocularLens.coerceIn(0, 2)
            val transforms = state.trinocularLensTransforms.toMutableList()
            val current = transforms.getOrNull(lens) ?: return@update state
            val scale = (current.scale * intent.zoomChange).coerceIn(1f, 4f)
            val bounds = computeDragBounds(intent.viewportWidth, intent.viewportHeight, state.playerAspectRatio, scale, false)
            transforms[lens] = current.copy(
                scale = scale,
                offsetX = (current.offsetX + intent.panX).coerceIn(-bounds.maxOffsetX, bounds.maxOffsetX),
                offsetY = (current.offsetY + intent.panY).coerceIn(-bounds.maxOffsetY, bounds.maxOffsetY),
            )
            state.copy(trinocularLensTransforms = transforms)
        }

        // Zoom calibration: asked for from the settings sheet, confirmed, then the lens is reset
        // and the controls wait for the time the camera said calibration takes.
        Stream2Intent.ShowZoomCalibrationDialog, Stream2Intent.CalibrationRateClick ->
            uiState.update { it.copy(allSetting = it.allSetting.copy(isZoomCalibrationDialogVisible = true)) }
        Stream2Intent.DismissZoomCalibrationDialog ->
            uiState.update { it.copy(allSetting = it.allSetting.copy(isZoomCalibrationDialogVisible = false)) }
        Stream2Intent.ConfirmZoomCalibration -> calibrateZoom()
        else -> return false
    }
    return true
}

/**
 * The device's properties are known: a zoom lens (or a trinocular camera) is asked once a session,
 * as soon as the live picture plays, for its version and position (zoom 200, or 300 per sensor).
 */
internal fun Stream2ViewModel.onZoomProperty() {
    val state = uiState.value
    if (!state.isZoom && !state.isTrinocular) return
    if (zoomSession.baseRequestedTid == state.tid) return
    zoomSession.baseRequestedTid = state.tid
    val cached = repository.zoomVersion.value
    if (!state.isTrinocular && cached >= 0) uiState.update { it.copy(zoomVersion = cached, isZoomRulerVisible = true) }
    viewModelScope.launch {
        uiState.first { it.playerMode == PlayerMode.LIVE && it.livePlayback.isPlaying }
        queryZoom(if (state.isTrinocular) "{\"data\":{\"zoom\":300}}" else "{\"data\":{\"zoom\":200}}")
    }
}

private fun StreamUiState.zoomSensorId(): Int? = if (isTrinocular) selectedTrinocularLens.coerceIn(0, 2) else null

/** Sends a zoom command of the current lens, then shows the position the lens reports. */
private fun Stream2ViewModel.zoomCommand(command: suspend (Int?) -> NPlayerCommandResult) {
    if (zoomSession.calibrationJob?.isActive == true) return
    val sensorId = uiState.value.zoomSensorId()
    viewModelScope.launch {
        if (command(sensorId) is NPlayerCommandResult.Success) {
            queryZoomPosition(sensorId)
        } else {
            effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
        }
    }
}

/** The ruler was dragged to pos: the lens goes there; on failure the ruler goes back. */
private fun Stream2ViewModel.commitZoomRuler(pos: Int) {
    if (zoomSession.calibrationJob?.isActive == true) return
    val state = uiState.value
    val sensorId = state.zoomSensorId()
    val before = if (sensorId == null) state.zoomRulerCurPos else state.trinocularZoomSensorStates.getOrNull(sensorId)?.rulerPos ?: -1
    applyRulerPos(sensorId, pos)
    viewModelScope.launch {
        if (commandUseCase.zoomTo(pos, sensorId) is NPlayerCommandResult.Success) {
            queryZoomPosition(sensorId)
        } else {
            applyRulerPos(sensorId, before)
            effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
        }
    }
}

private fun isTapZoom(state: StreamUiState, tap: Stream2Intent.VideoSingleTap): Boolean {
    if (!state.isFingerTrackReady || !state.isPortrait || state.playerMode != PlayerMode.LIVE || !state.livePlayback.isPlaying) {
        return false
    }
    // The tap in the unscaled picture: its lower half shows the PTZ lens.
    val height = tap.viewportHeight.toFloat()
    val scale = state.playerScale.coerceAtLeast(1f)
    val realY = (tap.tapY - ((height - height * scale) / 2f + state.linkagePlayerOffsetY)) / scale
    return realY > height / 2f && realY <= height
}

private fun Stream2ViewModel.calibrateZoom() {
    uiState.update { it.copy(allSetting = it.allSetting.copy(isZoomCalibrationDialogVisible = false)) }
    if (zoomSession.calibrationJob?.isActive == true) return
    zoomSession.holdJob?.cancel()
    val state = uiState.value
    val sensorId = state.zoomSensorId()
    zoomSession.calibrationJob = viewModelScope.launch {
        if (commandUseCase.resetZoom(sensorId) !is NPlayerCommandResult.Success) {
            effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
            return@launch
        }
        uiState.update { it.copy(zoomRulerIndicatorVisible = false) }
        delay(state.allSetting.zoomCalibrationTimeoutSeconds * 1000L)
        queryZoom(if (state.isTrinocular) "{\"data\":{\"zoom\":300}}" else "{\"data\":{\"zoom\":200}}")
    }
}

internal suspend fun Stream2ViewModel.queryZoomPosition(sensorId: Int?) {
    queryZoom(
        if (sensorId == null) {
            "{\"data\":{\"zoom\":0}}"
        } else {
            String.format(Locale.ENGLISH, "{\"data\":{\"s_id\":%d,\"zoom\":0}}", sensorId)
        },
    )
}

/** A zoom query: the camera's reply carries the lens's position and, for 200 and 300, its version. */
private suspend fun Stream2ViewModel.queryZoom(json: String) {
    val (code, message) = repository.sendLiveUserData(json)
    if (code != 0) return
    when (val event = NPlayerEventParser.parse(message)) {
        is NPlayerUserDataEvent.Zoom0 -> if (event.result >= 1.0) applyRulerPos(event.sensorId, rulerPosOf(event.result))
        is NPlayerUserDataEvent.Zoom200 -> {
            val version = event.version ?: return
            repository.setTVersion(version)
            uiState.update {
                it.copy(
                    zoomVersion = version,
                    // version 0: a lens zoomed by held buttons only; above 0 it has a ruler of that many steps
                    isZoomRulerVisible = version >= 0,
                    isFullscreenZoomVisible = true,
                    isFullscreenZoomEntryVisible = version > 0,
                    isFullscreenZoomButtonsVisible = true,
                    allSetting = event.caliTimeout?.let { t -> it.allSetting.copy(zoomCalibrationTimeoutSeconds = t) } ?: it.allSetting,
                )
            }
            if (event.result >= 1.0) applyRulerPos(null, rulerPosOf(event.result))
        }
        is NPlayerUserDataEvent.Zoom300 -> uiState.update { state ->
            val infos = event.sensorInfos ?: return@update state
            val sensors = state.trinocularZoomSensorStates.toMutableList()
            var mask = 0
            for (info in infos) {
                if (info.sensorId !in sensors.indices) continue
                sensors[info.sensorId] = TrinocularZoomSensorState(
                    version = info.version,
                    rulerPos = if (info.result >= 1.0) rulerPosOf(info.result) else -1,
                    indicatorVisible = info.result >= 1.0,
                    calibrationTimeoutSeconds = info.caliTimeout,
                )
                if (info.version > 0) mask = mask or (1 shl info.sensorId)
            }
            state.copy(trinocularZoomSensorStates = sensors, trinocularZoomSensorMask = mask)
        }
        else -> Unit
    }
}

private fun rulerPosOf(ratio: Double): Int = ((ratio - 1.0) * 10).roundToInt()

private fun Stream2ViewModel.applyRulerPos(sensorId: Int?, pos: Int) {
    uiState.update { state ->
        if (sensorId == null || !state.isTrinocular) {
            state.copy(zoomRulerCurPos = pos, zoomRulerIndicatorVisible = pos >= 0)
        } else {
            val sensors = state.trinocularZoomSensorStates.toMutableList()
            val sensor = sensors.getOrNull(sensorId) ?: return@update state
            sensors[sensorId] = sensor.copy(rulerPos = pos, indicatorVisible = pos >= 0)
            state.copy(trinocularZoomSensorStates = sensors)
        }
    }
}

private const val ZOOM_HOLD_PERIOD_MS = 100L
