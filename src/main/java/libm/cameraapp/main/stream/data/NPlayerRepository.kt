package libm.cameraapp.main.stream.data

import java.io.File
import java.util.Locale

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import libp.camera.data.data.UserDevice
import libp.camera.player.data.PlayBackData
import libp.camera.player.data.PropertyData

/**
 * Single entry point for live view, playback, recording, snapshots and device queries of one
 * connected player; suspend members report outcomes as result types rather than throwing.
 */
interface NPlayerRepository {

    /**
     * Observe these flows instead of polling; StateFlow members always hold a current value,
     * SharedFlow members only deliver what is emitted after subscription.
     */
    val connectionState: StateFlow<ConnectionState>

    val recordState: StateFlow<RecordState>

    val eventFlow: SharedFlow<NPlayerRepositoryEvent>

    val errorFlow: SharedFlow<NPlayerRepositoryError>

    val liveState: StateFlow<NPlayerLiveState>

    /**
     * Snapshot read of whether live streaming is running, without collecting liveState.
     */
    val liveActive: Boolean

    fun connectDevice(
        uid: Long,
        tid: String,
        productId: String,
        tVersion: Int,
        devType: String,
        channelNum: Int,
        nid: Long,
    )

    fun isDeviceReady(userDevice: UserDevice): Boolean

    /**
     * Returns NeedFinish when the session cannot start, otherwise Started with the initial
     * property state, which may be null.
     */
    suspend fun startSession(initialState: NPlayerInitialPropertyState): NPlayerStartResult

    fun setMute(isMute: Boolean)

    fun setDefinition(definition: Int)

    suspend fun sendCommand(json: String): NPlayerResponseResult

    fun pauseLive()

    fun resumeLive()

    /**
     * Pass true to also drop the device connection; the default keeps it for a quick resume.
     */
    fun liveStop(disconnect: Boolean = false)

    suspend fun fetchDeviceSettings(userDevice: UserDevice): NPlayerStatusData

    /**
     * Waits up to timeoutMs, 30 seconds by default, for the playback connection to become usable.
     */
    suspend fun preparePlaybackConnection(
        tVersion: Int,
        timeoutMs: Long = 30_000L,
    ): NPlayerConnectionHealthResult

    suspend fun takeSnapshot(): NPlayerSnapshotResult

    /**
     * Persists a snapshot already written at filePath; call after takeSnapshot succeeds.
     */
    suspend fun saveSnapshot(
        uid: Long,
        userDevice: UserDevice,
        filePath: String,
    ): NPlayerCloudFileResult

    suspend fun uploadSnapshot(
        uid: Long,
        userDevice: UserDevice,
        filePath: String,
    ): NPlayerCloudUploadResult

    /**
     * forceWakeDevice lets playback start a device that may be asleep.
     */
    fun startPlaybackSession(
        playBackData: PlayBackData,
        playStartTime: Long,
        forceWakeDevice: Boolean,
    )

    fun stopPlayback(disconnect: Boolean)

    fun pausePlayback()

    fun resumePlayback()

    /**
     * Seeks within the given playback data; startTime plus offset selects the new position.
     */
    fun seekPlayback(
        startTime: Long,
        offset: Long,
        data: PlayBackData,
        forceWakeDevice: Boolean,
    )

    fun seekPlaybackTime(time: Long, data: PlayBackData)

    fun getPlaybackPosition(): Long

    fun isPlaying(): Boolean

    fun startLocalRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult

    fun getCurrentUrl(): String?

    fun startRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult

    fun stopRecording()

    fun cancelRecording()

    fun clearPlaybackCache()

    fun closeSession()

    fun resetSession()

    fun setTVersion(version: Int)

    fun setStreamDefinition(definition: Int)

    fun setPlayerMode(player: Int)

    fun release()

    suspend fun fetchDeviceConfig(userDevice: UserDevice): NPlayerDeviceConfigResult

    suspend fun setLightMode(type: LightControlType): NPlayerCommandResult

    suspend fun setLightEnabled(
        type: LightControlType,
        enabled: Boolean,
    ): NPlayerCommandResult

    suspend fun fetchCloudConfig(): NPlayerCloudConfigResult

    suspend fun fetchStorageInfo(): NPlayerStorageInfoResult

    suspend fun fetchTaskStatus(
        tid: String,
        tVersion: Int,
    ): NPlayerStatusData

    suspend fun fetchRecordingStatus(): NPlayerSwitchStatusResult

    suspend fun queryCloudItems(
        userDevice: UserDevice,
        startTime: Long,
        endTime: Long,
        type: String,
        count: Int,
        pagedId: String,
    ): NPlayerCloudEventsResult

    /**
     * Times here are in seconds, unlike queryPlaybackPage, which takes milliseconds.
     */
    suspend fun querySdCardItems(
        startTimeSec: Long,
        endTimeSec: Long,
        page: Int,
        pageSize: Int,
        recType: String,
    ): NPlayerSdCardQueryResult

    suspend fun queryPlaybackPage(
        startTimeMillis: Long,
        endTimeMillis: Long,
        page: Int,
        pageSize: Int,
        language: Locale,
    ): NPlayerCloudPageResult

    suspend fun fetchDeviceTime(userDevice: UserDevice): NPlayerDeviceTimeResult

    suspend fun downloadSdPlayback(
        saveFile: File,
        tempFile: File,
        data: PlayBackData,
    ): NPlayerCommandResult

    suspend fun downloadCloudVideo(
        userDevice: UserDevice,
        cmsgId: String,
        startTime: String,
        endTime: String,
        videoURL: String,
    ): NPlayerCloudFileResult

    /**
     * Null entries are accepted in items.
     */
    suspend fun deleteCloudItems(userDevice: UserDevice, items: List<CloudVideoEntity?>): NPlayerCommandResult

    /**
     * fallbackCommand, when given, is sent after fallbackDelayMs, 600 ms by default, as an
     * alternative path.
     */
    suspend fun formatSdCard(
        userDevice: UserDevice,
        useFunLiveChannel: Boolean,
        fallbackCommand: String? = null,
        fallbackDelayMs: Long = 600L,
    ): NPlayerFormatSdCardResult

    suspend fun fetchSdCardInfo(userDevice: UserDevice): NPlayerStorageInfoResult

    fun isDeviceOnline(userDevice: UserDevice): Boolean

    fun clearSnapshot()

    fun fetchPlayerState(): StateFlow<PlayerState>

    fun getPropertyData(): PropertyData?

    fun playUrls(urls: List<String>): NPlayerCommandResult

    suspend fun updateProperty(
        tid: String,
        path: String,
        value: Any,
        currentPropertyData: PropertyData?,
        tVersion: Int,
    ): NPlayerResponseResult

    fun isRecording(): Boolean

    fun isMute(): Boolean

    fun isPlaybackActive(): Boolean

    fun getCurrentSession(): Any?

    fun startPlayback(
        playBackData: PlayBackData,
        playStartTime: Long,
        userRecordingSession: Boolean,
    )

    /**
     * Position is in milliseconds as an Int, so it covers about 24.8 days at most.
     */
    fun seekPlaybackPosition(positionMs: Int): NPlayerCommandResult

    suspend fun syncDeviceTime(userDevice: UserDevice, timeOffset: Int): NPlayerCommandResult

    suspend fun wakeDevice(userDevice: UserDevice): NPlayerCommandResult

    fun startPlaybackRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult

    fun stopLocalRecording()

    fun stopPlaybackRecording()
}
