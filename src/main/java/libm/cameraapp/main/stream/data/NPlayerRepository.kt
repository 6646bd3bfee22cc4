/*
 * Declares the contract for a camera player covering live view and talk, SD-card and cloud
 * playback, recording, snapshots, alarm, lights, SD formatting and device properties. Values that
 * change continuously come as StateFlows, which always hold a current value. Property updates and
 * live status errors come as SharedFlows of events. Device or network round-trips are suspend
 * functions that return result types such as NPlayerCommandResult, CloudResult or
 * NPlayerPlaybackResult, while direct player controls are plain calls. The playback connection
 * timeout defaults to 30 000 ms, that is 30 seconds.
 */
package libm.cameraapp.main.stream.data

import java.io.File
import java.util.Locale

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import libm.cameraapp.main.stream.util.CloudResult
import libm.cameraapp.main.stream.util.PropertyResult
import libp.camera.data.data.UserDevice
import libp.camera.player.AlarmState
import libp.camera.player.data.PlayBackData
import libp.camera.player.data.PropertyData
import libp.camera.player.data.SdCardData

interface NPlayerRepository {

    val zoomVersion: StateFlow<Int>

    val viewerNumber: StateFlow<Int>

    val bitrate: StateFlow<Long>

    val playerMode: StateFlow<PlayerMode>

    /**
     * A SharedFlow need not hold a current value, so a collector that subscribes late may miss
     * property events emitted before it.
     */
    val propertyEvent: SharedFlow<PropertyData>

    fun getUrl(): String

    /**
     * Returned as a SharedFlow, so each status error arrives as an event rather than being held as
     * state.
     */
    fun getErrorFlow(): SharedFlow<LiveStatusEvent>

    fun initialize(
        uid: Long,
        tid: String,
        productId: String,
        tVersion: Int,
        devType: String,
        channelNum: Int,
        nid: Long,
    )

    suspend fun readAllProperty(): PropertyResult

    fun isDeviceReady(userDevice: UserDevice): Boolean

    fun setMute(isMute: Boolean)

    fun startLive()

    fun changeLiveDefinition(definition: Int)

    fun setDefinition(definition: Int)

    fun livePlay()

    /**
     * Accepts null, so callers can pass through a missing initial state such as the one
     * NPlayerStartResult.Started may carry.
     */
    suspend fun applySessionSettings(state: NPlayerInitialPropertyState?)

    suspend fun sendLiveUserData(json: String): Pair<Int, String>

    /**
     * Pass true to also drop the device connection; false keeps it for a quick resume.
     */
    fun disconnectLive(disconnect: Boolean)

    suspend fun fetchDeviceSettings(userDevice: UserDevice): SdCardData?

    suspend fun preparePlaybackConnection(
        tVersion: Int,
        timeoutMs: Long = 30_000L,
    ): Boolean

    /**
     * Declared as Any?, so callers must check for null and for the concrete type before using the
     * snapshot.
     */
    fun takeSnapshot(): Any?

    suspend fun saveSnapshot(
        uid: Long,
        userDevice: UserDevice,
        requestedFileName: String?,
    ): NPlayerCommandResult

    suspend fun uploadSnapshot(
        uid: Long,
        userDevice: UserDevice,
        requestedFileName: String?,
    ): NPlayerCommandResult

    fun initPlaybackPlayer()

    fun startPlayback(
        playBackData: PlayBackData,
        playStartTime: Long,
        forceWakeDevice: Boolean,
    )

    fun startPlaybackSession(
        playBackData: PlayBackData,
        playStartTime: Long,
        userRecordingSession: Boolean,
    )

    /**
     * Takes a nullable PlayBackData together with a start time and an offset, unlike
     * startPlayback, which requires the data.
     */
    fun playbackPlay(
        startTime: Long,
        offset: Long,
        data: PlayBackData?,
        forceWakeDevice: Boolean,
    )

    fun playbackStop(disconnect: Boolean)

    fun stopPlayback()

    fun pausePlayback()

    fun resumePlayback()

    fun resumePaused()

    fun seekPlaybackTime(time: Long, playbackData: PlayBackData)

    fun getPlaybackPosition(): Long

    fun isPlaying(): Boolean

    fun isLive(): Boolean

    fun isLiveActive(): Boolean

    fun isLiveRecording(): Boolean

    fun startLocalRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult

    fun startLiveRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult

    fun startPlaybackRecord(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult

    fun clearPlaybackCache()

    fun resetSession()

    fun setTVersion(version: Int)

    fun setPlayerMode(mode: Int)

    fun release()

    suspend fun fetchDeviceConfig(userDevice: UserDevice): AlarmState?

    suspend fun startSlAlarm(userDevice: UserDevice): AlarmState?

    suspend fun stopSlAlarm(userDevice: UserDevice): Boolean

    suspend fun setLightMode(type: LightControlType): LightControlResult

    suspend fun setLightEnabled(
        type: LightControlType,
        enabled: Boolean,
    ): LightControlResult

    suspend fun fetchCloudConfig()

    suspend fun stopLiveTalk(): NPlayerCommandResult

    suspend fun fetchTaskStatus(
        tid: String,
        tVersion: Int,
    ): Int?

    suspend fun startLiveTalk(): NPlayerCommandResult

    /**
     * The star-projected CloudResult<*> hides the payload type, so callers check the concrete
     * result; pagedId may be null.
     */
    suspend fun queryCloudItems(
        userDevice: UserDevice,
        startTime: Long,
        endTime: Long,
        eventTypes: String,
        indexFileNum: Int,
        pagedId: String?,
    ): CloudResult<*>

    suspend fun seekDevicePlayback(userDevice: UserDevice, timeZone: Int): CloudResult<*>

    /**
     * Records come wrapped in NPlayerPlaybackResult, so a failure carries a code and a message
     * instead of a list.
     */
    suspend fun querySdRecords(
        startTime: Long,
        endTime: Long,
        pageIndex: Int,
        pageSize: Int,
        playbackType: String,
    ): NPlayerPlaybackResult<ArrayList<PlayBackData>>

    suspend fun queryPlaybackPage(
        startTime: Long,
        endTime: Long,
        pageIndex: Int,
        pageSize: Int,
        language: Locale,
    ): NPlayerPlaybackResult<ArrayList<String>>

    /**
     * Returns Started rather than the sealed NPlayerStartResult, so this call never yields
     * NeedFinish, though its initialState may still be null.
     */
    suspend fun fetchDeviceTime(userDevice: UserDevice): NPlayerStartResult.Started

    /**
     * Requires both a final saveFile and a tempFile, the same pair that SdPlaybackDownloadObserver
     * passes to its base observer.
     */
    suspend fun downloadSdPlayback(
        saveFile: File,
        tempFile: File,
        playbackData: PlayBackData,
    ): NPlayerCommandResult

    suspend fun downloadCloudVideo(
        userDevice: UserDevice,
        msgId: String,
        startTime: String,
        endTime: String,
        videoURL: String,
    ): CloudResult<*>

    /**
     * Unlike the other commands, the outcome is a bare Int rather than an NPlayerCommandResult.
     */
    suspend fun deleteCloudItems(userDevice: UserDevice, fileKeys: List<String>): Int

    /**
     * Defaults declared on an interface also govern calls through any implementation, so the
     * fallback delay here is 600 ms unless the caller passes its own value.
     */
    suspend fun formatSdCard(
        userDevice: UserDevice,
        useFunLiveChannel: Boolean,
        fallbackCommand: String? = null,
        fallbackDelayMs: Long = 600L,
    ): NPlayerCommandResult

    fun isDeviceOnline(userDevice: UserDevice): Boolean

    fun clearSnapshot()

    fun getPropertyData(): PropertyData?

    fun playUrls(urls: List<String>): NPlayerCommandResult

    suspend fun updateProperty(
        tid: String,
        path: String,
        value: Any?,
        propertyData: PropertyData?,
        tVersion: Int,
    ): NPlayerCommandResult

    fun isPlaybackActive(): Boolean

    /**
     * Position is an Int of milliseconds, so it tops out at 2,147,483,647 ms, about 24.8 days,
     * while getPlaybackPosition returns a Long.
     */
    fun seekTo(positionMs: Int): NPlayerCommandResult

    fun stopLocalRecording()

    fun stopPlaybackRecording()
}
