/*
 * Drives the live view through a loading state machine guarded by generations. onIntent gives an
 * intent first to the settings, guide, PTZ, zoom and preset handlers, then handles the rest itself
 * or forwards playback intents. initialize identifies a session by user, device, camera count and
 * event time, resets the state and starts the player. It also starts the long-lived collectors,
 * then runs the device checks. Each startLive bumps loadGeneration, so timers and callbacks from
 * an earlier load drop out. Machine events pass through LivePlaybackReducer and are mirrored into
 * uiState, and release tears everything down once.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.content.Context
import android.os.SystemClock
import android.view.TextureView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.data.StreamGuidePreferencesRepository
import libm.cameraapp.main.stream.compose.ui.CameraLayout
import libm.cameraapp.main.stream.compose.ui.LiveLoadingStage
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase
import libm.cameraapp.main.stream.compose.ui.LivePlaybackUiState
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingSource
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingStage
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingUiState
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamRetryTarget
import libm.cameraapp.main.stream.compose.ui.StreamUiState
import libm.cameraapp.main.stream.data.LightControlType
import libm.cameraapp.main.stream.data.NPlayerEventParser
import libm.cameraapp.main.stream.data.NPlayerRepository
import libm.cameraapp.main.stream.data.NPlayerUserDataEvent
import libm.cameraapp.main.stream.data.PlayerMode
import libm.cameraapp.main.stream.data.StreamIotRepository
import libm.cameraapp.main.stream.data.StreamNetworkRepository
import libm.cameraapp.main.stream.domain.NPlayerCommandUseCase
import libm.cameraapp.main.stream.domain.StreamDeviceCheckUseCase
import libm.cameraapp.main.stream.util.PropertyResult
import libp.camera.data.data.UserDevice
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilSharedPre
import javax.inject.Inject

/**
 * 实况页面 ViewModel：状态（uiState）、一次性效果（effects）、意图入口（onIntent）与起播状态机。
 *
 * This file handles opening, connecting, live status and errors, retry, mute, HD/SD, fullscreen
 * and the four camera layouts; talk, snapshot and record are in Stream2ViewModelMediaActions, PTZ in
 * Stream2ViewModelPtz, zoom and presets in Stream2ViewModelZoom and Stream2ViewModelPresets, playback
 * in Stream2ViewModelPlayback, settings in Stream2ViewModelSettings.
 */
@HiltViewModel
class Stream2ViewModel @Inject constructor(
    @ApplicationContext context: Context,
    val repository: NPlayerRepository,
    internal val deviceCheckUseCase: StreamDeviceCheckUseCase,
    val commandUseCase: NPlayerCommandUseCase,
    internal val networkRepository: StreamNetworkRepository,
    val iotRepository: StreamIotRepository,
    internal val guidePreferencesRepository: StreamGuidePreferencesRepository,
) : ViewModel() {

    /**
     * Fake loading: progress moves by progressStep every stepDelayMs up to slowProgressCeiling
     * while connecting; milestone and target durations time the playback loading phases.
     */
    data class FakeLoadingProgressConfig(
        val progressStep: Int,
        val stepDelayMs: Long,
        val milestoneDurationMs: Long,
        val targetDurationMs: Long,
        val slowProgressCeiling: Int,
    )

    data class PresetCaptureInfo(val bitmapView: TextureView?, val width: Int, val height: Int)

    data class ChannelCaptureTarget(val view: TextureView, val width: Int, val height: Int)

    val appContext: Context = context.applicationContext

    /**
     * Holds the single screen state. Changes go through update, except in initialize, which
     * replaces it whole.
     */
    val uiState = MutableStateFlow(StreamUiState())

    /**
     * With collectors present, up to 16 effects can queue behind a slow one while tryEmit still
     * succeeds; past that, tryEmit returns false and the effect is lost. There is no replay, so an
     * effect emitted while nothing collects is not kept.
     */
    val effects = MutableSharedFlow<Stream2Effect>(extraBufferCapacity = 16)

    /** Segments of the playback recording in progress, merged when it stops. */
    val playbackRecordPaths = ArrayList<String>()

    /** Jobs and the clip being played of SD card and cloud playback (Stream2ViewModelPlayback). */
    internal val playbackSession = PlaybackSession()

    /** PTZ command, fling and calibration jobs and the manual calibration grid (Stream2ViewModelPtz). */
    internal val ptzSession = PtzSession()
    /** Jobs of the zoom (Stream2ViewModelZoom). */
    internal val zoomSession = ZoomSession()

    /**
     * Current state of the loading machine; only initialize and dispatchMachineEvent replace it.
     */
    private var machine = LivePlaybackMachineState()
    internal var uid = 0L
    internal var accessId = 0L
    private var userDevice: UserDevice? = null
    /**
     * Key of the running session; an Initialize that builds the same key is ignored.
     */
    private var sessionKey: String? = null
    /**
     * Incremented once per new session, so checkDevice results from an older session compare
     * unequal and are dropped.
     */
    private var sessionGeneration = 0
    /**
     * Incremented by each startLive; timers and failure handling from an earlier load detect this
     * through isCurrentGeneration.
     */
    private var loadGeneration = 0L
    /**
     * Uptime at the start of the current load, used to time when a failure is shown.
     */
    private var loadStartedAt = 0L
    private var eventStartTime = 0L
    /**
     * Error of the last failure, kept until a retry clears it; a timeout stores null.
     */
    private var pendingError: Int? = null
    /**
     * Lets release run once; initialize clears it for a new session.
     */
    private var released = false

    /**
     * Parent of the collectors started by the first initialize. It outlives sessions, and only
     * release cancels it.
     */
    private var statusJob: Job? = null
    private var slowLoadingJob: Job? = null
    private var completionJob: Job? = null
    private var retryTimerJob: Job? = null
    private var timeoutJob: Job? = null
    internal var snapshotPreviewJob: Job? = null

    /**
     * At one point every 200 ms, the 75-point ceiling is 75 steps or 15 s of climbing. The
     * milestone and target durations of 600 ms time the completion run.
     */
    private val liveLoadingConfig = FakeLoadingProgressConfig(
        progressStep = 1,
        stepDelayMs = 200L,
        milestoneDurationMs = 600L,
        targetDurationMs = 600L,
        slowProgressCeiling = 75,
    )

    // ---------------------------------------------------------------- state and entry

    fun onIntent(intent: Stream2Intent) {
        // The feature handlers see the intent first and return true when they consume it. An
        // intent that one of them claims never reaches the when below, and their order decides
        // which handler wins.
        if (onSettingIntent(intent) || onGuideIntent(intent) || onPtzIntent(intent) || onZoomIntent(intent) || onPresetIntent(intent)) return
        when (intent) {
            is Stream2Intent.Initialize -> initialize(intent.uid, intent.accessId, intent.userDevice, intent.sdPlayTimeByEvent)
            is Stream2Intent.PortraitChanged -> uiState.update { it.copy(isPortrait = intent.isPortrait) }
            Stream2Intent.BackClick -> onBackClick()
            Stream2Intent.RetryClick -> retryLive()
            Stream2Intent.ToggleMuteClick -> toggleMute()
            Stream2Intent.FullscreenDefinitionClick -> toggleDefinition()
            Stream2Intent.EnterFullscreenClick -> {
                uiState.update { it.copy(isFullscreenControlsVisible = true) }
                effects.tryEmit(Stream2Effect.EnterFullscreen)
            }
            // The bottom bar's expand button opens the action panel; its pull-down closes it.
            Stream2Intent.DetailedToggleClick -> uiState.update { it.copy(isActionPanelOpen = !it.isActionPanelOpen) }
            is Stream2Intent.VideoViewportChanged -> uiState.update {
                it.copy(videoViewportWidth = intent.width, videoViewportHeight = intent.height, linkageViewportWidth = intent.linkageWidth, linkageViewportHeight = intent.linkageHeight)
            }
            Stream2Intent.OfflineHelpClick -> requestOfflineHelp()
            Stream2Intent.DismissOfflineHelpDialog -> uiState.update { it.copy(isOfflineHelpDialogVisible = false) }
            Stream2Intent.OfflineHelpConnectClick -> {
                uiState.update { it.copy(isOfflineHelpDialogVisible = false) }
                retryLive()
            }
            Stream2Intent.OfflineHelpCustomerServiceClick -> effects.tryEmit(Stream2Effect.OpenCustomerService)
            Stream2Intent.OfflineHelpTechnicalGuideClick -> effects.tryEmit(Stream2Effect.OpenTechnicalGuide)
            Stream2Intent.WarrantyHintClick -> effects.tryEmit(Stream2Effect.OpenWarranty)
            Stream2Intent.JumpToDetectionGuide -> effects.tryEmit(Stream2Effect.OpenDetectionGuide)
            // Ignored before initialize, while no device is set.
            Stream2Intent.CopyDeviceNid -> userDevice?.let { effects.tryEmit(Stream2Effect.CopyDeviceNid(it.device.nid.toString())) }
            Stream2Intent.DismissSimExpiredDialog -> uiState.update { it.copy(isSimExpiredDialogVisible = false) }
            Stream2Intent.ConfirmSimExpiredDialog -> {
                uiState.update { it.copy(isSimExpiredDialogVisible = false) }
                // The dialog is hidden first; the confirmation then runs in a coroutine and is
                // told whether the user is the device host.
                viewModelScope.launch { confirmSimExpiredDialog(uiState.value.isDeviceHost) }
            }
            Stream2Intent.ConfirmDeviceUnboundDialog -> {
                uiState.update { it.copy(isDeviceUnboundDialogVisible = false) }
                effects.tryEmit(Stream2Effect.Finish)
            }
            Stream2Intent.SpeakClick, Stream2Intent.FullscreenSpeakClick -> onSpeakClick()
            Stream2Intent.SnapshotClick, Stream2Intent.FullscreenSnapClick -> onSnapshotClick()
            Stream2Intent.RecordClick, Stream2Intent.FullscreenRecordClick -> onRecordClick()
            is Stream2Intent.PermissionResult -> onPermissionResult(intent.permission, intent.granted)
            is Stream2Intent.PermissionRationaleRequired -> uiState.update { it.copy(permissionRationale = intent.permission) }
            is Stream2Intent.ConfirmPermissionRationale -> {
                uiState.update { it.copy(permissionRationale = null) }
                effects.tryEmit(Stream2Effect.LaunchPermission(intent.permission))
            }
            Stream2Intent.DismissPermissionRationale -> uiState.update { it.copy(permissionRationale = null) }
            // Every playback intent is forwarded to onPlaybackIntent. A new playback intent must
            // be listed here, or the else branch drops it.
            Stream2Intent.ReplayClick, Stream2Intent.DismissPlaybackSourceDialog, is Stream2Intent.PlaybackSourceSelected,
            Stream2Intent.SdClick, Stream2Intent.CloudClick, is Stream2Intent.ActionPanelTabClick, Stream2Intent.BackToLiveClick,
            Stream2Intent.PlaybackDateClick, Stream2Intent.DismissPlaybackDateDialog, is Stream2Intent.PlaybackDateSelected,
            Stream2Intent.PlaybackEventClick, Stream2Intent.DismissPlaybackEventDialog, is Stream2Intent.PlaybackEventSelected,
            is Stream2Intent.PlaybackItemClick, Stream2Intent.LoadMorePlayback, is Stream2Intent.PlaybackTimelineLoadMore,
            Stream2Intent.RefreshPlayback, is Stream2Intent.PlaybackRulerChanged, Stream2Intent.PlaybackSeekStart,
            is Stream2Intent.PlaybackSeekChange, is Stream2Intent.PlaybackSeekStop, Stream2Intent.PlayPauseClick,
            is Stream2Intent.SdDownloadClick, Stream2Intent.CloudEditClick, Stream2Intent.CloudEditCancelClick,
            is Stream2Intent.CloudEditItemToggle, Stream2Intent.CloudEditSelectAllClick, Stream2Intent.CloudEditDeleteClick,
            Stream2Intent.CloudEditDownloadClick, is Stream2Intent.CloudSwipeOpen, Stream2Intent.CloudSwipeClose,
            is Stream2Intent.CloudSwipeDownloadClick, is Stream2Intent.CloudSwipeDeleteClick, Stream2Intent.CloudExpiredCloseClick,
            Stream2Intent.AdsTipsBuyClick, Stream2Intent.AdsTipsDismissClick, Stream2Intent.AdsTipsDoNotShowTodayClick,
            -> onPlaybackIntent(intent)
            else -> Unit
        }
    }

    fun currentUserDevice(): UserDevice? = userDevice

    fun currentUid(): Long = uid

    /** The event time (ms) the screen was opened for (EXTRA_TIME); 0 for live view. */
    fun pendingEventStartTime(): Long = eventStartTime

    /** The live player (an NPlayer view) that the screen shows; null before the first session. */
    fun pagingItems(): Any? = repository.takeSnapshot()

    fun showToast(text: String) {
        effects.tryEmit(Stream2Effect.ShowToastL(text))
    }

    /**
     * Cancels the load timers and the status collectors, then disconnects and releases the player.
     * Because statusJob is set to null, the next initialize that passes the key check starts the
     * collectors again.
     */
    fun release() {
        if (released) return
        released = true
        cancelLiveJobs()
        statusJob?.cancel()
        statusJob = null
        repository.disconnectLive(true)
        repository.release()
    }

    /**
     * Goes through release, so an earlier explicit release turns this into a no-op.
     */
    override fun onCleared() {
        release()
        super.onCleared()
    }

    // ---------------------------------------------------------------- opening

    private fun initialize(uid: Long, accessId: Long, userDevice: UserDevice, sdPlayTimeByEvent: Long) {
        val device = userDevice.device
        // Example: uid 5, accessId 7, device 9, tid T1, 1 camera and no event give "5_7_9_T1_1_0";
        // any change in these starts a new session.
        val key = "${uid}_${accessId}_${device.id}_${device.tid}_${userDevice.cameraNum}_$sdPlayTimeByEvent"
        // The screen sends Initialize again after a rotation; the same session keeps playing.
        if (key == sessionKey) return
        sessionKey = key
        released = false
        this.uid = uid
        this.accessId = accessId
        this.userDevice = userDevice
        eventStartTime = sdPlayTimeByEvent
        // The generation moves on before any check starts, so checks for the previous device that
        // finish later compare unequal and are dropped.
        sessionGeneration++
        cancelLiveJobs()
        machine = LivePlaybackMachineState()

        val layout = cameraLayoutOf(userDevice)
        // The HD/SD choice is stored per tid and defaults to 2, the DEFINITION_HD value.
        val definition = UtilSharedPre.getInt2("SHARE_DEFINITION_IOT${device.tid}", 2)
        // The state is replaced rather than copied, so nothing of the previous device survives;
        // only isPortrait is carried over, since it describes the screen.
        uiState.value = StreamUiState(
            tid = device.tid,
            title = device.devName.orEmpty(),
            is4G = device.is4G(),
            batteryPercent = userDevice.batteryPercent,
            batteryStat = userDevice.batteryStatus,
            isDeviceHost = userDevice.isHost(),
            isExtendedWarranty = device.isExtendedWarranty(),
            canBuyCloud = device.canBuyCloud == 1,
            deviceTVersion = device.tVersion,
            channelNum = userDevice.cameraNum,
            cameraLayout = layout,
            isMoreChannel = device.isMoreChanel(userDevice.cameraNum),
            isBinocular = layout == CameraLayout.BINOCULAR,
            isSplicing = layout == CameraLayout.SPLICING,
            isTrinocular = layout == CameraLayout.TRINOCULAR,
            definition = definition,
            isPortrait = uiState.value.isPortrait,
        )

        repository.initialize(
            uid,
            device.tid,
            device.productId.orEmpty(),
            device.tVersion,
            device.devType.orEmpty(),
            userDevice.cameraNum,
            device.nid,
        )
        // Started only while statusJob is null, which means on the first initialize or after
        // release; later sessions reuse the same collectors.
        if (statusJob == null) {
            statusJob = viewModelScope.launch {
                launch { repository.getErrorFlow().collect(LiveStatusCollector(this@Stream2ViewModel)) }
                launch { repository.propertyEvent.collect { refreshDeviceProperty() } }
                launch {
                    repository.bitrate.collect { bytesPerSec ->
                        val text = "${bytesPerSec / 1024}KB/s"
                        uiState.update { it.copy(kbText = text, fullscreenKbText = text) }
                    }
                }
                launch {
                    repository.viewerNumber.collect { number ->
                        val text = "${repository.getUrl()}: $number"
                        uiState.update { it.copy(livesText = text, fullscreenLivesText = text) }
                    }
                }
            }
        }
        // The load starts before the checks. The checks run alongside it and only affect the
        // screen while sessionGeneration is unchanged.
        startLive(userDevice, retry = false)
        checkDevice(userDevice, sessionGeneration)
        checkMccRegion()
    }

    /**
     * Order matters: splicing wins over camera count, and 3 or more cameras beat the binocular
     * flag, so a binocular device with cameraNum 3 is TRINOCULAR.
     */
    private fun cameraLayoutOf(userDevice: UserDevice): CameraLayout = when {
        userDevice.device.isSplicing() -> CameraLayout.SPLICING
        userDevice.cameraNum >= 3 -> CameraLayout.TRINOCULAR
        userDevice.device.isBinocular() || userDevice.cameraNum == 2 -> CameraLayout.BINOCULAR
        else -> CameraLayout.MONOCULAR
    }

    /** Reads the device's properties and runs the opening checks of the device and its SIM. */
    private fun checkDevice(userDevice: UserDevice, generation: Int) {
        viewModelScope.launch {
            when (val result = repository.readAllProperty()) {
                is PropertyResult.Success -> if (generation == sessionGeneration) {
                    val data = result.data
                    applyDeviceProperty(data)
                    uiState.update {
                        it.copy(
                            batteryPercent = data.batteryPercent ?: it.batteryPercent,
                            batteryStat = data.batteryStat ?: it.batteryStat,
                            signalDbm = data.rssi4g ?: data.rssiWifi ?: it.signalDbm,
                        )
                    }
                }
                // 设备已被解绑
                is PropertyResult.Failure -> if (generation == sessionGeneration && result.code == -4032) {
                    uiState.update { it.copy(isDeviceUnboundDialogVisible = true) }
                }
            }
        }
        viewModelScope.launch {
            // The generation is compared after the check returns, so a result that arrives after
            // the user switched device is dropped.
            if (deviceCheckUseCase.checkEquipmentUp(userDevice) == StreamDeviceCheckUseCase.State.NeedFinish &&
                generation == sessionGeneration
            ) {
                effects.emit(Stream2Effect.Finish)
            }
        }
        viewModelScope.launch {
            if (deviceCheckUseCase.checkSimPackage(userDevice) == StreamDeviceCheckUseCase.State.NeedDialog &&
                generation == sessionGeneration
            ) {
                uiState.update { it.copy(isSimExpiredDialogVisible = true) }
            }
        }
    }

    // ---------------------------------------------------------------- live loading

    private fun startLive(userDevice: UserDevice, retry: Boolean) {
        val tid = userDevice.device.tid
        // Cancelling first stops the previous load's timers before the generation moves on; the
        // captured generation lets later callbacks notice a newer load.
        cancelLiveJobs()
        loadGeneration++
        val generation = loadGeneration
        loadStartedAt = SystemClock.uptimeMillis()
        uiState.update {
            it.copy(
                playerMode = PlayerMode.LIVE,
                isWarnVisible = false,
                warnMessage = "",
                isOfflineHelpVisible = false,
                retryTarget = StreamRetryTarget.CURRENT_MODE,
            )
        }
        // A retry and a first start are different machine events; LivePlaybackReducer decides
        // which phase follows.
        dispatchMachineEvent(if (retry) LivePlaybackMachineEvent.RetryRequested else LivePlaybackMachineEvent.SessionStarted)
        val phase = machine.playback.phase
        // Slow fake progress only runs in the initial loading phase; a retry that leads to any
        // other phase starts no progress job.
        if (phase is LivePlaybackPhase.InitialLoading) {
            slowLoadingJob = viewModelScope.launch {
                startSlowFakeLoadingIfNeeded(
                    scope = this,
                    phase = phase,
                    targetProgress = liveLoadingConfig.slowProgressCeiling,
                    stepDelayMs = liveLoadingConfig.stepDelayMs,
                    model = this@Stream2ViewModel,
                )
            }
        }
        // When the timeout ends, onLiveFailure runs with a null error only if no newer load
        // started, the same tid is shown and the machine is still loading.
        timeoutJob = viewModelScope.launch {
            LivePlaybackTiming.waitForTimeout()
            timeoutJob = null
            if (isCurrentGeneration(generation, tid) && machine.playback.phase.isLoading) {
                onLiveFailure(null)
            }
        }
        // Definition and mute are applied to the player from uiState before playback starts, so a
        // retry keeps the user's choices.
        val state = uiState.value
        repository.setDefinition(state.definition)
        repository.setMute(state.isMuted)
        repository.livePlay()
    }

    private fun retryLive() {
        // Does nothing before initialize.
        val device = userDevice ?: return
        retryTimerJob?.cancel()
        retryTimerJob = null
        clearPendingError()
        startLive(device, retry = true)
    }

    internal fun dispatchMachineEvent(event: LivePlaybackMachineEvent) {
        // Every event replaces the machine and mirrors its playback part, and the derived loading
        // overlay, into uiState.
        machine = LivePlaybackReducer.reduce(machine, event)
        val playback = machine.playback
        uiState.update { it.copy(livePlayback = playback, playbackLoading = liveLoadingOf(playback, it.playbackLoading)) }
        // The first rendered frame runs the completion animation once.
        if (playback.phase is LivePlaybackPhase.InitialCompleting && completionJob == null) {
            slowLoadingJob?.cancel()
            slowLoadingJob = null
            val startProgress = (playback.phase as LivePlaybackPhase.InitialCompleting).progress
            completionJob = viewModelScope.launch {
                startFakeLoadingCompletion(startProgress, liveLoadingConfig, this@Stream2ViewModel)
            }
        }
    }

    /** Live loading is shown through the playback loading overlay with a LIVE source. */
    private fun liveLoadingOf(playback: LivePlaybackUiState, current: PlaybackLoadingUiState): PlaybackLoadingUiState =
        when (val phase = playback.phase) {
            is LivePlaybackPhase.InitialLoading -> PlaybackLoadingUiState(
                source = PlaybackLoadingSource.LIVE,
                stage = PlaybackLoadingStage.PREPARING,
                progress = phase.progress,
                liveStage = phase.stage,
                isLiveConnectionReady = phase.connectionReady,
            )
            is LivePlaybackPhase.InitialCompleting -> PlaybackLoadingUiState(
                source = PlaybackLoadingSource.LIVE,
                stage = PlaybackLoadingStage.COMPLETING,
                progress = phase.progress,
                liveStage = LiveLoadingStage.LOADING,
                isLiveConnectionReady = true,
            )
            else -> if (current.source == PlaybackLoadingSource.LIVE) PlaybackLoadingUiState() else current
        }

    internal fun loadingState(): LivePlaybackUiState = machine.playback

    fun currentGeneration(): Int = sessionGeneration

    /**
     * A job captured for one load stays current only while no newer startLive has run and the same
     * device tid is shown.
     */
    fun isCurrentGeneration(generation: Long, tid: String): Boolean =
        generation == loadGeneration && tid == userDevice?.device?.tid

    /**
     * Stopping the timeout here means a load that completes can no longer be failed later by the
     * timer.
     */
    fun finishLoading() {
        timeoutJob?.cancel()
        timeoutJob = null
        slowLoadingJob?.cancel()
        slowLoadingJob = null
        uiState.update { it.copy(isLoading = false, isDefinitionVisible = true) }
    }

    /**
     * These setters only drop a job reference; nothing is cancelled.
     */
    fun clearCompletionJob() {
        completionJob = null
    }

    fun clearSlowLoadingJob() {
        slowLoadingJob = null
    }

    fun clearRetryTimer() {
        retryTimerJob = null
    }

    fun clearPendingError() {
        pendingError = null
    }

    /**
     * Cancels and forgets the four live load jobs; statusJob and snapshotPreviewJob are left
     * untouched.
     */
    private fun cancelLiveJobs() {
        listOf(slowLoadingJob, completionJob, retryTimerJob, timeoutJob).forEach { it?.cancel() }
        slowLoadingJob = null
        completionJob = null
        retryTimerJob = null
        timeoutJob = null
    }

    // ---------------------------------------------------------------- player events

    internal fun handleLiveStatus(status: Int, player: Int) {
        // Status updates that arrive while not in live mode, such as during playback, are ignored.
        if (uiState.value.playerMode != PlayerMode.LIVE) return
        when (status) {
            // Connecting moves the machine only before the first frame has ever played, so a later
            // reconnect does not bring back the preparing stage.
            LIVE_STATUS_CONNECTING -> if (!machine.playback.hasEverPlayed) {
                dispatchMachineEvent(LivePlaybackMachineEvent.Preparing)
            }
            LIVE_STATUS_PLAYING -> {
                // ConnectionReady is sent only the first time, while RenderStarted goes out on
                // every playing status with the player index.
                if (!machine.playback.hasEverPlayed) {
                    dispatchMachineEvent(LivePlaybackMachineEvent.ConnectionReady)
                }
                dispatchMachineEvent(LivePlaybackMachineEvent.RenderStarted(player))
                uiState.update { it.copy(isWarnVisible = false, isOfflineHelpVisible = false) }
                // A pending event playback begins only once live is playing, tied to the current
                // load.
                beginEventPlaybackIfPending(loadGeneration)
            }
            else -> Unit
        }
    }

    internal fun handleLiveBuffering(isBuffering: Boolean, player: Int) {
        if (uiState.value.playerMode != PlayerMode.LIVE) return
        dispatchMachineEvent(LivePlaybackMachineEvent.BufferingChanged(player, isBuffering))
    }

    internal fun handleLiveError(error: Int, player: Int) {
        val state = uiState.value
        if (state.playerMode != PlayerMode.LIVE) return
        // An offline camera that already shows its warning stays as it is until the user retries.
        if (LivePlaybackFailurePolicy.isRecoverableFailure(machine.playback.phase, state.isWarnVisible, error)) return
        UtilLog.logDebug(TAG, "live error=$error player=$player")
        onLiveFailure(error)
    }

    /**
     * Stops the loading and shows the error once the first second of the load has passed, so a
     * quick failure does not flash past the loading screen.
     */
    private fun onLiveFailure(error: Int?) {
        // Does nothing before a device is set.
        val tid = userDevice?.device?.tid ?: return
        val generation = loadGeneration
        cancelLiveJobs()
        pendingError = error
        dispatchMachineEvent(LivePlaybackMachineEvent.TerminalFailure)
        // The delay is measured from the load start and handed on with the tid, generation and
        // error.
        val remaining = LivePlaybackTiming.millisUntilNextSecond(loadStartedAt, SystemClock.uptimeMillis())
        retryTimerJob = viewModelScope.launch {
            showLiveConnectionRetry(remaining, this@Stream2ViewModel, tid, generation, error)
        }
    }

    fun showLiveError(error: Int?) {
        // Only 8000 counts as offline and shows the offline help. A null error, as a timeout
        // passes, gives the no-response text, and any other code gives the generic error.
        val offline = error == LIVE_ERROR_OFFLINE
        val message = appContext.getString(
            when {
                offline -> R.string.device_offline
                error == null -> R.string.live_loading_no_response
                else -> R.string.equipment_other_err
            }
        )
        uiState.update {
            it.copy(
                isWarnVisible = true,
                warnMessage = message,
                isOfflineHelpVisible = offline,
                retryTarget = StreamRetryTarget.CURRENT_MODE,
                isLoading = false,
                isDefinitionVisible = false,
            )
        }
    }

    internal fun handleUserData(data: String) {
        // User data that fails to parse is caught by runCatching and ignored.
        when (val event = runCatching { NPlayerEventParser.parse(data) }.getOrNull()) {
            is NPlayerUserDataEvent.HdSdGet -> applyDefinition(event.result)
            is NPlayerUserDataEvent.HdSdSet -> if (event.result == 0) applyDefinition(event.value)
            else -> Unit
        }
    }

    private fun applyDefinition(value: String) {
        // Any value other than "hd" or "sd" returns early and leaves the state unchanged.
        val definition = when (value) {
            "hd" -> DEFINITION_HD
            "sd" -> DEFINITION_SD
            else -> return
        }
        uiState.update { it.copy(definition = definition, isHdSdStateKnown = true) }
    }

    // SD 卡与云回放的播放器事件（Stream2ViewModelPlayback）。
    internal fun handlePlaybackStatus(status: Int, player: Int) = onPlaybackStatus(status)

    internal fun handlePlaybackError(error: Int, player: Int) = onPlaybackError()

    internal fun handlePlaybackFinished(time: Long, player: Int) = onPlaybackFinished()

    internal fun handlePlaybackTime(time: Long, player: Int) = onPlaybackTime(time)

    /**
     * The arriving status also clears that light's pending flag.
     */
    fun applyLightStatus(type: LightControlType, isOn: Boolean) {
        uiState.update {
            when (type) {
                LightControlType.WHITE -> it.copy(isTrinocularWhiteLightOn = isOn, isTrinocularWhiteLightPending = false)
                LightControlType.LASER -> it.copy(isTrinocularLaserLightOn = isOn, isTrinocularLaserLightPending = false)
            }
        }
    }

    // ---------------------------------------------------------------- live controls

    private fun onBackClick() {
        // In landscape, back leaves fullscreen; only in portrait does it close the screen.
        if (!uiState.value.isPortrait) {
            uiState.update { it.copy(isFullscreenControlsVisible = false) }
            effects.tryEmit(Stream2Effect.ExitFullscreen)
        } else {
            effects.tryEmit(Stream2Effect.Finish)
        }
    }

    private fun toggleMute() {
        // The new value comes from the current state, and the portrait and fullscreen mute flags
        // are set together to it.
        val muted = !uiState.value.isMuted
        repository.setMute(muted)
        uiState.update { it.copy(isMuted = muted, isFullscreenMuted = muted) }
    }

    /** HD/SD: the device is told first, then the player switches and the choice is kept per tid. */
    private fun toggleDefinition() {
        // Any value other than HD, including an unknown one, switches to HD.
        val next = if (uiState.value.definition == DEFINITION_HD) DEFINITION_SD else DEFINITION_HD
        // The player and uiState change only after toggleLiveDefinition returns.
        viewModelScope.launch {
            toggleLiveDefinition(next)
            repository.setDefinition(next)
            uiState.update { it.copy(definition = next, isHdSdStateKnown = true) }
        }
    }

    private fun requestOfflineHelp() {
        // Does nothing before initialize.
        val device = userDevice ?: return
        viewModelScope.launch {
            // The when covers every OfflineHelpState: only NeedDialog changes the state, while the
            // limit and network cases show a toast.
            when (val state = deviceCheckUseCase.checkOfflineHelp(device, uid)) {
                is StreamDeviceCheckUseCase.OfflineHelpState.NeedDialog -> uiState.update {
                    it.copy(isOfflineHelpDialogVisible = true, offlineHelpLowPower = state.lowPower)
                }
                StreamDeviceCheckUseCase.OfflineHelpState.RequestLimit ->
                    effects.emit(Stream2Effect.ShowToastResL(R.string.http_code_429))
                StreamDeviceCheckUseCase.OfflineHelpState.NetworkError ->
                    effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
            }
        }
    }

    private companion object {
        private const val TAG = "Stream2ViewModel"
        /**
         * Player status and error codes as matched in handleLiveStatus and showLiveError;
         * DEFINITION_HD and DEFINITION_SD are the values kept in uiState.definition.
         */
        private const val LIVE_STATUS_CONNECTING = 2
        private const val LIVE_STATUS_PLAYING = 3
        private const val LIVE_ERROR_OFFLINE = 8000
        private const val DEFINITION_HD = 2
        private const val DEFINITION_SD = 0
    }
}

/** A live load is under way: first load, its completion, or a reload. */
internal val LivePlaybackPhase.isLoading: Boolean
    get() = this is LivePlaybackPhase.InitialLoading ||
        this is LivePlaybackPhase.InitialCompleting ||
        this is LivePlaybackPhase.Reloading

/**
 * Only the Playing phase counts as ready.
 */
internal val LivePlaybackPhase.isReady: Boolean
    get() = this is LivePlaybackPhase.Playing
