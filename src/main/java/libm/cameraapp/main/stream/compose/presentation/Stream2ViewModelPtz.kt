/*
 * Turns live-view PTZ intents into camera commands and UI state changes, and works out the PTZ
 * capabilities from the device's properties. Commands go through sendPtz, which chains each new
 * job onto the one kept in PtzSession.commandJob, so the camera gets rocker moves, stops, guard
 * toggles, finger tracking and calibration steps in the order the user made them. PtzSession also
 * holds the fling job and the manual calibration progress, which the calibration functions below
 * share. The linkage view keeps its frame's scroll position in the UI state, and scrollLinkage
 * derives the player's pan offset from it.
 */
package libm.cameraapp.main.stream.compose.presentation

import androidx.lifecycle.viewModelScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.ActionPanelTab
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.domain.NPlayerCommandUseCase
import libp.camera.player.data.PropertyData

/**
 * The PTZ side of the live view: the rocker (on screen, in the action panel and in fullscreen),
 * the guard position, human tracking, the PTZ tab, the linkage view (drag, fling, tap to track)
 * and the PTZ calibration, manual on the 3x3 grid or automatic. Returns false for intents it
 * leaves to the view model's other branches.
 */
internal fun Stream2ViewModel.onPtzIntent(intent: Stream2Intent): Boolean {
    when (intent) {
        is Stream2Intent.RockerDirectionClick -> sendPtz({ commandUseCase.sendRockerDirection(intent.direction.toRocker()) })
        Stream2Intent.RockerStopClick -> sendPtz({ commandUseCase.stopRocker() })
        Stream2Intent.FullscreenRockerClick -> uiState.update { it.copy(isFullscreenRockerExpanded = true) }
        Stream2Intent.FullscreenRockerCloseClick -> uiState.update { it.copy(isFullscreenRockerExpanded = false) }
        Stream2Intent.ShakeClick -> uiState.update { it.copy(isActionPanelOpen = true, actionPanelTab = ActionPanelTab.PTZ) }
        Stream2Intent.GuardClick -> {
            val current = uiState.value.guardPos
            // The current value is captured before the command is queued, so the toggle and its
            // follow-up both work from the state the user saw when tapping.
            sendPtz({ commandUseCase.toggleGuardPosition(current) }) {
                // 0 sets the guard position where the head points; any other value clears it.
                val next = if (current == 0) 1 else 0
                // The cached property is updated as well, so a later applyPtzProperty from the
                // same cache keeps the new guard value instead of restoring the old one.
                repository.getPropertyData()?.guard = next
                uiState.update { it.copy(guardPos = next) }
            }
        }
        Stream2Intent.TrackClick ->
            onSettingIntent(Stream2Intent.WriteHumanTracking(if (uiState.value.isUserDataPersonTrack) 0 else 1))

        // Linkage view: the frame over the whole picture follows the finger, with inertia after a fling.
        is Stream2Intent.LinkageDragMove -> scrollLinkage(
            -intent.distanceX, -intent.distanceY, intent.linkageWidth, intent.linkageHeight, intent.windowWidth, intent.windowHeight,
        )
        is Stream2Intent.LinkageFling -> {
            // Any running fling is stopped first, so two inertia coroutines never move the frame
            // at once.
            ptzSession.flingJob?.cancel()
            // The velocities go in as mutable Ref holders, so the fling coroutine receives them by
            // reference rather than as copied floats.
            val vx = Ref.FloatRef().apply { element = intent.velocityX }
            val vy = Ref.FloatRef().apply { element = intent.velocityY }
            ptzSession.flingJob = viewModelScope.launch {
                handleLinkageFling(vx, vy, this@onPtzIntent, intent.linkageWidth, intent.linkageHeight, intent.windowWidth, intent.windowHeight)
            }
        }
        // A blocked touch ends any inertia still running.
        Stream2Intent.LinkageTouchBlocked -> ptzSession.flingJob?.cancel()
        is Stream2Intent.LinkageSingleTap -> trackTo(intent)
        is Stream2Intent.LinkageFrameUpdated -> uiState.update { it.copy(linkageBitmap = intent.bitmap) }

        // PTZ calibration.
        Stream2Intent.PtzCalibrationClick ->
            if (uiState.value.isPtzCalibrationActive) cancelManualCalibration() else startManualCalibration()
        Stream2Intent.DismissPtzCalibrationBottomSheet -> uiState.update { it.copy(isPtzCalibrationBottomSheetVisible = false) }
        Stream2Intent.PtzCalibrationAutoClick -> startAutoCalibration()
        Stream2Intent.PtzCalibrationConfirmClick -> confirmCalibrationPoint()
        Stream2Intent.PtzCalibrationFinishClick -> sendPtz({ commandUseCase.endPtzCalibration() }, R.string.ptz_calibration_failed) {
            uiState.update { it.copy(isPtzCalibrationActive = false, isPtzCalibrationConfirmChecked = false, isPtzCalibrationFinishEnabled = false) }
            effects.emit(Stream2Effect.ShowToastResL(R.string.ptz_calibration_completed))
        }
        // Back during a manual calibration leaves the calibration, not the screen.
        Stream2Intent.BackClick -> if (uiState.value.isPtzCalibrationActive) cancelManualCalibration() else return false
        else -> return false
    }
    return true
}

/** The PTZ jobs of a live view and where its manual calibration stands. */
internal class PtzSession {
    /**
     * The last queued PTZ command; each new command joins it before sending.
     */
    var commandJob: Job? = null
    var flingJob: Job? = null
    var autoCalibrationJob: Job? = null
    /** The grid point (0..8) being calibrated and the points saved on the camera. */
    var calibrationIndex = 0
    /**
     * One flag per grid point 0..8, true once the camera has saved that point.
     */
    val confirmed = BooleanArray(9)
}

/**
 * PTZ capabilities: a camera that keeps a guard position (presetPosInfo / PresetPos) has a PTZ
 * head; the owner, or a user the camera is shared with PTZ control, may move it. Human tracking
 * needs the camera's HumanTracking property, calibration and finger tracking a binocular camera.
 */
internal fun Stream2ViewModel.applyPtzProperty(data: PropertyData) {
    // With no current device, or no PTZ share in its auth config, only the device host is
    // authorized.
    val ptzShare = currentUserDevice()?.authConfig?.ptz == 1
    uiState.update { state ->
        val isShake = data.guard != null
        val authorized = state.isDeviceHost || ptzShare
        state.copy(
            isShake = isShake,
            isPtzControlAuthorized = authorized,
            isShakeVisible = isShake && authorized,
            isPtzPanelVisible = isShake,
            isGuardVisible = isShake && authorized,
            guardPos = data.guard ?: 0,
            isTrackVisible = isShake && data.humanTracking != null,
            isUserDataPersonTrack = data.humanTracking == 1,
            isFingerTrack = isShake && state.isBinocular,
            isPtzCalibrationVisible = isShake && authorized && state.isBinocular,
        )
    }
}

/**
 * Moves the linkage frame by (dx, dy) pixels of the linkage view, inside the picture at the
 * player's scale, and pans the player the other way by the window's share of the move (the frame
 * centred leaves the player centred). False when the frame can't move (no zoom, or at an edge).
 */
internal fun Stream2ViewModel.scrollLinkage(
    dx: Float,
    dy: Float,
    linkageWidth: Int,
    linkageHeight: Int,
    windowWidth: Int,
    windowHeight: Int,
): Boolean {
    val state = uiState.value
    val scale = state.playerScale
    // At a scale of 1 or less the frame covers the whole picture and has no room to move; a
    // zero-sized view would divide by zero below.
    if (scale <= 1f || linkageWidth <= 0 || linkageHeight <= 0) return false
    // The frame is the view's size divided by the scale, so for a width of 200 at scale 2 the
    // frame is 100 wide and can move 0..100.
    val maxX = linkageWidth - linkageWidth / scale
    val maxY = linkageHeight - linkageHeight / scale
    val x = (state.linkageScrollX + dx).coerceIn(0f, maxX)
    val y = (state.linkageScrollY + dy).coerceIn(0f, maxY)
    // Clamping at an edge can leave the position unchanged; the caller is then told false and no
    // state is written.
    if (x == state.linkageScrollX && y == state.linkageScrollY) return false
    uiState.update {
        it.copy(
            linkageScrollX = x,
            linkageScrollY = y,
            linkagePlayerOffsetX = (maxX / 2 - x) * scale * windowWidth / linkageWidth,
            linkagePlayerOffsetY = (maxY / 2 - y) * scale * windowHeight / linkageHeight,
        )
    }
    return true
}

/**
 * Sends one PTZ command after the ones before it (a stop never overtakes its direction); on
 * success runs [onSuccess], else shows [failureText].
 */
private fun Stream2ViewModel.sendPtz(
    command: suspend () -> NPlayerCommandResult,
    failureText: Int = R.string.equipment_other_err,
    onSuccess: suspend () -> Unit = {},
) {
    // The previous job is read before the new one replaces it, so the chain is never broken.
    val previous = ptzSession.commandJob
    ptzSession.commandJob = viewModelScope.launch {
        // join returns once the previous job has finished, failed or been cancelled, so one bad
        // command does not block the ones after it.
        previous?.join()
        // Any result other than Success, not just a Failure, shows the toast.
        if (command() is NPlayerCommandResult.Success) onSuccess() else effects.emit(Stream2Effect.ShowToastResL(failureText))
    }
}

private fun Stream2Intent.PtzRockerDirection.toRocker() = when (this) {
    Stream2Intent.PtzRockerDirection.LEFT -> NPlayerCommandUseCase.RockerDirection.LEFT
    Stream2Intent.PtzRockerDirection.RIGHT -> NPlayerCommandUseCase.RockerDirection.RIGHT
    Stream2Intent.PtzRockerDirection.UP -> NPlayerCommandUseCase.RockerDirection.UP
    Stream2Intent.PtzRockerDirection.DOWN -> NPlayerCommandUseCase.RockerDirection.DOWN
}

/** A tap on the wide picture turns the PTZ lens to that point of the 2560x1440 calibration grid. */
private fun Stream2ViewModel.trackTo(tap: Stream2Intent.LinkageSingleTap) {
    // Taps are ignored until finger tracking is ready, and a zero-sized view would divide by zero.
    if (!uiState.value.isFingerTrackReady || tap.linkageWidth <= 0 || tap.linkageHeight <= 0) return
    // The tap is scaled from view pixels to the grid: a tap at x 100 in a 400-wide view gives 100
    // * 2560 / 400 = 640.
    val px = (tap.tapX * TRACK_WIDTH / tap.linkageWidth).toInt().coerceIn(0, TRACK_WIDTH)
    val py = (tap.tapY * TRACK_HEIGHT / tap.linkageHeight).toInt().coerceIn(0, TRACK_HEIGHT)
    sendPtz({ commandUseCase.fingerTrack(px, py) })
}

// ---------------------------------------------------------------- calibration

/**
 * Manual calibration: the user turns the head onto each grid point in turn and confirms it; the
 * sheet offers the automatic calibration instead. The PTZ tab stays open for the rocker.
 */
private fun Stream2ViewModel.startManualCalibration() {
    // A new manual calibration always starts at point 0 with nothing confirmed.
    ptzSession.calibrationIndex = 0
    ptzSession.confirmed.fill(false)
    uiState.update {
        it.copy(
            isPtzCalibrationActive = true,
            isPtzCalibrationBottomSheetVisible = true,
            isPtzCalibrationConfirmChecked = false,
            isPtzCalibrationFinishEnabled = false,
            isActionPanelOpen = true,
            actionPanelTab = ActionPanelTab.PTZ,
        )
    }
}

private fun Stream2ViewModel.cancelManualCalibration() {
    uiState.update {
        it.copy(
            isPtzCalibrationActive = false,
            isPtzCalibrationBottomSheetVisible = false,
            isPtzCalibrationConfirmChecked = false,
            isPtzCalibrationFinishEnabled = false,
        )
    }
    // The UI leaves calibration at once; the cancel command then queues behind any command still
    // pending.
    sendPtz({ commandUseCase.cancelPtzCalibration() })
}

/**
 * Confirms the current grid point (the camera saves where the head points for it) and moves on to
 * the first point not yet saved; a confirmed point is unchecked again. Finish needs all nine.
 */
private fun Stream2ViewModel.confirmCalibrationPoint() {
    val session = ptzSession
    val previous = session.commandJob
    // Confirming shares the command chain, so it waits for rocker moves already sent and the head
    // is saved where they left it.
    session.commandJob = viewModelScope.launch {
        previous?.join()
        val index = session.calibrationIndex
        // Confirming an already saved point only unchecks it; no command is sent and the index
        // stays.
        if (session.confirmed[index]) {
            session.confirmed[index] = false
        } else {
            // When saving the point on the camera fails, nothing changes and the UI is not
            // refreshed.
            if (!onPtzCalibrationPosition(index)) return@launch
            session.confirmed[index] = true
            // With points 0 and 1 saved and index 1, the next index is 2; once all nine are saved,
            // indexOfFirst gives -1 and the index stays where it was.
            session.calibrationIndex = session.confirmed.indexOfFirst { !it }.takeIf { it >= 0 } ?: index
        }
        showCalibrationPoint()
    }
}

private fun Stream2ViewModel.showCalibrationPoint() {
    val session = ptzSession
    uiState.update {
        it.copy(
            isPtzCalibrationConfirmChecked = session.confirmed[session.calibrationIndex],
            isPtzCalibrationFinishEnabled = session.confirmed.all { point -> point },
        )
    }
}

/**
 * Automatic calibration: the camera sweeps its head on its own while a countdown covers the
 * video; at its end the camera is asked whether the calibration went through.
 */
private fun Stream2ViewModel.startAutoCalibration() {
    // Cancelling first makes the cancel command the current commandJob, which the auto start below
    // then waits for.
    if (uiState.value.isPtzCalibrationActive) cancelManualCalibration()
    uiState.update { it.copy(isPtzCalibrationBottomSheetVisible = false) }
    // Starting again replaces any countdown still running.
    ptzSession.autoCalibrationJob?.cancel()
    val previous = ptzSession.commandJob
    ptzSession.autoCalibrationJob = viewModelScope.launch {
        previous?.join()
        if (commandUseCase.startAutoPtzCalibration() is NPlayerCommandResult.Failure) {
            effects.emit(Stream2Effect.ShowToastResL(R.string.ptz_calibration_failed))
            return@launch
        }
        // The countdown shows 60 down to 1, a second each, while the camera sweeps.
        for (seconds in AUTO_CALIBRATION_SECONDS downTo 1) {
            uiState.update { it.copy(ptzAutoCalibrationRemainingSeconds = seconds) }
            delay(1000L)
        }
        // Only a Success from the inquiry counts as a completed calibration.
        val done = commandUseCase.inquireAutoPtzCalibrationWithRetry() is NPlayerCommandResult.Success
        // Null hides the countdown overlay.
        uiState.update { it.copy(ptzAutoCalibrationRemainingSeconds = null) }
        effects.emit(Stream2Effect.ShowToastResL(if (done) R.string.ptz_calibration_completed else R.string.ptz_calibration_failed))
    }
}

private const val AUTO_CALIBRATION_SECONDS = 60
/**
 * The finger-tracking grid size that trackTo scales taps into.
 */
private const val TRACK_WIDTH = 2560
private const val TRACK_HEIGHT = 1440
