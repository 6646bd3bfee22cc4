/*
 * Drives the device details screen for one camera: it holds the selected UserDevice, reads and
 * writes its device properties (timezone, SD card format, OTA trigger), and turns pushed property
 * data into UI events. initialize must run first; it creates the NConnection whose status
 * listener, once the session is ready, either reports wake readiness or starts the upgrade,
 * depending on the purpose passed to startOta. Pushed data flows through modelListener into
 * handlePropertyData, which sends OTA codes into a per-version progress state machine and SD
 * fields into SD events. The progress, timeout and polling coroutines share the mutable OTA fields
 * that resetOtaState clears, and outcomes are emitted on several shared flows that keep no replay.
 */
package libm.cameraapp.main.device.vm

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.Utils
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import libm.cameraapp.main.device.state.DevicePropertyReadEvent
import libm.cameraapp.main.device.state.DeviceSdCardEvent
import libm.cameraapp.main.device.state.DeviceTimezoneEvent
import libm.cameraapp.main.device.state.DeviceWakeConnectionUiEvent
import libm.cameraapp.main.device.state.OtaProgressPollResult
import libm.cameraapp.main.device.state.OtaUpgradeState
import libm.cameraapp.main.stream.util.awaitHttpBody
import libp.camera.com.BaseViewModel
import libp.camera.http.UtilHttp
import libp.camera.data.data.UserDevice
import libp.camera.player.IotPropertyWriteException
import libp.camera.player.NConnection
import libp.camera.player.NIot
import libp.camera.player.NIotPropertyWriter
import libp.camera.player.ReadPropertyResult
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnLiveStatusListener
import libp.camera.player.listener.OnModelListener
import libp.camera.res.R
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilGson
import libp.camera.tool.UtilLog

/** 设备详情页状态管理，包括SD卡、OTA状态等联动 */
class DeviceInfoViewModel : BaseViewModel() {
    /**
     * WAKE_MAX_RETRY limits how many times onError replays the connection before giving up.
     * OTA_TIMEOUT_MS is 300000 ms (5 minutes) of silence allowed after the latest rising OTA
     * stage.
     */
    companion object{
        private const val WAKE_MAX_RETRY = 3

        private const val OTA_TIMEOUT_MS: Long = 5 * 60 * 1000L
    }
    /**
     * Known values of the 1.0 otaUpgrade code. handleV1Progress treats 1..30 as progress stages,
     * caps 31..99 to 30 and takes 100 as the end; negative codes are failures handled elsewhere.
     */
    private enum class OtaV1State(val code: Int) {
        Idle(0),
        ProgressLimit(30),
        Finished(100);

        companion object {
            /**
             * Returns null for any code that is not exactly one of the entries, e.g. 15.
             */
            fun fromCode(code: Int): OtaV1State? = entries.find { it.code == code }
        }
    }

    /**
     * Known values of the 2.0 hostState code; handleV2Progress logs and ignores any other
     * non-negative code.
     */
    private enum class OtaV2HostState(val code: Int) {
        Idle(0),
        PrepareDownload(10),
        DownloadCompleteUpgrading(30),
        InstallRebootPending(45),
        Finished(100);

        companion object {
            fun fromCode(code: Int): OtaV2HostState? = entries.find { it.code == code }
        }
    }

    var userDevice: UserDevice? = null
        private set
    /**
     * Set by startOta and read by the live status listener: 1 reports wake readiness, 2 starts the
     * upgrade, and -1 means no request is pending.
     */
    private var purpose  = -1


    /**
     * One-shot gate for tryStartFetch; only startOta(2) clears it.
     */
    private var fetchStarted = false

    /**
     * Created in initialize and released by disconnect; calls through it are skipped while it is
     * null.
     */
    internal var connection: NConnection? = null

    //-------------设备唤醒重连设备-----------
    private var connected = false
    /**
     * Pending replay of connection.play scheduled by onError; cancelled when the session becomes
     * ready or a new attempt starts.
     */
    private var wakeJob: Job? = null
    /**
     * Counts error-driven replays for the current attempt; startOta and disconnect reset it.
     */
    private var wakeRetryCount = 0
    /**
     * Without replay, events emitted before a collector subscribes are lost; once 8 are buffered,
     * the oldest is dropped instead of suspending the emitter.
     */
    private val wakeEvents = MutableSharedFlow<DeviceWakeConnectionUiEvent>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    //-------------设备升级-----------
    private var otaActive = false
    /**
     * Pending 5-minute timeout armed by restartOtaTimeout.
     */
    private var otaTimeoutJob: kotlinx.coroutines.Job? = null
    /**
     * Coroutine that moves progress step by step; each of the two launchers cancels the previous
     * one first, so at most one runs.
     */
    private var progressJob: kotlinx.coroutines.Job? = null
    /**
     * Becomes true when the first in-upgrade code is seen, from a push or from the poll; until
     * then pushes are only checked for a start or a failure.
     */
    private var progressReceived = false
    /**
     * Highest stage code seen in this run. Each rise restarts the timeout, and for 1.0 only a rise
     * moves the progress target.
     */
    private var maxHostState = 0
    /**
     * Set once a 1.0 code in 1..99 arrives, so that a later 100 counts as completion rather than a
     * stale finished value.
     */
    private var v1ProgressSeen = false
    /**
     * hostSawStage30 and hostSawStage45 record that the 2.0 host passed stage 30 or 45; only after
     * that is a 0 or 100 accepted as completion.
     */
    private var hostSawStage30 = false
    private var hostSawStage45 = false
    /**
     * Displayed percent, 0..100, never lowered within a run; step animations stop at 90 and only
     * the finish animation goes beyond.
     */
    private var progress = 0
    /**
     * Target of the latest slow animation, used to keep an equal or higher slow animation running
     * instead of restarting it.
     */
    private var slowTargetProgress = 0
    /**
     * Makes handleOtaFailure report only once per run.
     */
    private var failureReported = false

    private var pollJob: kotlinx.coroutines.Job? = null
    /**
     * Read by the poll loop before each attempt; setting it ends the loop at the next check even
     * if the job cancel has not taken effect yet.
     */
    @Volatile private var pollStopped = false
    /**
     * Budget of retries in publishFirmwareUpdateMessage for server code -4018; startOta(2) resets
     * it to 5.
     */
    private var retriesLeft = 5
    /**
     * Version given to promptNewVersion and passed along with UpgradeFinish; stays null if no
     * prompt was made.
     */
    private var newVersion: String? = null


    //-------------SD卡状态-----------
    private var sdCardFormatting = false
    /**
     * -1 until initialize stores the caller's uid, which is also passed to NConnection.
     */
    private var uid = -1L
    /**
     * Internal, so other code in the module can emit read events; holds up to 16 unconsumed events
     * and drops the oldest beyond that.
     */
    internal val stateEvents = MutableSharedFlow<DevicePropertyReadEvent>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val stateFlow: SharedFlow<DevicePropertyReadEvent> = stateEvents.asSharedFlow()
    val wakeFlow: SharedFlow<DeviceWakeConnectionUiEvent> = wakeEvents.asSharedFlow()

    /**
     * Its suspending writes throw IotPropertyWriteException carrying a code on failure, which the
     * callers below turn into events.
     */
    internal val propertyWriter = NIotPropertyWriter()
    /**
     * Null payloads are ignored; this same instance must be passed to removeModelListener in
     * onCleared for the registration to be undone.
     */
    private val modelListener = OnModelListener { data ->
        data?.let { handlePropertyData(it) }
    }

    private val sdCardEvents = MutableSharedFlow<DeviceSdCardEvent>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val sdCardFlow: SharedFlow<DeviceSdCardEvent> = sdCardEvents.asSharedFlow()

    private val timezoneEvents = MutableSharedFlow<DeviceTimezoneEvent>(
        replay = 0,
        extraBufferCapacity = 8,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val timezoneFlow: SharedFlow<DeviceTimezoneEvent> = timezoneEvents.asSharedFlow()
    private val upgradeStateEvents = MutableSharedFlow<OtaUpgradeState>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val upgradeStateFlow: SharedFlow<OtaUpgradeState> = upgradeStateEvents.asSharedFlow()

    /**
     * Returns the same flow as stateFlow.
     */
    val stateFlowPublic: SharedFlow<DevicePropertyReadEvent> get() = stateFlow

    /**
     * Set only by finishUpgrade and never cleared, including by reset, so it stays true for the
     * rest of this ViewModel's life.
     */
    private var upgradeFinished = false

    /**
     * 是否已完成升级（UpgradeFinish）。
     */
    fun isUpgradeFinished(): Boolean{
        return upgradeFinished
    }

    /**
     * Stops the timeout and the progress animation, unregisters the property listener, then
     * disconnect also stops polling and releases the connection.
     */
    override fun onCleared() {
        cancelOtaTimeout()
        cancelProgressJob()
        NIot.removeModelListener(modelListener)
        disconnect()
        super.onCleared()
    }


    /**
     * Must run before the other calls; without a device, writes report failure and most other
     * calls return early. It starts two property reads, builds the NConnection that reports to
     * liveStatusListener, and registers modelListener for the device's tVersion. A null device
     * stores only null and the uid.
     */
    fun initialize(appContext: Context, userDevice: UserDevice?, uid: Long) {
        this.userDevice = userDevice
        this.uid = uid
        userDevice?.let {
            initProperty(it)
            viewModelScope.launch { readProperties(it) }
            this.connection = NConnection(
                appContext.applicationContext,
                it.device.tid,
                it.device.productId,
                it.device.tVersion,
                it.device.nid,
                uid,
                liveStatusListener
            )
            NIot.addModelListener2(modelListener, it.device.tVersion)
        }
    }


    /**
     * 读取设备物模型属性。
     */
    fun initProperty(device: UserDevice){
        // Launched in viewModelScope, so the read is cancelled together with the ViewModel.
        viewModelScope.launch {
            UtilLog.logDebug("DeviceInfoViewModel", "initProperty start tid=${device.device.tid} tVersion=${device.device.tVersion}")
            when(val result = NIot.awaitReadProperty(device.device.tid,"",device.device.tVersion)){
                is ReadPropertyResult.Success -> {
                    val data = result.data
                    UtilLog.logDebug(
                        "DeviceInfoViewModel",
                        "initProperty readProperty success timeZone=${data.timezone} otaUpgrade=${data.otaUpgrade} hostState=${data.hostState} otaVersion=${data.otaVersion} lastOtaResult=${data.lastOtaResult}"
                    )
                    val funcList = data.funcList
                    // Example: funcList 0x80000000 has bit 31 set, so the coroutine ends here and
                    // the device keeps its previous timezone.
                    if(funcList != null && (funcList and (1L shl 31)) != 0L){
                        UtilLog.logDebug("DeviceInfoViewModel", "initProperty skipped by funcList bit31 tid=${device.device.tid}")
                        return@launch
                    }
                    // Writes into the shared UserDevice object, so other holders of it see the new
                    // timezone.
                    device.device.timezone = data.timezone
                }
                is ReadPropertyResult.Failure -> {
                    UtilLog.logError("DeviceInfoViewModel", "initProperty readProperty failed errorCode=${result.code} msg=${result.msg}")
                }
            }
        }
    }

    /**
     * 更新设备时区。
     */
    fun updateTimezone(timezone: String) {
        val device = userDevice
        // Reports the missing device on the flow instead of throwing, so the UI still gets a
        // result.
        if (device == null) {
            UtilLog.logError("DeviceInfoViewModel", "updateTimezone failed userDevice is null")
            emitTimezoneEvent(DeviceTimezoneEvent.Failure("userDevice is null"))
            return
        }
        viewModelScope.launch {
            try {
                propertyWriter.writeTimezone(
                    tid = device.device.tid,
                    timezone = timezone,
                    tVersion = device.device.tVersion
                )
                UtilLog.logDebug("DeviceInfoViewModel", "updateTimezone success timezone=$timezone")
                emitTimezoneEvent(DeviceTimezoneEvent.Success(timezone))
            } catch (e: IotPropertyWriteException) {
                UtilLog.logError("DeviceInfoViewModel", "updateTimezone error code=${e.code} msg=${e.message}")
                emitTimezoneEvent(DeviceTimezoneEvent.Failure(e.message.orEmpty()))
            }
        }
    }

    /**
     * sdCardFormatting becomes true only after the write succeeds; handleSdCardData later turns
     * that flag into a one-time success toast. A missing device or a failed write clears the flag
     * and reports FormatFailed.
     */
    fun formatSdCard() {
        val device = userDevice
        if (device == null) {
            UtilLog.logError("DeviceInfoViewModel", "formatSdCard failed userDevice is null")
            sdCardFormatting = false
            emitSdCardEvent(DeviceSdCardEvent.FormatFailed("userDevice is null"))
            return
        }
        viewModelScope.launch {
            try {
                propertyWriter.writeFormatSdCard(device.device.tid, device.device.tVersion)
                UtilLog.logDebug("DeviceInfoViewModel", "formatSdCard success")
                sdCardFormatting = true
                emitSdCardEvent(DeviceSdCardEvent.FormatStarted)
            } catch (e: IotPropertyWriteException) {
                UtilLog.logError("DeviceInfoViewModel", "formatSdCard error code=${e.code} msg=${e.message}")
                sdCardFormatting = false
                emitSdCardEvent(DeviceSdCardEvent.FormatFailed(e.message.orEmpty()))
            }
        }
    }


    /**
     * OTA 升级版本提示
     */
    fun checkFirmware(propertyData: PropertyData, isChinese: Boolean) {
        // Only host devices with a non-empty software version are checked; a tVersion other than 1
        // or 2 does nothing.
        val device = userDevice ?: return
        if (!device.isHost()) {
            return
        }
        val swVersion = propertyData.swVer
        if (swVersion.isNullOrEmpty()) {
            return
        }
        when (device.device.tVersion) {
            1 -> checkV1Firmware(device, propertyData, isChinese)
            2 -> checkV2Firmware(device, propertyData)
        }
    }

    /**
     * Launches the suspending overload with the same arguments in viewModelScope.
     */
    private fun checkV1Firmware(device: UserDevice, propertyData: PropertyData, isChinese: Boolean) {
        viewModelScope.launch {
            checkV1Firmware(propertyData, device, isChinese)
        }
    }

    private fun checkV2Firmware(device: UserDevice, propertyData: PropertyData) {
        // Skips the check while hostState is 10, 45 or 100, the PrepareDownload,
        // InstallRebootPending and Finished codes of OtaV2HostState.
        if (propertyData.hostState == 10 || propertyData.hostState == 45 || propertyData.hostState == 100) return
        viewModelScope.launch {
            checkV2Firmware(device)
        }
    }

    /**
     * Connection status callback: on ready it ends retries and acts on purpose; on errors before
     * ready it replays the connection up to WAKE_MAX_RETRY times, then reports failure on the flow
     * matching purpose.
     */
    private val liveStatusListener = object : OnLiveStatusListener {
        override fun onStatus(status: Int, player: Int) {
            UtilLog.logDebug("DeviceInfoViewModel", "设备唤醒连接状态 onStatus status=$status")
            // 3: 连接就绪
            if (status == 3) {
                //连接成功后
                connected = true
                // The session is ready, so any replay scheduled by onError must not run.
                wakeJob?.cancel()
                wakeJob = null
                when(purpose){
                    // 1: 唤醒设备
                    1 -> {
                        emitWakeConnectionEvent(DeviceWakeConnectionUiEvent.WakeReady(purpose))
                    }
                    // 2: 设备升级
                    2 -> {
                        // Guards against a repeated ready status starting the upgrade twice;
                        // startOta clears it for the next attempt.
                        if(!wakeInProgress){
                            wakeInProgress = true
                            viewModelScope.launch {
                                val device = userDevice ?: return@launch
                                // 1.0 devices get the upgrade property written directly; others
                                // have the server publish the firmware message. Both paths start
                                // the progress poll on success.
                                if (device.device.tVersion == 1) {
                                    writeV1OtaUpgrade()
                                } else {
                                    publishFirmwareUpdateMessage(device.device.nid)
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onViewerNumber(number: Int, player: Int) {}

        override fun onData(data: String) {}

        override fun onError(error: Int, player: Int) {
            UtilLog.logDebug("DeviceInfoViewModel", "设备唤醒连接状态 onError code=$error")
            // Once ready, later errors neither trigger retries nor failure events.
            if (connected) {
                UtilLog.logDebug("DeviceInfoViewModel", "nConnection onError ignored: session already STATE_READY")
                return
            }
            // Example: with WAKE_MAX_RETRY 3, the first three errors each replay play() on the
            // main thread and the fourth reports failure.
            if(wakeRetryCount < WAKE_MAX_RETRY){
                wakeRetryCount++
                wakeJob?.cancel()
                wakeJob = viewModelScope.launch(Dispatchers.Main){
                    connection?.play()
                }
            } else {
                when(purpose){
                    2 -> {
                        emitUpgradeState(OtaUpgradeState.WakeFailed)
                    }
                    else -> {
                        emitWakeConnectionEvent(
                            DeviceWakeConnectionUiEvent.WakeRetriesExhausted(purpose)
                        )
                    }
                }
            }
        }
    }

    /**
     * Starts a wake attempt. For purpose 2 it clears the fetch gate, the retry budget and the
     * progress fields and shows FetchingUpdate before connecting. Wake bookkeeping is reset every
     * time so readiness or retry counts from an earlier attempt do not carry over; the listener
     * continues once the connection reports ready.
     */
    fun startOta(purpose: Int) {
        wakeInProgress = false
        if(purpose == 2) {
            resetFetchStarted()
            retriesLeft = 5
            otaActive = true
            resetOtaState()
            emitUpgradeState(OtaUpgradeState.FetchingUpdate)
        }
        this.purpose = purpose
        wakeJob?.cancel()
        wakeJob = null
        connected = false
        wakeRetryCount = 0

        // Without a connection, before initialize or after disconnect, nothing happens and no
        // event follows.
        connection?.play()
    }

    fun stopConnection() {
        connection?.stop()
    }

    /**
     * Cancels an older poll so only one loop runs; pollStopped must be cleared or the new loop
     * would exit at its first check.
     */
    private fun startOtaProgressPoll() {
        pollJob?.cancel()
        pollStopped = false
        emitUpgradeState(OtaUpgradeState.FetchingUpdate)
        pollJob = viewModelScope.launch {
            pollUntilOtaProgressStarts()
        }
    }

    /**
     * Also called from beginOtaProgress and handleOtaFailure, so polling ends as soon as progress
     * or a failure is known.
     */
    fun stopOtaProgressPoll() {
        pollStopped = true
        pollJob?.cancel()
        pollJob = null
    }

    /**
     * Returns true only for the first call after construction or after startOta(2); later calls
     * return false.
     */
    fun tryStartFetch(): Boolean {
        if (fetchStarted) return false
        fetchStarted = true
        return true
    }

    /**
     * Ends the current OTA run without emitting anything; the connection stays open.
     */
    fun reset() {
        stopOtaProgressPoll()
        cancelOtaTimeout()
        cancelProgressJob()
        otaActive = false
        resetOtaState()
    }

    /**
     * Unlike reset, it also drops wake state and releases the connection, so initialize is needed
     * before startOta can connect again.
     */
    fun disconnect(){
        reset()
        wakeJob?.cancel()
        wakeJob = null
        connected = false
        wakeRetryCount = 0
        purpose = -1

        connection?.stop()
        connection?.release()
        connection = null
    }

    private fun resetFetchStarted() {
        fetchStarted = false
    }

    /**
     * Keeps progress monotonic and within 0..100. Example: with progress 40 and p 35, next is 40;
     * without force it returns silently, with force Upgrading(40) is emitted again.
     */
    private fun setProgress(p: Int, force: Boolean = false) {
        val clamped = p.coerceIn(0, 100)
        val next = if (clamped < progress) progress else clamped
        if (!force && next <= progress) return
        progress = next
        emitUpgradeState(OtaUpgradeState.Upgrading(progress))
    }

    /**
     * 1.0 设备与2.0设备Ota升级，启动后5分钟不推送最新状态，结束Ota状态流程
     */
    private fun restartOtaTimeout() {
        // Arms only while an upgrade is requested or progress has been seen, so pushes outside an
        // upgrade never start it. Each call replaces the pending timer, so the 5 minutes count
        // from the latest rising stage.
        if (!otaActive && !progressReceived) return
        otaTimeoutJob?.cancel()
        otaTimeoutJob = viewModelScope.launch {
            kotlinx.coroutines.delay(OTA_TIMEOUT_MS)
            // The flags are checked again after the delay, so a run ended in the meantime reports
            // nothing.
            if (otaActive || progressReceived) {
                UtilLog.logDebug("DeviceInfoViewModel", "OTA升级 timeout")
                val message = Utils.getApp().getString(R.string.ver_up_timeout)
                emitUpgradeState(OtaUpgradeState.UpgradeFailed(message))
            }
        }
    }

    private fun cancelOtaTimeout() {
        otaTimeoutJob?.cancel()
        otaTimeoutJob = null
    }

    /**
     * Clears per-run tracking only; otaActive, timers, polling and upgradeFinished are handled by
     * the callers.
     */
    private fun resetOtaState() {
        progressReceived = false
        maxHostState = 0
        v1ProgressSeen = false
        hostSawStage30 = false
        hostSawStage45 = false
        progress = 0
        slowTargetProgress = 0
        failureReported = false
    }

    /**
     * The first in-upgrade code switches from polling to push handling. -1000 marks a missing
     * lastOtaResult, as in handlePropertyData.
     */
    private fun beginOtaProgress(code: Int, tVersion: Int, lastOtaResult: Int = -1000) {
        if (!progressReceived) {
            progressReceived = true
            stopOtaProgressPoll()
        }
        handleOtaProgress(code, tVersion, lastOtaResult)
    }

    /**
     * Ignores data for other devices. A payload with OTA fields is handled only as OTA and
     * returns, so SD fields in the same payload are not processed.
     */
    private fun handlePropertyData(propertyData: PropertyData) {
        val current = userDevice ?: return
        if (propertyData.tid != current.device.tid) {
            //设备不匹配
            return
        }
        val tVersion = current.device.tVersion
        val hasOtaData =
            (tVersion == 1 && (propertyData.otaVersion != null || propertyData.otaUpgrade != null ))
                ||
                    (tVersion == 2 && propertyData.hostState != null)
        if (hasOtaData) {
            // OTA物模型信息更新，判断升级是否开始还是结束
            val code =
                if (tVersion == 1) (propertyData.otaUpgrade ?: 0) else (propertyData.hostState ?: 0)
            logOtaState("设备物模型变更监听", tVersion, code)
            UtilLog.logDebug("DeviceInfoViewModel", "设备物模型变更监听 propertyData=$propertyData")

            // -1000 stands in for an absent lastOtaResult; finishUpgrade treats it like 0.
            val lastOtaResult = propertyData.lastOtaResult ?: -1000

            // Order matters: failures count while an upgrade is requested, even before progress;
            // otherwise an in-upgrade code starts tracking; once tracking, all codes are
            // forwarded. Example: a 1.0 push of 10 while progressReceived is false begins progress
            // and stops the poll.
            if (otaActive && isFailureCode(code)) {
                handleOtaProgress(code, tVersion, lastOtaResult)
            } else if (!progressReceived && isInUpgrade(code, tVersion)) {
                beginOtaProgress(code, tVersion, lastOtaResult)
            } else if (progressReceived) {
                handleOtaProgress(code, tVersion, lastOtaResult)
            }
            return
        }
        // SD data is handled only when state, total and remaining are all present.
        val hasSdCardData =
            propertyData.sdState != null && propertyData.sdTotal != null && propertyData.sdRemain != null
        if (hasSdCardData) {
            handleSdCardData(propertyData)
        }
    }

    /**
     * Hides the SD section when funcList says so; otherwise updates sdCardFormatting from sdState
     * and emits the data with a toast flag.
     */
    private fun handleSdCardData(propertyData: PropertyData) {
        val funcList = propertyData.funcList
        if (funcList != null) {
            // funcList 第27位置位时隐藏SD卡
            val sdCardHidden = (funcList and 0x8000000L) != 0L
            UtilLog.logDebug(
                "DeviceInfoViewModel",
                "物模型 SD卡状态=$sdCardHidden"
            )
            if (sdCardHidden) {
                emitSdCardEvent(DeviceSdCardEvent.HideSdCard)
                return
            }
        }
        // The toast flag is true only when state 1 or 5 arrives while the flag was set by a
        // successful format write or an earlier state 4; the flag is then cleared so the toast
        // shows once. Any other state leaves the flag unchanged.
        var isFormatting = false
        when (propertyData.sdState) {
            1L, 5L -> {
                if (sdCardFormatting) {
                    sdCardFormatting = false
                    isFormatting = true
                } else {
                    isFormatting = false
                }
            }

            4L -> {
                sdCardFormatting = true
                isFormatting = false
            }

            3L, 6L -> {
                sdCardFormatting = false
                isFormatting = false
            }
        }
        emitSdCardEvent(
            DeviceSdCardEvent.UpdateSdCard(
                propertyData = propertyData,
                showFormatSuccessToast = isFormatting
            )
        )
    }

    /**
     * Negative codes go to failure handling for either version; others are routed by tVersion, and
     * other versions are ignored.
     */
    private fun handleOtaProgress(code: Int, tVersion: Int, lastOtaResult: Int) {
        logOtaState("handleOtaProgress", tVersion, code)
        if (isFailureCode(code)) {
            handleOtaFailure(code)
            return
        }

        if (tVersion == 1) {
            handleV1Progress(code, lastOtaResult)
        } else if (tVersion == 2) {
            handleV2Progress(code, lastOtaResult)
        }
    }

    /**
     * Only a rise in the code moves progress. The target is code × 3, capped at 90: code 10 gives
     * 30, animated at 2 s per percent; code 30 gives 90, animated at 50 ms per percent.
     */
    private fun applyV1Progress(code: Int) {
        if (code <= maxHostState) return
        maxHostState = code
        restartOtaTimeout()
        val target = (maxHostState * 3).coerceAtMost(90)
        if (maxHostState < OtaV1State.ProgressLimit.code) {
            animateSlowProgressTo(target)
        } else {
            animateProgressTo(target)
        }
    }

    private fun handleV1Progress(code: Int, lastOtaResult: Int) {
        // Codes 31..99 count as 30, so they fast-forward to 90.
        if (code in 1..OtaV1State.ProgressLimit.code) {
            v1ProgressSeen = true
            applyV1Progress(code)
        } else if (code < OtaV1State.Finished.code && code > OtaV1State.ProgressLimit.code) {
            v1ProgressSeen = true
            applyV1Progress(OtaV1State.ProgressLimit.code) // Cap at 30 for any intermediate value
        } else if (code == OtaV1State.Finished.code) {
            // A 100 without any earlier progress code in this run is treated as left over and
            // ignored.
            if (v1ProgressSeen) {
                UtilLog.logDebug("DeviceInfoViewModel", "1.0 OTA完成 state=${describeOtaState(1, code)}")
                startUpgradeFinishAnimation(lastOtaResult)
            } else {
                UtilLog.logDebug(
                    "DeviceInfoViewModel",
                    "忽略1.0 OTA旧完成态 code=$code state=${describeOtaState(1, code)}"
                )
            }
        }
    }

    /**
     * 10 heads slowly to 29, while 30 and 45 head slowly to 90, each rise restarting the timeout;
     * 0 and 100 complete the run only after 30 or 45 was seen.
     */
    private fun handleV2Progress(code: Int, lastOtaResult: Int) {
        when (OtaV2HostState.fromCode(code)) {
            OtaV2HostState.PrepareDownload -> {
                updateMaxHostState(code)
                animateSlowProgressTo(29)
            }
            OtaV2HostState.DownloadCompleteUpgrading -> {
                updateMaxHostState(code)
                if (!hostSawStage30) {
                    hostSawStage30 = true
                }
                animateSlowProgressTo(90)
            }
            OtaV2HostState.InstallRebootPending -> {
                updateMaxHostState(code)
                hostSawStage45 = true
                animateSlowProgressTo(90)
            }
            OtaV2HostState.Idle, OtaV2HostState.Finished -> {
                if (isOtaFinishedState(code)) {
                    if (!hostSawStage45 && hostSawStage30) {
                        UtilLog.logDebug(
                            "DeviceInfoViewModel",
                            "2.0 OTA完成态未经过45 code=$code state=${describeOtaState(2, code)}"
                        )
                    }
                    UtilLog.logDebug(
                        "DeviceInfoViewModel",
                        "2.0 OTA完成 code=$code state=${describeOtaState(2, code)}"
                    )
                    // Below 90, progress first runs fast to 90 and the finish animation starts
                    // from the completion callback; otherwise it starts at once.
                    if (progress < 90) {
                        animateProgressTo(target = 90) {
                            startUpgradeFinishAnimation(lastOtaResult)
                        }
                    } else {
                        startUpgradeFinishAnimation(lastOtaResult)
                    }
                } else {
                    UtilLog.logDebug(
                        "DeviceInfoViewModel",
                        "忽略2.0 OTA完成态 code=$code state=${describeOtaState(2, code)} has30=$hostSawStage30 has45=$hostSawStage45"
                    )
                }
            }
            null -> {
                UtilLog.logDebug(
                    "DeviceInfoViewModel",
                    "忽略未知2.0 OTA状态 code=$code state=${describeOtaState(2, code)}"
                )
            }
        }
    }

    /**
     * Records a higher stage and restarts the timeout; a repeated or lower stage changes nothing.
     */
    private fun updateMaxHostState(code: Int) {
        if (code > maxHostState) {
            maxHostState = code
            restartOtaTimeout()
        }
    }

    /**
     * Any negative code is a failure, for both versions.
     */
    private fun isFailureCode(code: Int): Boolean = code < 0

    /**
     * Both 0 and 100 count as finished, but only after progress began and stage 30 or 45 was seen;
     * a 0 before an upgrade is just idle.
     */
    private fun isOtaFinishedState(code: Int): Boolean {
        val state = OtaV2HostState.fromCode(code)
        return when (state) {
            OtaV2HostState.Finished, OtaV2HostState.Idle -> progressReceived && (hostSawStage30 || hostSawStage45)
            else -> false
        }
    }

    /**
     * 1.0 starts on 1..30, or on 100 once progress was seen; 31..99 do not count as a start here.
     * 2.0 starts on 10, 30 or 45, or on 0 or 100 after stage 30 or 45. Other versions never start.
     */
    private fun isInUpgrade(code: Int, tVersion: Int): Boolean {
        return if (tVersion == 1) {
            (code in 1 until OtaV1State.ProgressLimit.code) || code == OtaV1State.ProgressLimit.code || (code == OtaV1State.Finished.code && v1ProgressSeen)
        } else if (tVersion == 2) {
            val state = OtaV2HostState.fromCode(code) ?: return false
            when (state) {
                OtaV2HostState.PrepareDownload, OtaV2HostState.DownloadCompleteUpgrading, OtaV2HostState.InstallRebootPending -> true
                OtaV2HostState.Finished, OtaV2HostState.Idle -> hostSawStage30 || hostSawStage45
            }
        } else {
            false
        }
    }

    private fun logOtaState(prefix: String, tVersion: Int, code: Int) {
        UtilLog.logDebug(
            "DeviceInfoViewModel",
            "$prefix OTA state tVersion=$tVersion code=$code state=${describeOtaState(tVersion, code)}"
        )
    }

    /**
     * Log-only label; for 1.0, 5 gives "Progress(5)", 50 gives "ProgressOverflow(50)" and 30 gives
     * "ProgressLimit".
     */
    private fun describeOtaState(tVersion: Int, code: Int): String {
        return when (tVersion) {
            1 -> {
                OtaV1State.fromCode(code)?.name
                    ?: if (code in 1 until OtaV1State.ProgressLimit.code) {
                        "Progress($code)"
                    } else if (code < OtaV1State.Finished.code && code > OtaV1State.ProgressLimit.code) {
                        "ProgressOverflow($code)"
                    } else {
                        "Unknown($code)"
                    }
            }

            2 -> {
                OtaV2HostState.fromCode(code)?.name ?: "Unknown($code)"
            }

            else -> "Unknown($code)"
        }
    }

    /**
     * Fast animation: 50 ms per percent.
     */
    private fun animateProgressTo(target: Int, onComplete: (() -> Unit)? = null) {
        startProgressTo(target, 50L, true, onComplete)
    }

    /**
     * Slow animation: 2000 ms per percent, e.g. 0 to 29 takes about 58 s unless a new stage
     * replaces it.
     */
    private fun animateSlowProgressTo(target: Int) {
        startProgressTo(target, 2000L, true)
    }

    private fun startProgressTo(
        target: Int,
        stepDelay: Long,
        isSlow: Boolean,
        onComplete: (() -> Unit)? = null
    ) {
        // Step animations never pass 90. If progress is already at or past the target, onComplete
        // runs synchronously and no job starts.
        val clampedTarget = target.coerceIn(0, 90)
        if (clampedTarget <= progress) {
            onComplete?.invoke()
            return
        }

        // A slow animation already running toward an equal or higher target keeps going, so
        // repeated pushes of the same stage don't restart its timing.
        if (isSlow && stepDelay == 2000L) {
            if (clampedTarget <= slowTargetProgress && progressJob?.isActive == true) {
                return
            }
        }
        if (isSlow) {
            slowTargetProgress = clampedTarget
        }

        cancelProgressJob()

        // Emits the current percent again so the UI shows Upgrading before the first step.
        setProgress(progress, force = true)
        progressJob = viewModelScope.launch {
            // Adds one percent per stepDelay; onComplete runs inside this job after the target is
            // reached.
            while (progress < clampedTarget) {
                kotlinx.coroutines.delay(stepDelay)
                setProgress(progress + 1)
            }
            onComplete?.invoke()
        }
    }

    /**
     * Counts from the current value to 100 at 50 ms per percent, then calls finishUpgrade.
     * Example: from 90, ten steps take about 500 ms.
     */
    private fun startUpgradeFinishAnimation(lastOtaResult: Int) {
        cancelOtaTimeout()
        cancelProgressJob()

        if (progress >= 100) {
            finishUpgrade(lastOtaResult)
            return
        }

        progressJob = viewModelScope.launch {
            var i = progress.coerceAtLeast(0)
            while (i < 100) {
                kotlinx.coroutines.delay(50)
                i++
                setProgress(i)
            }
            finishUpgrade(lastOtaResult)
        }
    }

    private fun cancelProgressJob() {
        progressJob?.cancel()
        progressJob = null
    }

    private fun finishUpgrade(lastOtaResult: Int) {
        cancelOtaTimeout()
        cancelProgressJob()
        // 0 or an absent result gives the completion text; any other value gives the generic
        // ver_up_code_2 text.
        val message = if (lastOtaResult == -1000 || lastOtaResult == 0) {
            Utils.getApp().getString(R.string.ver_up_complete)
        } else {
            Utils.getApp().getString(R.string.ver_up_code_2)
        }
        upgradeFinished = true
        emitUpgradeState(OtaUpgradeState.UpgradeFinish(message, newVersion))
    }

    internal fun promptNewVersion(version: String) {
        newVersion = version
        emitUpgradeState(OtaUpgradeState.PromptNewVersion(version))
    }

    /**
     * Asks the server to push the firmware, sending an encrypted nid payload. Code 0 starts
     * polling, -401 fails at once, -4018 is retried while retriesLeft lasts, and other codes fail
     * with their mapped message. Waits grow per retry: left 5 waits 2 s, left 4 waits 4 s, up to
     * 10 s at left 1, so at most six requests are made.
     */
    internal suspend fun publishFirmwareUpdateMessage(nid: Long) {
        while (true) {
            val params = UtilHttp.getInstance().buildDataMap(UtilAes.encrypt(UtilGson.toJson(mapOf("nid" to nid.toString()))))
            val body = awaitHttpBody(UtilHttp.getInstance().api.publishFirmwareUpdateMessage(params as Map<String, String>), 1)
            if (body.code == -401) {
                emitUpgradeState(OtaUpgradeState.UpgradeFailed())
                return
            }
            UtilLog.logDebug("DeviceInfoViewModel", "publishFirmwareUpdateMessage code=${body.code} msg=${body.msg}")
            if (body.code == 0) {
                startOtaProgressPoll()
                return
            }
            val left = retriesLeft
            if (left <= 0 || body.code != -4018) {
                emitUpgradeState(OtaUpgradeState.UpgradeFailed(getUpgradeErrorMessage(body.code)))
                return
            }
            // 按递增间隔重试
            val waitMs = (6 - left) * 2000L
            retriesLeft = left - 1
            delay(waitMs)
        }
    }

    /**
     * Launches the suspending overload for the current device; does nothing without a device.
     */
    fun requestOtaUpgrade() {
        val device = userDevice ?: return
        viewModelScope.launch {
            requestOtaUpgrade(device)
        }
    }

    /**
     * A successful write starts polling for progress; a failed write emits UpgradeFailed with the
     * message mapped from its code.
     */
    internal suspend  fun writeV1OtaUpgrade() {
        val device = userDevice ?: return
        try {
            propertyWriter.writeOtaUpgrade(device.device.tid, device.device.tVersion)
            UtilLog.logDebug("DeviceInfoViewModel", "writeV1OtaUpgrade success")
            startOtaProgressPoll()
        } catch (e: IotPropertyWriteException) {
            val msg = getUpgradeErrorMessage(e.code)
            emitUpgradeState(OtaUpgradeState.UpgradeFailed(msg))
        }
    }

    /**
     * Up to 20 reads, 2 s apart with no wait after the last, so about 38 s of waiting plus read
     * time. Read errors and not-yet codes just continue; a stop or an inactive OTA ends silently;
     * running out of attempts reports failure.
     */
    private suspend  fun pollUntilOtaProgressStarts() {
        val device = userDevice?: return
        val maxPollTime = 20// 轮询 20 次，间隔 2 秒
        val interval = 2000L
        var attempt = 0
        while (attempt < maxPollTime){
            if(pollStopped || !otaActive) return
            when(val result = pollOtaProgressOnce(device)){
                is OtaProgressPollResult.Failed -> {
                    UtilLog.logError(
                        "DeviceInfoViewModel",
                        "pollUntilOtaProgressStarts failed code=${result.progress} state=${describeOtaState(device.device.tVersion, result.progress)}"
                    )
                    // Sends the negative code through handleOtaProgress so failure reporting and
                    // its once-only guard apply.
                    handleOtaProgress(result.progress, device.device.tVersion, -1000)
                    return
                }
                is OtaProgressPollResult.InUpgrade -> {
                    val tVersion = device.device.tVersion
                    logOtaState("pollUntilOtaProgressStarts InUpgrade", tVersion, result.progress)
                    beginOtaProgress(result.progress, tVersion)
                    return
                }
                is OtaProgressPollResult.NotInUpgradeYet -> {
                    UtilLog.logDebug(
                        "DeviceInfoViewModel",
                        "pollUntilOtaProgressStarts code=${result.progress} state=${describeOtaState(device.device.tVersion, result.progress)} attempt=${attempt + 1}/$maxPollTime"
                    )
                }
                is OtaProgressPollResult.ReadFailed -> {
                    val msg = String.format(
                        Locale.ENGLISH,
                        "pollUntilOtaProgressStarts error code=%d msg=%s attempt=%d/%d",
                        result.code,
                        result.msg,
                        attempt + 1,
                        maxPollTime
                    )
                    UtilLog.logError("DeviceInfoViewModel", msg)
                }
            }

            if (attempt < maxPollTime - 1) {
                delay(interval)
            }
            attempt++
        }
        if (!pollStopped && otaActive) {
            emitUpgradeState(OtaUpgradeState.UpgradeFailed())
        }
    }

    /**
     * Reads once and classifies in order: failure, in upgrade, not yet. A missing code counts as
     * 0.
     */
    private suspend  fun pollOtaProgressOnce(device: UserDevice): OtaProgressPollResult {
        val tid = device.device.tid
        val tVersion = device.device.tVersion
        return when (val result = NIot.awaitReadProperty(tid, "", tVersion)) {
            is ReadPropertyResult.Success -> {
                val code = if (tVersion == 1) (result.data.otaUpgrade ?: 0) else (result.data.hostState ?: 0)
                when {
                    isFailureCode(code) -> OtaProgressPollResult.Failed(code)
                    isInUpgrade(code, tVersion) -> OtaProgressPollResult.InUpgrade(code)
                    else -> OtaProgressPollResult.NotInUpgradeYet(code)
                }
            }
            is ReadPropertyResult.Failure -> OtaProgressPollResult.ReadFailed(result.code, result.msg)
        }
    }

    /**
     * Only the first failure per run emits; it stops polling, and codes -39, -38, -32 and -4 get
     * specific messages while others get the default.
     */
    private fun handleOtaFailure(code: Int) {
        if (failureReported) return
        failureReported = true
        val device = userDevice
        val state = describeOtaState(device?.device?.tVersion ?: -1, code)
        UtilLog.logError("DeviceInfoViewModel", "OTA failed progress=$code state=$state")
        stopOtaProgressPoll()
        val failed =
            if (code == -39 || code == -38 || code == -32 || code == -4) {
                OtaUpgradeState.UpgradeFailed(getUpgradeErrorMessage(code))
            } else {
                OtaUpgradeState.UpgradeFailed()
            }
        emitUpgradeState(failed)
    }

    /**
     * Maps known codes to string resources; any other code falls back to ver_up_code_2.
     */
    internal fun getUpgradeErrorMessage(errorCode: Int): String {
        val resId = when (errorCode) {
            -32 -> R.string.ver_up_lowpower
            -39 -> R.string.ver_up_code_39
            -38 -> R.string.ver_up_code_38
            -4 -> R.string.ver_up_ota_err_down
            else -> R.string.ver_up_code_2
        }
        return Utils.getApp().getString(resId)
    }
    
    /**
     * Terminal states cancel the timeout and the progress animation first, so neither emits
     * afterwards. Emission is launched on Main.immediate, so on the main thread it starts before
     * this call returns; without replay, a state emitted while nothing collects is lost.
     */
    internal fun emitUpgradeState(state: OtaUpgradeState) {
        when (state) {
            is OtaUpgradeState.UpgradeFailed,
            is OtaUpgradeState.UpgradeFinish,
            is OtaUpgradeState.WakeFailed -> {
                cancelOtaTimeout()
                cancelProgressJob()
            }

            else -> Unit
        }

        viewModelScope.launch(Dispatchers.Main.immediate) {
            upgradeStateEvents.emit(state)
        }
    }

    private fun emitSdCardEvent(event: DeviceSdCardEvent) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            sdCardEvents.emit(event)
        }
    }

    private fun emitTimezoneEvent(event: DeviceTimezoneEvent) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            timezoneEvents.emit(event)
        }
    }

    private fun emitWakeConnectionEvent(event: DeviceWakeConnectionUiEvent) {
        viewModelScope.launch(Dispatchers.Main.immediate) {
            wakeEvents.emit(event)
        }
    }

    /**
     * Set by the listener when it starts the upgrade after the session is ready; startOta clears
     * it.
     */
    private var wakeInProgress = false


}
