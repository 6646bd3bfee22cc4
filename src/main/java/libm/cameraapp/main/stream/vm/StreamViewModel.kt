/*
 * Holds the state and timed work behind a live camera stream screen. A StreamUiState sits in a
 * StateFlow, the SD card state sits in LiveData, and several drop-oldest SharedFlows carry one-off
 * results of device, cloud, SD and preset requests back to the screen. Delayed or repeating work
 * runs in viewModelScope coroutines, each kept in its own Job field, and cancelAllJobs, also
 * called from onCleared, stops them together. Device reads and writes go through NPlayer, NIot
 * callbacks or UtilHttp calls turned into suspending calls, and their outcomes become events
 * instead of return values. switchUserDevice supplies the device that later calls read from
 * userDevice.
 */
package libm.cameraapp.main.stream.vm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.TextureView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.window.layout.WindowMetricsCalculator
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libm.cameraapp.main.data.DataModuleSetting
import libm.cameraapp.main.stream.domain.AlarmUseCase
import libm.cameraapp.main.stream.domain.DateEventUseCase
import libm.cameraapp.main.stream.domain.DevicePropertyUseCase
import libm.cameraapp.main.stream.domain.SdPlaybackUseCase
import libm.cameraapp.main.stream.state.DialogKey
import libm.cameraapp.main.stream.state.StreamEffect
import libm.cameraapp.main.stream.state.StreamUiState
import libm.cameraapp.main.stream.util.CloudResult
import libm.cameraapp.main.stream.util.PropertyResult
import libm.cameraapp.main.stream.util.awaitBody
import libm.cameraapp.main.ui.allsetting.data.AllSettingMenu
import libp.camera.com.BaseViewModel
import libp.camera.data.data.UserDevice
import libp.camera.http.UtilHttp
import libp.camera.player.NIot
import libp.camera.player.NPlayer
import libp.camera.player.data.PropertyData
import libp.camera.player.data.SdCardData
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.player.type.SdState
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilConst
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilGson
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilSharedPre
import libp.camera.tool.UtilsSystems
import me.jessyan.autosize.AutoSize
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Extends BaseViewModel; viewModelScope is cancelled by the framework when the ViewModel is
 * cleared, which also ends every coroutine launched here.
 */
class StreamViewModel : BaseViewModel() {
    /**
     * Last SD card reading stored by getSdCardStatus; it is null before the first reading, after a
     * failed parse, and after switchUserDevice moves to a different device.
     */
    var sdCardData: SdCardData? = null
    var userId: Long = 0L
        private set
    /**
     * Written only by switchUserDevice; refreshCloudAds, requestAdsTips, requestOfflineHelp,
     * checkEquipmentUp and checkSimPackage return early while it is null.
     */
    var userDevice: UserDevice? = null
        private set
    /**
     * Set from UtilsSystems.isChinese() on every switchUserDevice call and read through
     * isSystemFlagOn.
     */
    private var systemFlag: Boolean = false

    /**
     * One Job per timer or poll. Most start methods cancel the stored job before launching its
     * replacement, while startFakeLoading, startLiveConnectTimeout and startSlAlarmStatePolling
     * instead keep a running one. A cancelled job reports isActive false at once, so the isActive
     * checks on these fields stay correct even when the reference is not cleared.
     */
    private var cloudProgressJob: Job? = null
    private var linkagePollingJob: Job? = null
    private var zoomCalibrationJob: Job? = null
    private var zoomHoldJob: Job? = null
    private var rockerJob: Job? = null
    private var controlBottomHideJob: Job? = null
    private var snapPreviewJob: Job? = null
    private var fullScreenHideJob: Job? = null
    private var fakeLoadingJob: Job? = null
    private var liveConnectTimeoutJob: Job? = null
    private var tfSeekTimeoutJob: Job? = null
    private var tfDeferredFinishJob: Job? = null
    private var sdSeekProgressJob: Job? = null
    private var slAlarmPollingJob: Job? = null
    private var bitrateJob: Job? = null

    /**
     * Event flows have no replay and a small extra buffer with DROP_OLDEST, so emit never suspends
     * and tryEmit always succeeds. When the buffer is full the oldest undelivered event is
     * discarded, and an event emitted while nothing collects is lost.
     */
    private val _adsTips = MutableSharedFlow<AdsTipsEvent>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val adsTipsEvents: SharedFlow<AdsTipsEvent> = _adsTips.asSharedFlow()

    private val _snapshots = MutableSharedFlow<SnapshotEvent>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val snapshotEvents: SharedFlow<SnapshotEvent> = _snapshots.asSharedFlow()

    private val _deviceRequests = MutableSharedFlow<DeviceRequestEvent>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val deviceRequestEvents: SharedFlow<DeviceRequestEvent> = _deviceRequests.asSharedFlow()

    private val _cloudRequests = MutableSharedFlow<CloudRequestEvent>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val cloudRequestEvents: SharedFlow<CloudRequestEvent> = _cloudRequests.asSharedFlow()

    private val _sdRequests = MutableSharedFlow<SdRequestEvent>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val sdRequestEvents: SharedFlow<SdRequestEvent> = _sdRequests.asSharedFlow()

    private val _tfPlaybackFlow = MutableSharedFlow<TfPlaybackEvent>(extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val tfPlaybackFlow: SharedFlow<TfPlaybackEvent> = _tfPlaybackFlow.asSharedFlow()

    private val _sdPlaybackFlow = MutableSharedFlow<SdPlaybackEvent>(extraBufferCapacity = 2, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val sdPlaybackFlow: SharedFlow<SdPlaybackEvent> = _sdPlaybackFlow.asSharedFlow()

    /**
     * Whole-screen state. update swaps the value atomically and may run the transform more than
     * once under contention, so transforms given to updateUiState must only build a copy.
     */
    private val _uiState = MutableStateFlow(StreamUiState())
    val uiStateFlow: StateFlow<StreamUiState> = _uiState.asStateFlow()

    private val _effects = MutableSharedFlow<StreamEffect>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val effects: SharedFlow<StreamEffect> = _effects.asSharedFlow()

    /**
     * The SD state is kept in LiveData, not in StreamUiState, and starts at UNKNOWN; getSdState
     * also treats a null value as UNKNOWN.
     */
    private val _sdStateLive = MutableLiveData<SdState>(SdState.UNKNOWN)
    val sdStateLive: LiveData<SdState> = _sdStateLive

    fun getSdState(): SdState = _sdStateLive.value ?: SdState.UNKNOWN

    /**
     * A state equal to the current one is ignored, so observers see only changes. On the main
     * thread setValue makes the value visible at once. From other threads postValue delivers it
     * later on the main thread, and getSdState keeps returning the old value until then.
     */
    fun setSdState(state: SdState) {
        if (getSdState() == state) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            _sdStateLive.value = state
        } else {
            _sdStateLive.postValue(state)
        }
    }

    /**
     * emitEffect and tryEmitEffect both feed the effects flow; with DROP_OLDEST neither waits, and
     * tryEmitEffect returns true in every case.
     */
    suspend fun emitEffect(effect: StreamEffect) {
        _effects.emit(effect)
    }

    fun tryEmitEffect(effect: StreamEffect): Boolean = _effects.tryEmit(effect)

    /**
     * Writes the bitmap as JPEG at quality 100 to the path from buildSnapshotFile, then passes the
     * absolute path to callback. Any exception is printed and swallowed, and in that case callback
     * is not called.
     */
    fun saveSnapshotBitmap(bitmap: Bitmap, uid: Long, id: Long, callback: (String) -> Unit) {
        try {
            val file = buildSnapshotFile(uid, id)
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            }
            callback(File(file).absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the device for its TF card status over NPlayer's JSON command channel and suspends
     * until the reply callback fires. The reply code is not checked; only the JSON text is parsed.
     */
    suspend fun fetchSdCardStatus(
        nPlayer: NPlayer,
        userDevice: UserDevice
    ): SdCardData? {
        nPlayer.setTfStatusCount(5)
        // If the caller is cancelled before the reply arrives, the later resume on the cancelled
        // continuation is ignored.
        val response = suspendCancellableCoroutine<Pair<Int, String>> { cont ->
            nPlayer.sendJsonCommand("""{"data":{"get_tf_status":"get"}}""") { code, json ->
                cont.resume(code to json)
            }
        }
        val json = response.second
        return try {
            val obj = JSONObject(json)
            // The state may come under "state" or "status". "remain" and "total" are required, so
            // a reply missing any of them throws, and the method returns null without touching
            // SharedPreferences or the SD state.
            val state = if (obj.has("state")) obj.getInt("state") else obj.getInt("status")
            val remain = obj.getLong("remain")
            val total = obj.getLong("total")
            // SdCardData takes state, total and remain in that order.
            val data = SdCardData(state.toLong(), total, remain)
            UtilLog.debug(TAG, "fetchSdCardStatus sdCardData=$data")
            // The raw state is cached under the device id's string and then passed through
            // onSdStateChanged, so the FORMATTING rule there applies to it.
            UtilSharedPre.putInt(userDevice.device.id.toString(), state)
            onSdStateChanged(data.sdState)
            data
        } catch (e: Exception) {
            UtilLog.debug(TAG, "fetchSdCardStatus exception=${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Fire-and-forget form that only stores the result; a failed read overwrites any earlier
     * sdCardData with null.
     */
    fun getSdCardStatus(nPlayer: NPlayer, userDevice: UserDevice) {
        viewModelScope.launch {
            sdCardData = fetchSdCardStatus(nPlayer, userDevice)
        }
    }

    /**
     * Every state change goes through here except the full reset in switchUserDevice.
     */
    fun updateUiState(transform: StreamUiState.() -> StreamUiState) {
        _uiState.update { it.transform() }
    }

    /**
     * Stops the simulated progress and the 35-second connection timeout, then puts the loading
     * fields back to -1, the same values the timeout sets when it fires. Nulling
     * liveConnectTimeoutJob matters because startLiveConnectTimeout only arms a new timeout while
     * that field is null.
     */
    fun resetPlaybackState() {
        fakeLoadingJob?.cancel()
        fakeLoadingJob = null
        liveConnectTimeoutJob?.cancel()
        liveConnectTimeoutJob = null
        updateUiState { copy(timer = timer.copy(fakeLoadingSeconds = -1, liveLoadingProgress = -1, isLiveLoadingDeviceOnline = false)) }
    }

    private fun stopSlAlarmStatePolling() {
        slAlarmPollingJob?.cancel()
        slAlarmPollingJob = null
    }

    /**
     * Cancels every tracked job. Besides stopSlAlarmStatePolling nulling its own field, only
     * liveConnectTimeoutJob is set to null here, so a later startFakeLoading can arm a fresh
     * timeout. The UI state keeps its last values, for example control visibility flags.
     */
    fun cancelAllJobs() {
        cloudProgressJob?.cancel()
        linkagePollingJob?.cancel()
        zoomCalibrationJob?.cancel()
        zoomHoldJob?.cancel()
        rockerJob?.cancel()
        controlBottomHideJob?.cancel()
        snapPreviewJob?.cancel()
        fullScreenHideJob?.cancel()
        fakeLoadingJob?.cancel()
        liveConnectTimeoutJob?.cancel()
        liveConnectTimeoutJob = null
        bitrateJob?.cancel()
        tfSeekTimeoutJob?.cancel()
        tfDeferredFinishJob?.cancel()
        sdSeekProgressJob?.cancel()
        stopSlAlarmStatePolling()
    }

    override fun onCleared() {
        cancelAllJobs()
        super.onCleared()
    }

    /**
     * Sets the AutoSize design size for the activity from its current window bounds. A portrait
     * window with a height/width ratio below 1.5 uses 736 based on height, taller ones use 414
     * based on width, and landscape always uses 736 based on width. Example: a 1080x2340 portrait
     * window gives 2.17, so 414 by width; 1600x2000 gives 1.25, so 736 by height.
     */
    fun applyAutoSizeForOrientation(isPortrait: Boolean, mActivity: AppCompatActivity) {
        if (isPortrait) {
            val wm = WindowMetricsCalculator.getOrCreate()
            val currentMetrics = wm.computeCurrentWindowMetrics(mActivity)
            val width=currentMetrics.bounds.width()
            val height=currentMetrics.bounds.height()
            val aspectRatio = height * 1.0f / width
            if(aspectRatio<1.5){
                AutoSize.autoConvertDensity(mActivity, 736f, false)

            }else{
                AutoSize.autoConvertDensity(mActivity, 414f, true)
            }
        } else {
            AutoSize.autoConvertDensity(mActivity, 736f, true)
        }
    }

    /**
     * Appends four entries to the caller's list without clearing it, so a second call duplicates
     * them; only the first entry is created with its boolean flag true.
     */
    fun initAllSettingMenus(context: Context, allSettingMenus: ArrayList<AllSettingMenu>) {
        allSettingMenus.add(AllSettingMenu(context.getString(R.string.equipment_info),
            R.mipmap.mip_all_settings_info, R.mipmap.mip_all_settings_info_selected, true, ""))
        allSettingMenus.add(AllSettingMenu(context.getString(R.string.setting_system),
            R.mipmap.mip_all_settings_system, R.mipmap.mip_all_settings_system_selected, false, ""))
        allSettingMenus.add(AllSettingMenu(context.getString(R.string.equipment_info_sdcard),
            R.mipmap.mip_all_settings_sd, R.mipmap.mip_all_settings_sd_selected, false, ""))
        allSettingMenus.add(AllSettingMenu(context.getString(R.string.setting_push_all),
            R.mipmap.mip_all_settings_push, R.mipmap.mip_all_settings_push_selected, false, ""))
    }

    /**
     * Shows the snapshot preview for one second; calling again restarts the second, so rapid
     * snapshots keep it visible.
     */
    fun showSnapPreview() {
        snapPreviewJob?.cancel()
        updateUiState { copy(timer = timer.copy(isSnapPreviewVisible = true)) }
        snapPreviewJob = viewModelScope.launch {
            delay(1000)
            updateUiState { copy(timer = timer.copy(isSnapPreviewVisible = false)) }
        }
    }

    /**
     * Runs the caller's command on Dispatchers.IO with isHd unchanged and ignores its outcome.
     */
    fun switchHdSd(isHd: Boolean, sendCommand: suspend (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            sendCommand(isHd)
        }
    }

    /**
     * Maps the raw value to SdState and applies it, except that a NEED_FORMAT report is dropped
     * while the current state is FORMATTING. formatSdCard sets FORMATTING, and this check keeps
     * that state from being replaced by such a report. Example: current FORMATTING and report
     * NEED_FORMAT leaves everything as is; any other combination sets the new state.
     */
    fun onSdStateChanged(sdState: Long?) {
        val sdS = SdState.fromValue(sdState)
        val current = getSdState()
        Log.w("sdCard", "sdState=$sdState cur=$current")
        if (current != SdState.FORMATTING
            || sdS != SdState.NEED_FORMAT
        ) {
            setSdState(sdS)
            // Any applied report other than FORMATTING clears the SD seek markers, even one equal
            // to the current state, since setSdState returning early does not skip this step.
            if (sdS != SdState.FORMATTING) {
                showSdTimeline()
            }
        }
    }

    /**
     * -1 in both fields means no locked seek; updateSdProgress sets real values again.
     */
    fun showSdTimeline() {
        updateUiState { copy(sd = sd.copy(sdSeekLockedProgressMs = -1, sdSeekTargetAbsTime = -1L)) }
    }

    /**
     * Moving to a different device id throws away the whole UI state except a freshly computed
     * isCn, resets the SD state to UNKNOWN and drops sdCardData. The first call and calls for the
     * same device keep all of them. _sdStateLive is assigned with setValue here, so this must run
     * on the main thread. The cloud-expiry banner is recomputed for the new device at the end.
     */
    fun switchUserDevice(userId: Long, ud: UserDevice) {
        val current = userDevice
        if (current != null && current.device.id != ud.device.id) {
            _uiState.value = StreamUiState(layout = _uiState.value.layout.copy(isCn = UtilsSystems.isChinese()))
            _sdStateLive.value = SdState.UNKNOWN
            sdCardData = null
        }
        this.userId = userId
        userDevice = ud
        systemFlag = UtilsSystems.isChinese()
        refreshCloudAds()
    }

    /**
     * Recomputes only the cloud-expiry banner, and only for host devices while
     * UtilConst.HIDE_CLOUD_ADS is false. lastCloudEndTime is in seconds. An end time of 0 leaves
     * the banner as it was unless the 4G case applies first.
     */
    fun refreshCloudAds() {
        val ud = userDevice ?: return
        if (!UtilConst.HIDE_CLOUD_ADS && ud.isHost) {
            updateUiState {
                var a = ads
                // 4G devices with canBuyCloud 0 never show the banner, whatever their end time.
                if (ud.device.is4G && ud.device.canBuyCloud == 0) {
                    a = a.copy(showCloudExpired = false)
                } else if (ud.device.lastCloudEndTime != 0L) {
                    // Remaining time in seconds. Example: an end 100000 s after now is below
                    // 259200, so the banner shows the end date as yyyy-MM-dd; 300000 s hides it; 0
                    // or less shows the expired text.
                    val now = System.currentTimeMillis() / 1000L
                    val remainTime = ud.device.lastCloudEndTime - now
                    if (remainTime <= 0L) {
                        a = a.copy(showCloudExpired = true, cloudExpiredText = Utils.getApp().getString(R.string.cloud_expire_des))
                    } else if (remainTime < 259200L) {
                        // Locale.ENGLISH keeps the formatted date digits ASCII whatever the device
                        // locale is.
                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                        val msg = String.format(Utils.getApp().getString(R.string.cloud_will_expire_des), sdf.format(Date(ud.device.lastCloudEndTime * 1000L)))
                        a = a.copy(showCloudExpired = true, cloudExpiredText = msg)
                    } else {
                        a = a.copy(showCloudExpired = false)
                    }
                }
                copy(ads = a)
            }
        }
    }

    /**
     * Locks the SD seek bar at progressMs and remembers the target absolute time until
     * showSdTimeline clears both to -1.
     */
    fun updateSdProgress(progressMs: Int, absTime: Long) {
        updateUiState { copy(sd = sd.copy(sdSeekLockedProgressMs = progressMs, sdSeekTargetAbsTime = absTime)) }
    }

    /**
     * Only stores the position; nothing here advances it.
     */
    fun updatePlaybackPosition(positionMs: Long) {
        updateUiState { copy(timer = timer.copy(cloudPositionMs = positionMs)) }
    }

    /**
     * Shows the full-screen controls and hides them 5 seconds after the latest call.
     * hideFullScreenControls cancels the pending hide so it cannot fire afterwards.
     */
    fun startFullScreenControlsAutoHide() {
        fullScreenHideJob?.cancel()
        updateUiState { copy(timer = timer.copy(isFullScreenControlsVisible = true)) }
        fullScreenHideJob = viewModelScope.launch {
            delay(5000)
            updateUiState { copy(timer = timer.copy(isFullScreenControlsVisible = false)) }
        }
    }

    fun hideFullScreenControls() {
        fullScreenHideJob?.cancel()
        updateUiState { copy(timer = timer.copy(isFullScreenControlsVisible = false)) }
    }

    /**
     * Identical to startControlBottomAutoHide.
     */
    fun showControlBottom() {
        startControlBottomAutoHide()
    }

    /**
     * Shows the bottom controls and hides them 5 seconds after the latest call.
     */
    fun startControlBottomAutoHide() {
        controlBottomHideJob?.cancel()
        updateUiState { copy(timer = timer.copy(isControlBottomVisible = true)) }
        controlBottomHideJob = viewModelScope.launch {
            delay(5000)
            updateUiState { copy(timer = timer.copy(isControlBottomVisible = false)) }
        }
    }

    /**
     * Cancelling first keeps an earlier timer from running after an explicit hide.
     */
    fun hideControlBottom() {
        controlBottomHideJob?.cancel()
        updateUiState { copy(timer = timer.copy(isControlBottomVisible = false)) }
    }

    /**
     * Cancels the progress run and pins the fields at 8 seconds, 95 percent and device online.
     * liveConnectTimeoutJob keeps running, so unless resetPlaybackState or cancelAllJobs stops it,
     * the 35-second timeout can still reset these fields and emit LiveConnectTimeout.
     */
    fun stopFakeLoading() {
        fakeLoadingJob?.cancel()
        updateUiState { copy(timer = timer.copy(fakeLoadingSeconds = 8, liveLoadingProgress = 95, isLiveLoadingDeviceOnline = true)) }
    }

    /**
     * Starts simulated loading progress unless a run is active. It also does nothing while the
     * timeout is armed and fakeLoadingSeconds is 0 or more, which holds after stopFakeLoading (8)
     * or part-way through an earlier run. After resetPlaybackState or a fired timeout, the cleared
     * job and the -1 value let it start again.
     */
    fun startFakeLoading() {
        val timeoutActive = liveConnectTimeoutJob?.isActive == true
        if (fakeLoadingJob?.isActive == true) return
        if (timeoutActive && _uiState.value.timer.fakeLoadingSeconds >= 0) return
        // Arms the 35-second timeout first; this does nothing when a timeout job is already
        // stored.
        startLiveConnectTimeout()
        fakeLoadingJob = viewModelScope.launch {
            // 101 steps 200 ms apart take about 20 seconds. Progress runs 0..100 and seconds is
            // i/5 with integer division, so i = 37 shows 7 and the last step shows 20. After the
            // loop the fields keep their last values.
            for (i in 0..100) {
                updateUiState { copy(timer = timer.copy(fakeLoadingSeconds = i / 5, liveLoadingProgress = i, isLiveLoadingDeviceOnline = false)) }
                delay(200)
            }
        }
    }

    /**
     * Emits a RockerHoldTick with the same distances at once and then every periodMs until
     * cancelled. tryEmitEffect never suspends, so a slow collector loses the oldest ticks instead
     * of slowing the loop.
     */
    fun startRockerHoldPolling(distanceX: Float, distanceY: Float, periodMs: Long = 20L) {
        rockerJob?.cancel()
        rockerJob = viewModelScope.launch {
            while (isActive) {
                tryEmitEffect(StreamEffect.RockerHoldTick(distanceX, distanceY))
                delay(periodMs)
            }
        }
    }

    /**
     * The first tick comes one second after the call, then one tick every second.
     */
    fun startCloudProgressPolling() {
        cloudProgressJob?.cancel()
        cloudProgressJob = viewModelScope.launch {
            while (isActive) {
                delay(1000)
                tryEmitEffect(StreamEffect.CloudProgressTick)
            }
        }
    }

    fun startZoomCalibrationPolling(totalSeconds: Int) {
        zoomCalibrationJob?.cancel()
        zoomCalibrationJob = viewModelScope.launch {
            delay(totalSeconds * 1000L)
        }
    }

    /**
     * Same pattern as the rocker loop: a ZoomHoldTick with the same step now and every periodMs
     * until cancelZoomHold or cancelAllJobs.
     */
    fun startZoomHoldPolling(step: Int, periodMs: Long = 100L) {
        zoomHoldJob?.cancel()
        zoomHoldJob = viewModelScope.launch {
            while (isActive) {
                tryEmitEffect(StreamEffect.ZoomHoldTick(step))
                delay(periodMs)
            }
        }
    }

    fun startLinkageFramePolling(periodMs: Long) {
        linkagePollingJob?.cancel()
        linkagePollingJob = viewModelScope.launch {
            while (isActive) {
                delay(periodMs)
            }
        }
    }

    /**
     * Samples the supplier right away and then once per second. viewModelScope runs on the main
     * dispatcher, so getBytesPerSec is called on the main thread and should return quickly.
     */
    fun startBitratePolling(getBytesPerSec: () -> Long) {
        bitrateJob?.cancel()
        bitrateJob = viewModelScope.launch {
            while (isActive) {
                val speed = getBytesPerSec()
                updateUiState { copy(timer = timer.copy(bytesPerSec = speed)) }
                delay(1000)
            }
        }
    }

    /**
     * Emits SeekTimeout(seq) after delayMs unless cancelTfSeekTimeout or a newer call comes first,
     * so only the latest seq can fire.
     */
    fun startTfSeekTimeout(seq: Int, delayMs: Long) {
        tfSeekTimeoutJob?.cancel()
        tfSeekTimeoutJob = viewModelScope.launch {
            delay(delayMs)
            _tfPlaybackFlow.emit(TfPlaybackEvent.SeekTimeout(seq))
        }
    }

    /**
     * A new schedule replaces the pending one, and the given clipGeneration is echoed back
     * unchanged in DeferredFinish.
     */
    fun scheduleTfDeferredFinish(clipGeneration: Int, delayMs: Long) {
        tfDeferredFinishJob?.cancel()
        tfDeferredFinishJob = viewModelScope.launch {
            delay(delayMs)
            _tfPlaybackFlow.emit(TfPlaybackEvent.DeferredFinish(clipGeneration))
        }
    }

    /**
     * Emits SeekProgressReady once after delayMs; the SD playback flow buffers only two events.
     */
    fun scheduleSdSeekProgressReady(delayMs: Long) {
        sdSeekProgressJob?.cancel()
        sdSeekProgressJob = viewModelScope.launch {
            delay(delayMs)
            _sdPlaybackFlow.emit(SdPlaybackEvent.SeekProgressReady)
        }
    }

    /**
     * Refreshes the cloud banner only when the expiry second stored under the device tid is in the
     * past. A missing key reads as 0, which always passes the check.
     */
    fun requestAdsTips(isChineseSaveText: Boolean) {
        val dev = userDevice ?: return
        val tid = dev.device?.tid ?: return
        val lastExpire = UtilSharedPre.getLong("SHARE_PRE_ADS_TIPS_$tid", 0L)
        if (System.currentTimeMillis() / 1000 - lastExpire > 0) {
            viewModelScope.launch(Dispatchers.IO){
                refreshCloudAds()
            }
        }
    }

    /**
     * Asks the server for this device's messages over the last three days, with every parameter
     * AES-encrypted as a string. Only two reply codes are handled: -429 shows the http_code_429
     * toast, and 0 opens the offline-help dialog; any other code does nothing.
     */
    fun requestOfflineHelp() {
        val dev = userDevice ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val end = System.currentTimeMillis() / 1000
            val start = end - TimeUnit.DAYS.toSeconds(3)
            val body = awaitBody(
                UtilHttp.getInstance().api.getDevMess(
                    UtilAes.encrypt(userId.toString()), UtilAes.encrypt(dev.device.id.toString()),
                    UtilAes.encrypt("105"), UtilAes.encrypt(start.toString()), UtilAes.encrypt(end.toString()),
                    UtilAes.encrypt("1"), UtilAes.encrypt("50")
                ),
                1L
            )
            when (body.code) {
                -429 -> emitEffect(StreamEffect.ShowToastResL(R.string.http_code_429))
                0 -> {
                    val data = body.data
                    // hasVideo is false for blank data or an empty JSON array after trimming, so
                    // "[]" and " [] " both give false.
                    val hasVideo = data.isNotBlank() && data.trim() != "[]"
                    emitEffect(StreamEffect.ShowDialog(DialogKey.OfflineHelp, hasVideo))
                }
            }
        }
    }

    /**
     * Builds <picture dir>/<uid>_<id>_<current millis>.png; the millisecond stamp keeps repeated
     * snapshots of one device apart.
     */
    fun buildSnapshotFile(uid: Long, id: Long): String =
        String.format(
            Locale.ENGLISH, "%s%s%d_%d_%d%s",
            UtilFile.getPictureDir(), File.separator, uid, id, System.currentTimeMillis(), ".png"
        )

    /**
     * Builds <COVER_PATH>/<uid><device id><tid><devType><tag>.jpg with no separators between the
     * parts, so the same device and tag always map to the same file.
     */
    fun buildSnapshotPath(uid: Long, userDevice: UserDevice, tag: String = ""): String =
        String.format(
            Locale.ENGLISH, "%s%s%d%d%s%s.jpg",
            UtilConst.COVER_PATH, File.separator, uid,
            userDevice.device.id, userDevice.device.tid, "${userDevice.device.devType}$tag"
        )

    /**
     * Stores the whole PropertyData as JSON under propertyData_<tid>. loadPropertyData reads the
     * same key and returns null when nothing or an empty string is stored.
     */
    fun savePropertyData(propertyData: PropertyData, tid: String) {
        UtilSharedPre.putString("propertyData_$tid", Gson().toJson(propertyData))
    }

    fun loadPropertyData(tid: String): PropertyData? {
        val json = UtilSharedPre.getString("propertyData_$tid", null)
        return if (json.isNullOrEmpty()) null else UtilGson.fromJson(json, PropertyData::class.java)
    }

    /**
     * These helpers cancel without clearing the references; cancelling an already cancelled job
     * again has no effect.
     */
    fun cancelRockerHold() { rockerJob?.cancel() }
    fun cancelLinkagePolling() { linkagePollingJob?.cancel() }
    fun cancelSdSeekProgress() { sdSeekProgressJob?.cancel() }
    fun cancelFullScreenControlsHide() { fullScreenHideJob?.cancel() }
    fun cancelTfDeferredFinish() { tfDeferredFinishJob?.cancel() }
    fun cancelTfSeekTimeout() { tfSeekTimeoutJob?.cancel() }
    fun cancelZoomCalibration() { zoomCalibrationJob?.cancel() }
    fun cancelZoomHold() { zoomHoldJob?.cancel() }
    fun cancelCloudProgress() { cloudProgressJob?.cancel() }

    /**
     * At most one timeout exists at a time. When it fires after 35 seconds it first clears its own
     * field, then stops the simulated progress, resets the loading fields to -1 and emits
     * LiveConnectTimeout, so a later startFakeLoading can arm a new one.
     */
    private fun startLiveConnectTimeout() {
        if (liveConnectTimeoutJob != null) return
        liveConnectTimeoutJob = viewModelScope.launch {
            delay(35000)
            liveConnectTimeoutJob = null
            fakeLoadingJob?.cancel()
            fakeLoadingJob = null
            updateUiState { copy(timer = timer.copy(fakeLoadingSeconds = -1, liveLoadingProgress = -1, isLiveLoadingDeviceOnline = false)) }
            emitEffect(StreamEffect.LiveConnectTimeout)
        }
    }

    /**
     * Same read as getSdCardStatus, but the result, null on failure, goes to consumer instead of
     * sdCardData.
     */
    fun getSdCardStatusForUi(nPlayer: NPlayer, userDevice: UserDevice, consumer: Consumer<SdCardData?>) {
        viewModelScope.launch {
            val data = fetchSdCardStatus(nPlayer,userDevice)
            consumer.accept(data)
        }
    }

    /**
     * Copies non-null values from propertyData into param_1, and param_2 for push, of settings
     * whose mode equals a label read from context. mode must therefore hold text from the same
     * language resources.
     */
    fun applyQuickSettingValues(quickSettingDatas: List<DataModuleSetting>, propertyData: PropertyData, context: Context) {
        for (setting in quickSettingDatas) {
            if (propertyData.ledIndicator != null && setting.mode == context.getString(R.string.setting_led)) {
                setting.param_1 = propertyData.ledIndicator!!
                break
            }
            if (propertyData.videoFlip != null && (setting.mode == context.getString(R.string.setting_video_flip) || setting.mode == context.getString(R.string.setting_hang_upsise_down))) {
                setting.param_1 = propertyData.videoFlip!!
                break
            }
            if (propertyData.allDayRecord != null && setting.mode == context.getString(R.string.setting_all_time)) {
                setting.param_1 = propertyData.allDayRecord!!
                break
            }
            if (propertyData.antiFlicker != null && setting.mode == context.getString(R.string.setting_anti_flicker)) {
                setting.param_1 = propertyData.antiFlicker!!
                break
            }
            // Push settings take pirPostCfg into param_1 and keyPostCfg into param_2, each only
            // when present.
            if (propertyData.pirPostCfg != null || propertyData.keyPostCfg != null) {
                if (setting.mode == context.getString(R.string.setting_push)) {
                    if (propertyData.pirPostCfg != null) setting.param_1 = propertyData.pirPostCfg!!
                    if (propertyData.keyPostCfg != null) setting.param_2 = propertyData.keyPostCfg!!
                    break
                }
            }
            if (propertyData.talkVolume != null && setting.mode == context.getString(R.string.setting_volume)) {
                setting.param_1 = propertyData.talkVolume!!
                break
            }
            if (propertyData.pirSensit != null && (setting.mode == context.getString(R.string.setting_pir) || setting.mode == context.getString(R.string.setting_pir_human))) {
                setting.param_1 = propertyData.pirSensit!!
                break
            }
            if (propertyData.lowpowerPostCfg != null && setting.mode == context.getString(R.string.setting_push_low_power)) {
                setting.param_1 = propertyData.lowpowerPostCfg!!
                break
            }
            if (propertyData.humanTracking != null && setting.mode == context.getString(R.string.setting_person_track)) {
                setting.param_1 = propertyData.humanTracking!!
                break
            }
            if (propertyData.smdActive != null && setting.mode == context.getString(R.string.setting_person_track)) {
                setting.param_1 = propertyData.smdActive!!
                break
            }
            if (propertyData.humanIndicator != null && setting.mode == context.getString(R.string.setting_human_indicator)) {
                setting.param_1 = propertyData.humanIndicator!!
                break
            }
        }
    }

    /**
     * Counts the bits set in both funcList and the fixed mask; all other bits of funcList are
     * ignored. Example: if funcList shares exactly two set bits with the mask, the result is 2.
     */
    fun countSupportedFunctions(funcList: Long): Int {
        return (funcList and 15032385536L).countOneBits()
    }

    fun isSystemFlagOn(): Boolean = systemFlag

    /**
     * Only for devices with tVersion 1: reads hostState through NIot and refreshes the cloud
     * banner when get_host_state is 30 or 100. A null t.data or a malformed reply throws inside
     * the try and is only printed.
     */
    fun checkEquipmentUp() {
        val ud = userDevice ?: return
        if (ud.device.tVersion == 1) {
            NIot.readProperty(ud.device.tid, "hostState", object : OnResult1Listener<SendResponseData> {
                override fun onStart() {}
                override fun onSuccess(t: SendResponseData) {
                    try {
                        val state = JSONObject(t.data!!).getJSONObject("data").getInt("get_host_state")
                        if (state == 30 || state == 100) {
                            viewModelScope.launch {
                                refreshCloudAds()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onError(errorCode: Int, errorMsg: String) {
                    UtilLog.error("StreamViewModel", "checkEquipmentUp onError : $errorCode , s : $errorMsg")
                }
            })
        }
    }

    /**
     * Unknown record types get the same color as "pir", and "aov" and "other" share one color.
     */
    fun getRecordTypeColor(recordType: String): String {
        return when (recordType) {
            "aov" -> "#00DE46"
            "key" -> "#8E8EF8"
            "pir" -> "#F5B353"
            "alltime" -> "#12B583"
            "live" -> "#28C0DF"
            "other" -> "#00DE46"
            else -> "#F5B353"
        }
    }

    /**
     * Runs the lookup on IO and forwards its result, null included, as MccChecked.
     */
    fun checkMcc(devicePropertyUseCase: DevicePropertyUseCase) {
        viewModelScope.launch(Dispatchers.IO) {
            _deviceRequests.emit(DeviceRequestEvent.MccChecked(devicePropertyUseCase.getMccRegion2()))
        }
    }

    /**
     * Only 4G devices with ownership 0 are checked. The use case receives this ViewModel, and
     * nothing is emitted here.
     */
    fun checkSimPackage(devicePropertyUseCase: DevicePropertyUseCase) {
        val ud = userDevice ?: return
        if (ud.device.is4G && ud.device.ownership == 0) {
            viewModelScope.launch(Dispatchers.IO) {
                devicePropertyUseCase.getPackageQueueLastTime2(this@StreamViewModel)
            }
        }
    }

    /**
     * Retries happen inside the use case; whatever PropertyResult it ends with is emitted once as
     * PropertyLoaded.
     */
    fun readAllProperty(devicePropertyUseCase: DevicePropertyUseCase, maxAttempts: Int = 4, retryDelayMillis: Long = 1000L) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = devicePropertyUseCase.readAllPropertyWithRetry(maxAttempts, retryDelayMillis)
            _deviceRequests.emit(DeviceRequestEvent.PropertyLoaded(result))
        }
    }

    /**
     * The cloud and SD loaders share one pattern: run the use case on IO, then emit its result on
     * the matching request flow. shouldRetry gets the reply code and the remote interval id.
     */
    fun loadCloudDate(dateEventUseCase: DateEventUseCase, timeOffset: Int, maxRetryCount: Int, retryDelayMs: Long, shouldRetry: (code: Int, remoteIntervalId: Int) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = dateEventUseCase.fetchVideoDateListWithRetry(timeOffset, maxRetryCount, retryDelayMs, shouldRetry)
            _cloudRequests.emit(CloudRequestEvent.DateLoaded(result))
        }
    }

    /**
     * loadType is not sent with the request; it is passed through unchanged in ListLoaded.
     */
    fun loadCloudList(dateEventUseCase: DateEventUseCase, startTime: Long, endTime: Long, type: String, count: Int, pagedId: String, loadType: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = dateEventUseCase.fetchEventListWithRetry(startTime, endTime, type, count, pagedId)
            _cloudRequests.emit(CloudRequestEvent.ListLoaded(loadType, result))
        }
    }

    fun loadSdDate(sdUseCase: SdPlaybackUseCase, endTimeMillis: Long, language: Locale, startTimeMillis: Long, page: Int, pageSize: Int, maxRetryCount: Int, retryDelayMs: Long, shouldRetry: (code: Int, remoteIntervalId: Int) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = sdUseCase.fetchSdDateList(endTimeMillis, language, startTimeMillis, page, pageSize, maxRetryCount, retryDelayMs, shouldRetry)
            _sdRequests.emit(SdRequestEvent.DateLoaded(result))
        }
    }

    /**
     * Waits delayMs on IO before fetching. No Job is kept for this launch, so no other call can
     * cancel the wait.
     */
    fun loadSdListAfterDelay(delayMs: Long, sdState: Long, sdUseCase: SdPlaybackUseCase, startTimeSec: Long, endTimeSec: Long, page: Int, pageSize: Int, recType: String) {
        viewModelScope.launch(Dispatchers.IO) {
            delay(delayMs)
            val result = sdUseCase.fetchSdPlaybackList(sdState, startTimeSec, endTimeSec, page, pageSize, recType)
            _sdRequests.emit(SdRequestEvent.ListLoaded(result))
        }
    }

    /**
     * Sets FORMATTING first, which makes onSdStateChanged drop NEED_FORMAT reports until some
     * other state arrives. Then it either sends through the fun-live channel or, after
     * fallbackDelayMs, emits fallbackCommand as FireAndForgetCommand. With neither option, only
     * the state changes.
     */
    fun formatSdCard(
        currentPropertyData: PropertyData?,
        useFunLiveChannel: Boolean,
        sendFunLive: suspend () -> Unit,
        fallbackCommand: String? = null,
        fallbackDelayMs: Long = 600L
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // This runs on an IO thread, so the new state reaches observers through postValue.
            setSdState(SdState.FORMATTING)
            if (useFunLiveChannel) {
                sendFunLive()
            } else if (fallbackCommand != null) {
                delay(fallbackDelayMs)
                _deviceRequests.emit(DeviceRequestEvent.FireAndForgetCommand(fallbackCommand))
            }
        }
    }

    /**
     * Decodes the file on IO and scales it only when both target sizes are given. A file that
     * cannot be decoded still yields a PreviewPrepared, with a null bitmap.
     */
    fun prepareSnapshotPreview(file: String, resizeWidth: Int?, resizeHeight: Int?, quality: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val decoded = BitmapFactory.decodeFile(file)
            val bitmap = if (decoded != null && resizeWidth != null && resizeHeight != null) {
                Bitmap.createScaledBitmap(decoded, resizeWidth, resizeHeight, true)
            } else {
                decoded
            }
            _snapshots.emit(SnapshotEvent.PreviewPrepared(file, bitmap))
        }
    }

    /**
     * Reads the ringing state once and applies it; a ringing alarm also starts the one-second
     * poll.
     */
    fun refreshSlAlarmState(alarmUseCase: AlarmUseCase) {
        viewModelScope.launch(Dispatchers.IO) {
            updateSlAlarmRinging(alarmUseCase, alarmUseCase.isRinging())
        }
    }

    /**
     * A ringing alarm is stopped and marked silent on success. A silent one is not started here;
     * SlAlarmStartConfirmRequired is emitted instead, and confirmStartSlAlarm does the start.
     */
    fun toggleSlAlarm(alarmUseCase: AlarmUseCase) {
        viewModelScope.launch(Dispatchers.IO) {
            if (alarmUseCase.isRinging()) {
                if (alarmUseCase.stopAlarm()) {
                    updateSlAlarmRinging(alarmUseCase, false)
                } else {
                    _deviceRequests.emit(DeviceRequestEvent.SlAlarmCommandFailed)
                }
            } else {
                _deviceRequests.emit(DeviceRequestEvent.SlAlarmStartConfirmRequired)
            }
        }
    }

    /**
     * Low power blocks the start before any command is sent; a failed start emits
     * SlAlarmCommandFailed.
     */
    fun confirmStartSlAlarm(alarmUseCase: AlarmUseCase) {
        viewModelScope.launch(Dispatchers.IO) {
            if (alarmUseCase.isLowPower()) {
                _deviceRequests.emit(DeviceRequestEvent.SlAlarmLowPower)
            } else if (alarmUseCase.startAlarm()) {
                updateSlAlarmRinging(alarmUseCase, true)
            } else {
                _deviceRequests.emit(DeviceRequestEvent.SlAlarmCommandFailed)
            }
        }
    }

    // Polling only runs while the alarm rings and the use case supports state polling.
    private fun updateSlAlarmRinging(alarmUseCase: AlarmUseCase, isRinging: Boolean) {
        // A use case without state polling always shows as not ringing, even after a successful
        // start. Passing false does not cancel a running poll; the poll stops itself.
        val ringing = isRinging && alarmUseCase.isStatePollingSupported()
        updateUiState { copy(slAlarm = slAlarm.copy(ringing)) }
        if (ringing) {
            startSlAlarmStatePolling(alarmUseCase)
        }
    }

    private fun startSlAlarmStatePolling(alarmUseCase: AlarmUseCase) {
        // Returns while a poll is active, so repeated ringing updates never stack pollers.
        if (slAlarmPollingJob?.isActive == true) return
        slAlarmPollingJob = viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                delay(1000)
                // Checks once a second. On the first not-ringing answer it clears the flag and
                // cancels its own job, which ends the loop.
                if (!alarmUseCase.isRinging()) {
                    updateSlAlarmRinging(alarmUseCase, false)
                    stopSlAlarmStatePolling()
                }
            }
        }
    }

    /**
     * Renaming writes the new name to property PresetPos<pos> and reports the outcome as an UPDATE
     * event.
     */
    fun updatePreset(pos: Int, position: Int, posName: String, currentPropertyData: PropertyData?) {
        viewModelScope.launch(Dispatchers.IO) {
            emitPresetPropertyResult(PresetOperation.UPDATE, pos, posName, position, currentPropertyData)
        }
    }

    /**
     * Deletion first writes a single space as the preset name. Only if that write succeeds is the
     * server record deleted, and PresetOperationSucceeded is emitted without checking that call's
     * reply.
     */
    fun deletePreset(pos: Int, position: Int, currentPropertyData: PropertyData?) {
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = writePropertyAwait("PresetPos$pos", " ", currentPropertyData)) {
                is WritePropertyResult.Success -> {
                    deletePresetOnDevice(pos)
                    _deviceRequests.emit(DeviceRequestEvent.PresetOperationSucceeded(PresetOperation.DELETE, pos, " ", position))
                }
                is WritePropertyResult.Failure ->
                    _deviceRequests.emit(DeviceRequestEvent.PresetOperationFailed(PresetOperation.DELETE, result.code, result.msg))
            }
        }
    }

    /**
     * Uploads the snapshot first when bytes are given, without checking the upload reply, then
     * writes the name and reports a CREATE event. A null snapshot skips the upload.
     */
    fun createPreset(pos: Int, position: Int, posName: String, snapshotBytes: ByteArray?, currentPropertyData: PropertyData?) {
        viewModelScope.launch(Dispatchers.IO) {
            if (snapshotBytes != null) {
                uploadPresetSnapshot(pos, snapshotBytes)
            }
            emitPresetPropertyResult(PresetOperation.CREATE, pos, posName, position, currentPropertyData)
        }
    }

    /**
     * Shared by create and update: the outcome of writing posName to PresetPos<pos> becomes one
     * success or failure event that carries the operation.
     */
    private suspend fun emitPresetPropertyResult(
        operation: PresetOperation,
        pos: Int,
        posName: String,
        position: Int,
        currentPropertyData: PropertyData?
    ) {
        when (val result = writePropertyAwait("PresetPos$pos", posName, currentPropertyData)) {
            is WritePropertyResult.Success ->
                _deviceRequests.emit(DeviceRequestEvent.PresetOperationSucceeded(operation, pos, posName, position))
            is WritePropertyResult.Failure ->
                _deviceRequests.emit(DeviceRequestEvent.PresetOperationFailed(operation, result.code, result.msg))
        }
    }

    /**
     * Captures the two TextureViews on Dispatchers.Default, crops each to its video's aspect
     * ratio, and stacks them top to bottom at the wider video's width. A missing view, a
     * non-TextureView, a missing or non-positive size, or a failed capture gives null. Example:
     * videos 1920x1080 and 1280x720 give outW 1920 and heights 1080 and 720*1.5 = 1080, so the
     * result is 1920x2160.
     */
    suspend fun verticalStitchTextures(textureViews: List<View?>, videoSizes: List<Size?>): Bitmap? {
        return withContext(Dispatchers.Default) {
            if (textureViews.size < 2 || videoSizes.size < 2) return@withContext null
            val tv0 = textureViews[0] ?: return@withContext null
            val tv1 = textureViews[1] ?: return@withContext null
            if (tv0 !is TextureView || tv1 !is TextureView) return@withContext null
            val size0 = videoSizes[0]
            val size1 = videoSizes[1]
            if (size0 == null || size1 == null) return@withContext null
            val w1 = size0.width
            val h1 = size0.height
            val w2 = size1.width
            val h2 = size1.height
            if (w1 <= 0 || h1 <= 0 || w2 <= 0 || h2 <= 0) return@withContext null
            if (tv0.width <= 0 || tv0.height <= 0 || tv1.width <= 0 || tv1.height <= 0) return@withContext null
            // Each capture uses the view's own size; if the second capture fails, the first is
            // recycled before null is returned.
            val bitmap0 = tv0.getBitmap(tv0.width, tv0.height)
                ?: return@withContext null
            val bitmap1 = tv1.getBitmap(tv1.width, tv1.height)
                ?: run {
                    bitmap0.recycle()
                    return@withContext null
                }
            val crop0 = cropBitmapForVideo(bitmap0, w1, h1)
            val crop1 = cropBitmapForVideo(bitmap1, w2, h2)
            // cropBitmapForVideo may return its input unchanged, so a raw capture is recycled only
            // when a separate crop was made.
            if (crop0 !== bitmap0) bitmap0.recycle()
            if (crop1 !== bitmap1) bitmap1.recycle()
            val outW = maxOf(w1, w2)
            // Each part is scaled to outW while keeping its aspect ratio, with a height of at
            // least one pixel.
            val out1H = (h1 * (outW.toFloat() / w1)).toInt().coerceAtLeast(1)
            val out2H = (h2 * (outW.toFloat() / w2)).toInt().coerceAtLeast(1)
            val totalH = out1H + out2H
            // An OutOfMemoryError while allocating the output recycles both crops and returns null
            // instead of reaching the caller.
            val result = try {
                Bitmap.createBitmap(outW, totalH, Bitmap.Config.ARGB_8888)
            } catch (_: OutOfMemoryError) {
                if (!crop0.isRecycled) crop0.recycle()
                if (!crop1.isRecycled) crop1.recycle()
                return@withContext null
            }
            val canvas = Canvas(result)
            val src0 = Rect(0, 0, crop0.width, crop0.height)
            val dst0 = RectF(0f, 0f, outW.toFloat(), out1H.toFloat())
            // Each crop is stretched into its band and recycled right after drawing, so only the
            // result bitmap remains.
            canvas.drawBitmap(crop0, src0, dst0, null)
            if (!crop0.isRecycled) crop0.recycle()
            val src1 = Rect(0, 0, crop1.width, crop1.height)
            val dst1 = RectF(0f, out1H.toFloat(), outW.toFloat(), (out1H + out2H).toFloat())
            canvas.drawBitmap(crop1, src1, dst1, null)
            if (!crop1.isRecycled) crop1.recycle()
            result
        }
    }

    /**
     * Sends the snapshot as multipart field "file" named image.jpg, along with the encrypted tid
     * and the plain pos. Without a device, the tid part falls back to an empty string before
     * encryption. The reply is returned untyped.
     */
    private suspend fun uploadPresetSnapshot(pos: Int, snapshotBytes: ByteArray): Any? {
        val fileMultipart = MultipartBody.Part.createFormData(
            "file", "image.jpg",
            snapshotBytes.toRequestBody("image/jpg".toMediaTypeOrNull(), 0, snapshotBytes.size)
        )
        val api = UtilHttp.getInstance().api
        val observable = api.device_p_pos(
            UtilAes.encrypt(userDevice?.device?.tid ?: ""),
            pos.toString(),
            fileMultipart
        )
        return awaitBody(observable, 2L)
    }

    /**
     * Sends pos and tid as a JSON map, encrypted as one string, in the request body; the reply is
     * awaited but not used.
     */
    private suspend fun deletePresetOnDevice(pos: Int) {
        val params = HashMap<String, String>()
        params["pos"] = pos.toString()
        params["tid"] = userDevice?.device?.tid ?: ""
        val aesJsonStr = UtilAes.encrypt(UtilGson.toJson(params))
        val observable = UtilHttp.getInstance().api.device_d_pos(UtilHttp.getInstance().buildRequestBody(aesJsonStr))
        awaitBody(observable, 0L)
    }

    /**
     * Sets width and height on whichever params are non-null. The objects are changed in place,
     * and nothing here requests a layout pass.
     */
    fun setPlayerLayoutSize(nPlayerParams: ConstraintLayout.LayoutParams?, ijkPlayerParams: ConstraintLayout.LayoutParams?, w: Int, h: Int) {
        nPlayerParams?.apply { this.width = w; this.height = h }
        ijkPlayerParams?.apply { this.width = w; this.height = h }
    }

    /**
     * In the Chinese layout the views are shown with 2 dp vertical padding; otherwise they are
     * hidden and given 5 dp. Start and end padding are kept.
     */
    fun applyLanguagePadding(views: Array<View>, isCn: Boolean) {
        val smallPadding = SizeUtils.dp2px(2f)
        val largePadding = SizeUtils.dp2px(5f)
        views.forEach {
            it.visibility = if (isCn) View.VISIBLE else View.GONE
            it.setPadding(it.paddingStart, if (isCn) smallPadding else largePadding, it.paddingEnd, if (isCn) smallPadding else largePadding)
        }
    }

    /**
     * Writes one property and reports the outcome tagged with action. intValue is never sent to
     * the device; it only comes back in PropertyWriteSucceeded.
     */
    fun writeDeviceProperty(
        action: DeviceWriteAction,
        path: String,
        value: Any,
        currentPropertyData: PropertyData?,
        intValue: Int = 0
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = writePropertyAwait(path, value, currentPropertyData)) {
                is WritePropertyResult.Success ->
                    _deviceRequests.emit(DeviceRequestEvent.PropertyWriteSucceeded(action, result.data, intValue))
                is WritePropertyResult.Failure ->
                    _deviceRequests.emit(DeviceRequestEvent.PropertyWriteFailed(action, result.code, result.msg))
            }
        }
    }

    enum class PresetOperation { CREATE, UPDATE, DELETE }

    enum class DeviceWriteAction { TRACK, GUARD }

    /**
     * Turns NIot's callback into a suspending call that passes the device's tVersion along.
     * Without a current device it fails at once with code -1. On success t.propertyData must be
     * non-null, because !! throws inside the callback otherwise.
     */
    private suspend fun writePropertyAwait(
        path: String,
        value: Any?,
        currentPropertyData: PropertyData?
    ): WritePropertyResult = suspendCancellableCoroutine { cont ->
        val ud = userDevice
        if (ud == null) {
            cont.resume(WritePropertyResult.Failure(-1, "device missing"))
            return@suspendCancellableCoroutine
        }
        NIot.writeProperty(ud.device.tid, path, value, currentPropertyData, object : OnResult1Listener<SendResponseData> {
            override fun onStart() {}
            override fun onSuccess(t: SendResponseData) {
                cont.resume(WritePropertyResult.Success(t.propertyData!!))
            }
            override fun onError(errorCode: Int, errorMsg: String) {
                cont.resume(WritePropertyResult.Failure(errorCode, errorMsg))
            }
        }, ud.device.tVersion)
    }

    /**
     * Merges every non-null field of propertyData into the player's current PropertyData; fields
     * that are null in the update stay as they were. callback runs before smdActive is stored and
     * again before humanTracking is stored, so it can run twice per call and sees the old values
     * on cur.
     */
    fun applyPropertyData(nPlayer: NPlayer, propertyData: PropertyData, callback: () -> Unit) {
        val cur = nPlayer.curPropertyData
        if (propertyData.csUpload != null) cur.csUpload = propertyData.csUpload
        if (propertyData.videoFlip != null) cur.videoFlip = propertyData.videoFlip
        if (propertyData.antiFlicker != null) cur.antiFlicker = propertyData.antiFlicker
        if (propertyData.ledIndicator != null) cur.ledIndicator = propertyData.ledIndicator
        if (propertyData.talkVolume != null) cur.talkVolume = propertyData.talkVolume
        if (propertyData.ringVolume != null) cur.ringVolume = propertyData.ringVolume
        if (propertyData.allDayRecord != null) cur.allDayRecord = propertyData.allDayRecord
        if (propertyData.pirPostCfg != null) cur.pirPostCfg = propertyData.pirPostCfg
        if (propertyData.keyPostCfg != null) cur.keyPostCfg = propertyData.keyPostCfg
        if (propertyData.lowpowerPostCfg != null) cur.lowpowerPostCfg = propertyData.lowpowerPostCfg
        if (propertyData.smdActive != null) {
            callback()
            cur.smdActive = propertyData.smdActive
        }
        if (propertyData.humanIndicator != null) cur.humanIndicator = propertyData.humanIndicator
        if (propertyData.pirSensit != null) cur.pirSensit = propertyData.pirSensit
        if (propertyData.lpProtect != null) cur.lpProtect = propertyData.lpProtect
        if (propertyData.powerMode != null) cur.powerMode = propertyData.powerMode
        if (propertyData.slMode != null) cur.slMode = propertyData.slMode
        if (propertyData.timezone != null) cur.timezone = propertyData.timezone
        if (propertyData.rssi4g != null) cur.rssi4g = propertyData.rssi4g
        if (propertyData.rssiWifi != null) cur.rssiWifi = propertyData.rssiWifi
        if (propertyData.deviceNetMode != null) cur.deviceNetMode = propertyData.deviceNetMode
        if (propertyData.sdState != null) cur.sdState = propertyData.sdState
        if (propertyData.sdTotal != null) cur.sdTotal = propertyData.sdTotal
        if (propertyData.sdRemain != null) cur.sdRemain = propertyData.sdRemain
        if (propertyData.batteryStat != null) cur.batteryStat = propertyData.batteryStat
        if (propertyData.batteryPercent != null) cur.batteryPercent = propertyData.batteryPercent
        if (propertyData.humanTracking != null) {
            callback()
            cur.humanTracking = propertyData.humanTracking
        }
        if (propertyData.humanDetection != null) cur.humanDetection = propertyData.humanDetection
        if (propertyData.petDetection != null) cur.petDetection = propertyData.petDetection
        if (propertyData.vehicleDetection != null) cur.vehicleDetection = propertyData.vehicleDetection
    }

    // Crops the centered region that has the video's aspect ratio.
    private fun cropBitmapForVideo(raw: Bitmap, videoW: Int, videoH: Int): Bitmap {
        // Non-positive sizes return the bitmap unchanged.
        if (videoW <= 0 || videoH <= 0 || raw.width <= 0 || raw.height <= 0) return raw
        // Scale factor that fits the video size inside raw. Example: a 1080x1080 capture of a
        // 1920x1080 video gives per 0.5625 and a 1080x607 crop, with y offset (1080-607)/2 = 236.
        val per = minOf(raw.width.toFloat() / videoW, raw.height.toFloat() / videoH)
        if (per <= 0f) return raw
        val vw = (videoW * per).toInt().coerceAtLeast(1).coerceAtMost(raw.width)
        val vh = (videoH * per).toInt().coerceAtLeast(1).coerceAtMost(raw.height)
        val x = ((raw.width - vw) / 2).coerceAtLeast(0)
        val y = ((raw.height - vh) / 2).coerceAtLeast(0)
        // A crop covering the whole bitmap returns raw itself, and callers compare by identity to
        // decide whether to recycle it.
        if (x == 0 && y == 0 && vw == raw.width && vh == raw.height) return raw
        // createBitmap throws IllegalArgumentException for bad bounds; raw is then used uncropped.
        return try {
            Bitmap.createBitmap(raw, x, y, vw, vh)
        } catch (_: IllegalArgumentException) {
            raw
        }
    }

    companion object {
        private const val TAG = "StreamViewModel"
    }

    /**
     * Internal outcome of writePropertyAwait. Failure holds the device's code and message, or -1
     * when no device is set.
     */
    private sealed interface WritePropertyResult {
        data class Failure(val code: Int, val msg: String) : WritePropertyResult
        data class Success(val data: PropertyData) : WritePropertyResult
    }

    /**
     * Results of device-side requests, emitted on deviceRequestEvents.
     */
    sealed interface DeviceRequestEvent {
        data class PropertyLoaded(val result: PropertyResult) : DeviceRequestEvent
        data class PropertyWriteSucceeded(val action: DeviceWriteAction, val data: PropertyData, val intValue: Int) : DeviceRequestEvent
        data class PropertyWriteFailed(val action: DeviceWriteAction, val code: Int, val msg: String) : DeviceRequestEvent
        data class PresetOperationSucceeded(val operation: PresetOperation, val pos: Int, val posName: String, val position: Int) : DeviceRequestEvent
        data class FireAndForgetCommand(val command: String) : DeviceRequestEvent
        data class PresetOperationFailed(val operation: PresetOperation, val code: Int, val msg: String) : DeviceRequestEvent
        data class MccChecked(val message: String?) : DeviceRequestEvent
        data class HdSdSwitchFailed(val code: Int, val msg: String) : DeviceRequestEvent
        data object SlAlarmStartConfirmRequired : DeviceRequestEvent
        data object SlAlarmCommandFailed : DeviceRequestEvent
        data object SlAlarmLowPower : DeviceRequestEvent
        data object SdFormatFailed : DeviceRequestEvent
    }

    sealed interface SnapshotEvent {
        data class PreviewPrepared(val file: String, val bitmap: Bitmap?) : SnapshotEvent
    }

    sealed interface CloudRequestEvent {
        data class DateLoaded(val result: CloudResult) : CloudRequestEvent
        data class ListLoaded(val loadType: Int, val result: CloudResult) : CloudRequestEvent
    }

    sealed interface SdRequestEvent {
        data class DateLoaded(val result: SdPlaybackUseCase.SdResult) : SdRequestEvent
        data class ListLoaded(val result: SdPlaybackUseCase.SdResult) : SdRequestEvent
        data class ListUnavailable(val sdState: Long) : SdRequestEvent
    }

    /**
     * TF playback timers; each event carries back the number given when it was scheduled.
     */
    sealed interface TfPlaybackEvent {
        data class SeekTimeout(val seq: Int) : TfPlaybackEvent
        data class DeferredFinish(val clipGeneration: Int) : TfPlaybackEvent
    }

    sealed interface SdPlaybackEvent {
        data object SeekProgressReady : SdPlaybackEvent
    }

    sealed interface AdsTipsEvent {
        data class Show(val filePath: String, val loadUrl: String) : AdsTipsEvent
    }
}
