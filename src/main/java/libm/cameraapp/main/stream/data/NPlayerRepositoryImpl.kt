/*
 * Adapts one NPlayer instance and the NIot and NCloud helpers into a coroutine-based repository
 * for one camera at a time, covering live view, SD-card and cloud playback, snapshots, recording,
 * talk, device commands and property reads. initialize must run first. It releases any earlier
 * session, creates the player for the given tid, and attaches listeners that turn player callbacks
 * into LiveStatusEvent emissions on a shared flow. Model-listener property pushes for the current
 * tid are applied to the player and re-emitted on propertyEvent. When the player field is null,
 * commands that use it return a failure such as code -1, return null, false or a neutral result,
 * or do nothing. Callback APIs are bridged with suspendCancellableCoroutine, and property data and
 * function lists are cached in shared preferences keyed by tid so later reads can fall back to
 * them.
 */
package libm.cameraapp.main.stream.data

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import java.io.File
import java.util.Locale
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import libm.cameraapp.main.ComMainAct
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.util.CloudResult
import libm.cameraapp.main.stream.util.IotResponse
import libm.cameraapp.main.stream.util.PropertyResult
import libm.cameraapp.main.stream.util.awaitActionResult
import libm.cameraapp.main.stream.util.queryCloudData
import libm.cameraapp.main.stream.util.queryCloudDates
import libm.cameraapp.main.stream.util.queryCloudVideoUrlsByMsg
import libm.cameraapp.main.stream.util.queryCloudVideoUrls
import libm.cameraapp.main.stream.util.readProperty
import libm.cameraapp.main.stream.util.sendIotRequest
import libm.cameraapp.main.stream.util.sendUserData
import libp.camera.data.data.UserDevice
import libp.camera.player.AlarmState
import libp.camera.player.NCloud
import libp.camera.player.NIot
import libp.camera.player.NIotPropertyWriter
import libp.camera.player.NPlayer
import libp.camera.player.data.PlayBackData
import libp.camera.player.data.PropertyData
import libp.camera.player.data.SdCardData
import libp.camera.player.listener.OnCmNaItemsDeleteListener
import libp.camera.player.listener.OnLiveBufferingListener
import libp.camera.player.listener.OnLiveStatusListener
import libp.camera.player.listener.OnModelListener
import libp.camera.player.listener.OnPlayBackStatusListener
import libp.camera.player.listener.OnRecordListener
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilActivity
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilGson
import libp.camera.tool.UtilLog
import libp.camera.tool.UtilSharedPre
import org.json.JSONObject

/**
 * Session state lives in plain mutable fields with no synchronization. Player callbacks write to
 * the flows through tryEmit and StateFlow assignment, and the bitrate coroutine runs on the main
 * dispatcher.
 */
@Singleton
class NPlayerRepositoryImpl(
    private val context: Context,
) : NPlayerRepository {
    /**
     * Only the bitrate polling job is launched in this scope. stopBitratePolling cancels that job,
     * but nothing cancels the scope itself.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * -1 means no zoom version is known. initialize reloads the per-tid value from preferences,
     * and setTVersion writes it back.
     */
    private val zoomVersionState = MutableStateFlow(-1)
    override val zoomVersion: StateFlow<Int> = zoomVersionState.asStateFlow()
    /**
     * Starts at 1, is reset to 1 by initialize, and is overwritten by each onViewerNumber
     * callback.
     */
    private val viewerNumberState = MutableStateFlow(1)
    override val viewerNumber: StateFlow<Int> = viewerNumberState.asStateFlow()
    /**
     * Holds the last value read by the polling loop. Every stopBitratePolling call forces it back
     * to 0.
     */
    private val bitrateState = MutableStateFlow(0L)
    override val bitrate: StateFlow<Long> = bitrateState.asStateFlow()
    private val playerModeState = MutableStateFlow(PlayerMode.IDLE)
    override val playerMode: StateFlow<PlayerMode> = playerModeState.asStateFlow()
    /**
     * New collectors receive up to the last 8 events, and 8 more can be buffered. DROP_OLDEST
     * makes tryEmit from the player callbacks always succeed without suspending, at the cost of
     * discarding the oldest events.
     */
    private val liveStatusSource = MutableSharedFlow<LiveStatusEvent>(
        replay = EVENT_BUFFER_SIZE,
        extraBufferCapacity = EVENT_BUFFER_SIZE,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * With no replay, a collector sees only pushes that arrive while it is subscribed. With no
     * subscriber at all, tryEmit discards the value. A slow collector loses the oldest of 16
     * buffered items.
     */
    private val propertyEventSource = MutableSharedFlow<PropertyData>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val propertyEvent: SharedFlow<PropertyData> = propertyEventSource.asSharedFlow()
    /**
     * initialize replaces this and release sets it to null. Methods copy it into a local before
     * use. readAllProperty compares its local with this field by identity to detect that the
     * session changed while it was suspended.
     */
    private var player: NPlayer? = null
    /**
     * Default 2. Written only through setDefinition2, which both setDefinition and
     * changeLiveDefinition call.
     */
    private var definition = 2
    /**
     * Read once at construction from the lives string resource. getUrl returns this text.
     */
    private val livesText: String = context.getString(R.string.lives)
    private val liveStatusFlow: SharedFlow<LiveStatusEvent> = liveStatusSource.asSharedFlow()
    /**
     * Set by initialize from its uid argument and otherwise only stored.
     */
    private var currentUid: Long = 0
    /**
     * Empty until initialize runs. It serves as the stale-session key in readAllProperty, the
     * filter for model-listener pushes, and the suffix of the zoom-version and definition
     * preference keys.
     */
    private var currentTid: String = ""
    /**
     * At most one polling job exists at a time. Each start cancels and replaces the previous one.
     */
    private var bitrateJob: Job? = null
    /**
     * Stops the same listener from being added to NIot twice, and stops removeModelListener from
     * running when nothing was added.
     */
    private var modelListenerRegistered = false
    /**
     * Kept as a single instance so addModelListener2 and removeModelListener receive the same
     * reference.
     */
    private val modelListener = OnModelListener { propertyData ->
        onPropertyData(propertyData)
    }

    override fun getUrl(): String = livesText

    /**
     * Returns every event the live and playback listeners emit, not only errors. That includes
     * status changes, viewer counts, user data, buffering and playback time.
     */
    override fun getErrorFlow(): SharedFlow<LiveStatusEvent> = liveStatusFlow

    /**
     * Steps run in a fixed order. release detaches the old player's listeners and removes the
     * model listener first. The tid, replay cache and per-device flows are reset next, and only
     * then is the new player built. A late callback from the old player therefore cannot write
     * into the new session. ensureModelListener runs after release, so it registers again with
     * this call's tVersion.
     */
    override fun initialize(
        uid: Long,
        tid: String,
        productId: String,
        tVersion: Int,
        devType: String,
        channelNum: Int,
        nid: Long,
    ) {
        logRequest(
            "initialize",
            "uid=$uid, tid=$tid, productId=$productId, tVersion=$tVersion, devType=$devType, channelNum=$channelNum, nid=$nid"
        )
        release()
        currentUid = uid
        currentTid = tid
        // Without this reset, a new collector would replay up to 8 events tagged with the previous
        // device's tid.
        liveStatusSource.resetReplayCache()
        // The key is per tid, so a device never seen before starts at -1.
        zoomVersionState.value = UtilSharedPre.getInt2("SHARE_PRE_ZOOM_VERSION_$tid", -1)
        viewerNumberState.value = 1
        bitrateState.value = 0L
        // The tid is captured in both listeners, so every live event carries it. The playback
        // status listener is attached separately by initPlaybackPlayer.
        player = NPlayer(context).apply {
            initDevice(uid, tid, productId, tVersion, devType, channelNum, nid)
            setOnLiveBufferingListener(createLiveBufferingListener(tid))
            setOnLiveStatusListener(createLiveStatusListener(tid))
        }
        ensureModelListener(tVersion)
        logResponse("initialize", "initialized=${player != null}, tid=$tid")
    }

    /**
     * Makes up to 4 reads, 1000 ms apart, and returns the first one with a positive funcList.
     * Otherwise it falls back to data rebuilt from the preference cache. Failure codes: -1 means
     * no player, -2 means the session changed during the read, -5 means the last response lacked a
     * funcList, and any other code comes from the device read. Example: four plain failures cost
     * three 1000 ms delays and then try the cache.
     */
    override suspend fun readAllProperty(): PropertyResult {
        // The tid and player are captured here and rechecked before each attempt and after the
        // loop. A result from a replaced session is then never applied to the new player or cached
        // under the wrong tid.
        val startedTid = currentTid
        val startedPlayer = player ?: return PropertyResult.Failure(-1, "NPlayer unavailable").also { result ->
            logResponse("readAllProperty", "tid=$startedTid, result=$result")
        }
        // Every loop iteration that does not return overwrites this value. The initial failure
        // only gives the variable a type-correct starting point.
        var lastResult: PropertyResult = PropertyResult.Failure(-1, "not started")
        // Keeps the latest Success whose funcList was null or not positive. mergePropertyData can
        // reuse it as the base object of the fallback.
        var successData: PropertyData? = null
        logRequest("readAllProperty", "tid=$startedTid, maxAttempts=$MAX_PROPERTY_ATTEMPTS")
        for (attempt in 1..MAX_PROPERTY_ATTEMPTS) {
            if (currentTid != startedTid || player !== startedPlayer) {
                return PropertyResult.Failure(-2, "stale player session").also { result ->
                    logResponse("readAllProperty", "tid=$startedTid, result=$result")
                }
            }
            // Example: attempt 1 returns Success with funcList 0, which records -5 and waits.
            // Attempt 2 returns Failure -4032, which breaks out at once.
            val result = startedPlayer.readProperty()
            logResponse("readAllProperty", "tid=$startedTid, attempt=$attempt/$MAX_PROPERTY_ATTEMPTS, result=$result")
            when (result) {
                is PropertyResult.Success -> {
                    successData = result.data
                    if (hasValidFuncList(result.data)) {
                        // A response without nid is replaced by the complete cached copy when one exists
                        val freshPropertyData = result.data.takeUnless { it.nid.isNullOrEmpty() }
                        // Example: a fresh result with funcList 12 and an empty nid, plus a cached
                        // copy with funcList 8. The cached copy is returned whole, including its
                        // funcList 8. With no valid cached copy, the fresh data is used as it is.
                        val mergedPropertyData = freshPropertyData ?: loadCachedProperty(startedTid)
                            ?.takeIf(::hasValidFuncList)
                            ?: result.data
                        applyPropertyToPlayer(startedPlayer, mergedPropertyData)
                        // The function list is cached even when nid is empty. The full property
                        // JSON is cached only when nid is present, so a stored copy always carries
                        // one.
                        cacheFuncList(mergedPropertyData, startedTid)
                        if (!mergedPropertyData.nid.isNullOrEmpty() && hasValidFuncList(mergedPropertyData)) {
                            cachePropertyData(mergedPropertyData, startedTid)
                        }
                        return PropertyResult.Success(mergedPropertyData)
                    }
                    lastResult = PropertyResult.Failure(-5, "invalid funcList=${result.data.funcList}")
                    // No wait is added after the fourth attempt because the loop ends anyway.
                    if (attempt < MAX_PROPERTY_ATTEMPTS) {
                        delay(PROPERTY_RETRY_DELAY_MS)
                    }
                }
                is PropertyResult.Failure -> {
                    lastResult = result
                    // -4032 ends the retries at once, and the check after the loop also skips the
                    // cache fallback for it. Any other failure is retried until the fourth
                    // attempt.
                    if (result.code == -4032 || attempt == MAX_PROPERTY_ATTEMPTS) {
                        break
                    }
                    delay(PROPERTY_RETRY_DELAY_MS)
                }
            }
        }
        // The session may have changed during the retry delays, so the stale-session check is
        // repeated before anything is applied.
        if (currentTid != startedTid || player !== startedPlayer) {
            return PropertyResult.Failure(-2, "stale player session").also { result ->
                logResponse("readAllProperty", "tid=$startedTid, result=$result")
            }
        }
        // Loaded before the -4032 check, although only the code after that check uses it.
        val cachedPropertyData = loadCachedProperty(startedTid)
        if (lastResult is PropertyResult.Failure && (lastResult as PropertyResult.Failure).code == -4032) {
            return lastResult.also { result ->
                logResponse("readAllProperty", "tid=$startedTid, result=$result, cache=skipped_unbound")
            }
        }
        // Example: every attempt returned funcList 0 and the cached property has funcList 8. The
        // last response object gets funcList 8, takes the cached nid if its own is empty, and is
        // returned as Success. With no positive funcList in either cache, merge returns null and
        // lastResult is returned.
        val fallbackPropertyData = mergePropertyData(startedTid, successData, cachedPropertyData)
        return if (fallbackPropertyData != null && hasValidFuncList(fallbackPropertyData)) {
            applyPropertyToPlayer(startedPlayer, fallbackPropertyData)
            cacheFuncList(fallbackPropertyData, startedTid)
            // The merged data is cached in full only when it ended up with a nid. Its function
            // list was cached on the line above regardless.
            if (!fallbackPropertyData.nid.isNullOrEmpty()) {
                cachePropertyData(fallbackPropertyData, startedTid)
            }
            PropertyResult.Success(fallbackPropertyData).also { result ->
                logResponse("readAllProperty", "tid=$startedTid, result=cache_fallback, lastResult=$lastResult")
            }
        } else {
            lastResult.also { result ->
                logResponse("readAllProperty", "tid=$startedTid, result=$result, cache=false")
            }
        }
    }

    override fun setMute(isMute: Boolean) {
        player?.setMute(isMute)
    }

    override fun startLive() {
        player?.startLive()
    }

    /**
     * toByte keeps only the low 8 bits, so 300 reaches the player as 44. The value is remembered
     * in the field but not written to preferences, unlike setDefinition.
     */
    override fun changeLiveDefinition(definition: Int) {
        logRequest("changeLiveDefinition", "tid=$currentTid, definition=$definition")
        player?.changeLiveDefinition(definition.toByte())
        setDefinition2(definition)
    }

    /**
     * Returns 0 when no player exists.
     */
    override fun getPlaybackPosition(): Long =
        player?.getPlaybackPosition() ?: 0L

    /**
     * Returns null when no player exists.
     */
    override fun getPropertyData(): PropertyData? =
        player?.getCurPropertyData()

    /**
     * Not part of the interface. It queries cloud video URLs for a time range and logs a summary
     * of the result.
     */
    suspend fun fetchCloudPlaybackAddress(
        userDevice: UserDevice,
        startTime: String,
        endTime: String,
        videoURL: String,
    ): CloudResult<*> {
        logRequest(
            "fetchCloudPlaybackAddress",
            "tid=${userDevice.device.tid}, startTime=$startTime, endTime=$endTime, videoURL=$videoURL, tVersion=${userDevice.device.tVersion}"
        )
        return queryCloudVideoUrls(
            userDevice.device.tid,
            startTime,
            endTime,
            videoURL,
            userDevice.device.tVersion,
        ).also { result ->
            logResponse("fetchCloudPlaybackAddress", describeCloudResult(result))
        }
    }

    /**
     * Returns the player instance itself, or null. The snapshot files are written by saveSnapshot
     * and uploadSnapshot.
     */
    override fun takeSnapshot(): Any? =
        player

    /**
     * Reports the player's playback-recording state.
     */
    override fun isLiveActive(): Boolean =
        player?.isPlaybackRecording() == true

    override fun clearPlaybackCache() {
        player?.clearPlaybackCache()
    }

    override fun isPlaying(): Boolean =
        player?.isPlaying() == true

    override fun isLive(): Boolean =
        player?.isLivePlaying() == true

    override fun isLiveRecording(): Boolean =
        player?.isLiveRecording() == true

    override fun startPlayback(playBackData: PlayBackData, playStartTime: Long, forceWakeDevice: Boolean) {
        player?.startPlayback(playBackData, playStartTime, forceWakeDevice)
    }

    override fun startPlaybackSession(
        playBackData: PlayBackData,
        playStartTime: Long,
        userRecordingSession: Boolean,
    ) {
        player?.startPlaybackSession(playBackData, playStartTime, userRecordingSession)
    }

    /**
     * data may be null. preparePlaybackConnection uses this with 0, 0 and null only to open the
     * connection.
     */
    override fun playbackPlay(startTime: Long, offset: Long, data: PlayBackData?, forceWakeDevice: Boolean) {
        logRequest(
            "playbackPlay",
            "startTime=$startTime, offset=$offset, playback=$data, forceWakeDevice=$forceWakeDevice"
        )
        player?.playbackPlay(startTime, offset, data, forceWakeDevice)
    }

    /**
     * Does not call the player. It only sets the mode to LIVE and restarts bitrate polling.
     */
    override fun resumePlayback() {
        playerModeState.value = PlayerMode.LIVE
        startBitratePolling()
    }

    override fun pausePlayback() {
        logRequest("playbackPause", "tid=$currentTid")
        player?.playbackPause()
    }

    override fun resumePaused() {
        logRequest("playbackResume", "tid=$currentTid")
        player?.playbackResume()
    }

    override fun stopPlayback() {
        player?.stopPlayback()
    }

    /**
     * Sets the mode to IDLE even without a player. Unlike disconnectLive, it leaves bitrate
     * polling running.
     */
    override fun playbackStop(disconnect: Boolean) {
        logRequest("playbackStop", "tid=$currentTid, disconnect=$disconnect")
        player?.playbackStop(disconnect)
        playerModeState.value = PlayerMode.IDLE
    }

    override fun resetSession() {
        player?.resetSession()
    }

    /**
     * initPlayback runs before the status listener is attached. The logged initialized flag only
     * reflects whether a player existed.
     */
    override fun initPlaybackPlayer() {
        logRequest("initPlaybackPlayer", "tid=$currentTid")
        player?.initPlayback()
        player?.setOnPlayBackStatusListener(createPlaybackStatusListener())
        logResponse("initPlaybackPlayer", "initialized=${player != null}")
    }

    /**
     * Returns -1 without a player, -2 for an empty list, and -3 when the player refuses to start.
     * Example: for ["a","b","c"], "a" is primary, "b" is secondary and "c" is ignored. For ["a"],
     * the secondary URL is "".
     */
    override fun playUrls(urls: List<String>): NPlayerCommandResult {
        logRequest("startCloudPlayback", "urlCount=${urls.size}")
        val activePlayer = player
        if (activePlayer == null) {
            return NPlayerCommandResult.Failure(-1, "NPlayer unavailable").also { result ->
                logResponse("startCloudPlayback", "started=false, code=-1, message=NPlayer unavailable")
            }
        }
        if (urls.isEmpty()) {
            return NPlayerCommandResult.Failure(-2, "Cloud playback url empty").also { result ->
                logResponse("startCloudPlayback", "started=false, code=-2, message=url empty")
            }
        }
        val primaryUrl = urls.first()
        val secondaryUrl = urls.getOrNull(1).orEmpty()
        val started = activePlayer.startCloudPlayback(primaryUrl, secondaryUrl)
        return if (started) {
            // The mode becomes CLOUD_PLAYBACK only after a successful start, so a failed start
            // leaves the previous mode in place.
            playerModeState.value = PlayerMode.CLOUD_PLAYBACK
            NPlayerCommandResult.Success.also { result ->
                logResponse("startCloudPlayback", "started=true")
            }
        } else {
            NPlayerCommandResult.Failure(-3, "Cloud playback start failed").also { result ->
                logResponse("startCloudPlayback", "started=false, code=-3")
            }
        }
    }

    /**
     * Returns -1 without a player and -2 when the player reports that the seek failed.
     */
    override fun seekTo(positionMs: Int): NPlayerCommandResult {
        logRequest("cloudPlaybackSeek", "positionMs=$positionMs")
        val activePlayer = player
        if (activePlayer == null) {
            return NPlayerCommandResult.Failure(-1, "NPlayer unavailable").also { result ->
                logResponse("cloudPlaybackSeek", "success=false, code=-1")
            }
        }
        return if (activePlayer.cloudPlaybackSeek(positionMs)) {
            NPlayerCommandResult.Success.also { result ->
                logResponse("cloudPlaybackSeek", "success=true")
            }
        } else {
            NPlayerCommandResult.Failure(-2, "Cloud playback seek failed").also { result ->
                logResponse("cloudPlaybackSeek", "success=false, code=-2")
            }
        }
    }

    override fun isPlaybackActive(): Boolean =
        player?.isPlaybackPlaying() == true

    /**
     * Queries video URLs by message id rather than by time range alone. It logs under the same
     * method name as fetchCloudPlaybackAddress.
     */
    override suspend fun downloadCloudVideo(
        userDevice: UserDevice,
        msgId: String,
        startTime: String,
        endTime: String,
        videoURL: String,
    ): CloudResult<*> {
        logRequest(
            "fetchCloudPlaybackAddress",
            "cmsgId=$msgId, tid=${userDevice.device.tid}, startTime=$startTime, endTime=$endTime, videoURL=$videoURL, tVersion=${userDevice.device.tVersion}"
        )
        return queryCloudVideoUrlsByMsg(
            msgId,
            userDevice.device.tid,
            startTime,
            endTime,
            videoURL,
            userDevice.device.tVersion,
        ).also { result ->
            logResponse("fetchCloudPlaybackAddress", describeCloudResult(result))
        }
    }

    /**
     * Stops the live stream, sets the mode to IDLE and stops polling, which also resets bitrate to
     * 0.
     */
    override fun disconnectLive(disconnect: Boolean) {
        logRequest("liveStop", "tid=$currentTid, disconnect=$disconnect")
        player?.liveStop(disconnect)
        playerModeState.value = PlayerMode.IDLE
        stopBitratePolling()
    }

    /**
     * Delegates to takeSnapshotInternal in live mode, so live playback must be active.
     */
    override suspend fun saveSnapshot(
        uid: Long,
        userDevice: UserDevice,
        requestedFileName: String?,
    ): NPlayerCommandResult = takeSnapshotInternal(
        uid = uid,
        isLive = true,
        requestedFileName = requestedFileName,
        userDevice = userDevice,
    )

    /**
     * Delegates to takeSnapshotInternal in playback mode, so playback must be active.
     */
    override suspend fun uploadSnapshot(
        uid: Long,
        userDevice: UserDevice,
        requestedFileName: String?,
    ): NPlayerCommandResult = takeSnapshotInternal(
        uid = uid,
        isLive = false,
        requestedFileName = requestedFileName,
        userDevice = userDevice,
    )

    /**
     * This method resumes the continuation itself only when no player exists. Otherwise the
     * continuation and this repository go to SdPlaybackDownloadObserver. If the caller is
     * cancelled, invokeOnCancellation disposes that observer.
     */
    override suspend fun downloadSdPlayback(
        saveFile: File,
        tempFile: File,
        playbackData: PlayBackData,
    ): NPlayerCommandResult =
        suspendCancellableCoroutine { continuation ->
            logRequest(
                "downloadSdPlayback",
                "saveFile=${saveFile.absolutePath}, tempFile=${tempFile.absolutePath}, playback=$playbackData",
            )
            val startedPlayer = player
            if (startedPlayer == null) {
                logResponse("downloadSdPlayback", "code=-1, message=player unavailable")
                continuation.resume(NPlayerCommandResult.Failure(-1, "player unavailable"))
                return@suspendCancellableCoroutine
            }
            val observer = SdPlaybackDownloadObserver(
                saveFile,
                tempFile,
                playbackData,
                continuation,
                this,
            )
            continuation.invokeOnCancellation {
                observer.dispose()
            }
            startedPlayer.downloadPlayback(observer)
        }

    /**
     * Returns the raw code and message pair unchanged. Parsing is only for the log, and
     * runCatching keeps a parse error from failing the call. Without a player the result is (-1,
     * "").
     */
    override suspend fun sendLiveUserData(json: String): Pair<Int, String> {
        logRequest("sendLiveUserData", "json=$json")
        val activePlayer = player ?: return Pair(-1, "").also { result ->
            logResponse("sendLiveUserData", "code=-1, parsed=null, message=NPlayer unavailable")
        }
        val response = activePlayer.sendUserData(json)
        val (code, message) = response
        val event = runCatching { NPlayerEventParser.parse(message) }.getOrNull()
        logResponse("sendLiveUserData", "code=$code, parsed=${event ?: message}")
        return response
    }

    /**
     * Tests one bit of the resolved function list. Example: funcList 0x10002000 passes both this
     * check and isDeviceOnline. A list of 0, meaning nothing is known or cached, fails both.
     */
    override fun isDeviceReady(userDevice: UserDevice): Boolean =
        (resolveFuncList(userDevice) and 0x10000000L) != 0L

    /**
     * Tests a different bit of the same list that isDeviceReady uses.
     */
    override fun isDeviceOnline(userDevice: UserDevice): Boolean =
        (resolveFuncList(userDevice) and 0x2000L) != 0L

    /**
     * Sends the TF-status command over the live user-data channel and builds SdCardData from the
     * JSON reply. Any parse error, missing key or non-JSON reply yields null.
     */
    override suspend fun fetchDeviceSettings(userDevice: UserDevice): SdCardData? {
        logRequest("fetchTfCardStatus", "tid=${userDevice.device.tid}, command=get_tf_status")
        val startedPlayer = player ?: return null.also {
            logResponse("fetchTfCardStatus", "result=null, message=NPlayer unavailable")
        }
        // The status count is set on the player before the command is sent.
        startedPlayer.setTfStatusCount(TF_STATUS_COUNT)
        // If the player disappears between the two calls, the reply is "", and JSONObject then
        // throws into the catch below.
        val response = sendLiveUserData(GET_TF_STATUS_COMMAND).second

        return try {
            val jSONObject = JSONObject(response)
            // "state" takes precedence over "status". Example:
            // {"status":1,"total":100,"remain":40} gives SdCardData(1, 100, 40).
            val sdState = if (jSONObject.has("state")) {
                jSONObject.getInt("state")
            } else {
                jSONObject.getInt("status")
            }
            // On success the state is also stored in preferences, keyed by the device id string.
            SdCardData(
                sdState.toLong(),
                jSONObject.getLong("total"),
                jSONObject.getLong("remain")
            ).also { data ->
                UtilSharedPre.putInt(userDevice.device.id.toString(), sdState)
                logResponse(
                    "fetchTfCardStatus",
                    "state=$sdState, remain=${data.sdRemain}, total=${data.sdTotal}"
                )
            }
        } catch (e: Exception) {
            logResponse("fetchTfCardStatus", "result=null, exception=${e.javaClass.simpleName}, message=${e.message}")
            null
        }
    }

    /**
     * Returns -1 without a player. Otherwise it waits for the talk-stop callback and maps code 0
     * to Success and any other code to Failure with the device message.
     */
    override suspend fun stopLiveTalk(): NPlayerCommandResult {
        logRequest("stopLiveTalk", "tid=$currentTid")
        val activePlayer = player ?: return NPlayerCommandResult.Failure(
            -1,
            "NPlayer unavailable"
        ).also { result ->
            logResponse("stopLiveTalk", "success=false, code=-1, message=NPlayer unavailable")
        }
        val (code, message) = awaitActionResult { listener ->
            activePlayer.liveStopTalk(listener)
        }
        return if (code == 0) {
            NPlayerCommandResult.Success.also { result ->
                logResponse("stopLiveTalk", "success=true, code=$code, message=$message")
            }
        } else {
            NPlayerCommandResult.Failure(code, message).also { result ->
                logResponse("stopLiveTalk", "success=false, code=$code, message=$message")
            }
        }
    }

    /**
     * Only sends the query. The returned code and reply are discarded here.
     */
    override suspend fun fetchCloudConfig() {
        sendLiveUserData("""{"data":{"hd_sd":"get"}}""")
    }

    /**
     * Reads the low-battery protection percent. tVersion 1 goes through an IoT request and parses
     * its JSON. Other versions read it through NIot.readProperty3. Every failure path returns
     * null.
     */
    override suspend fun fetchTaskStatus(tid: String, tVersion: Int): Int? {
        logRequest("fetchBatteryProtectPercent", "tid=$tid, tVersion=$tVersion")
        return if (tVersion == 1) {
            val response = sendIotRequest(tid, "lowBatteryProtectval")
            when (response) {
                is IotResponse.Success -> {
                    try {
                        // requireNotNull throws on missing data, and Throwable is caught below, so
                        // a null body or a wrong JSON shape both give null.
                        JSONObject(requireNotNull(response.data.data))
                            .getJSONObject("data")
                            .getInt("getBatteryProtectPercent")
                    } catch (e: Throwable) {
                        null
                    }
                }

                is IotResponse.Failure -> null
            }.also { percent ->
                logResponse("fetchBatteryProtectPercent", "percent=$percent")
            }
        } else {
            // The isActive checks stop a second resume, and stop a resume after the caller has
            // been cancelled.
            suspendCancellableCoroutine { continuation ->
                NIot.readProperty3(tid, "lowBatteryProtectval", object : OnResult1Listener<PropertyData> {
                    override fun onSuccess(data: PropertyData) {
                        logResponse("fetchBatteryProtectPercent", "percent=${data.lowBatteryProtectval}")
                        if (continuation.isActive) {
                            continuation.resume(data.lowBatteryProtectval)
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        logResponse("fetchBatteryProtectPercent", "percent=null, code=$code, message=$message")
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }

                    override fun onStart() = Unit
                }, 2)
            }
        }
    }

    /**
     * Sends the status query through sendSlAlarm. A null result means a non-zero code, an
     * exception or no parsed state.
     */
    override suspend fun fetchDeviceConfig(userDevice: UserDevice): AlarmState? =
        sendSlAlarm(userDevice, "get_status")

    override suspend fun startSlAlarm(userDevice: UserDevice): AlarmState? =
        sendSlAlarm(userDevice, "start_sl")

    /**
     * Any non-null alarm state counts as a successful stop.
     */
    override suspend fun stopSlAlarm(userDevice: UserDevice): Boolean =
        sendSlAlarm(userDevice, "stop") != null

    /**
     * Sends the "get" query, so this reads the current light state rather than setting a mode.
     */
    override suspend fun setLightMode(type: LightControlType): LightControlResult =
        sendLightCommand(type, "get")

    /**
     * Maps the flag to the "on" or "off" command value.
     */
    override suspend fun setLightEnabled(type: LightControlType, enabled: Boolean): LightControlResult =
        sendLightCommand(type, if (enabled) "on" else "off")

    /**
     * The permission is checked before the player. A denied RECORD_AUDIO permission therefore
     * reports -2 even when no player exists.
     */
    override suspend fun startLiveTalk(): NPlayerCommandResult {
        logRequest("startLiveTalk", "tid=$currentTid")
        if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return NPlayerCommandResult.Failure(
                -2,
                "RECORD_AUDIO permission denied"
            ).also { result ->
                logResponse("startLiveTalk", "success=false, code=-2, message=RECORD_AUDIO permission denied")
            }
        }
        val activePlayer = player ?: return NPlayerCommandResult.Failure(
            -1,
            "NPlayer unavailable"
        ).also { result ->
            logResponse("startLiveTalk", "success=false, code=-1, message=NPlayer unavailable")
        }
        val (code, message) = awaitActionResult { listener ->
            activePlayer.liveStartTalk(listener)
        }
        return if (code == 0) {
            NPlayerCommandResult.Success.also { result ->
                logResponse("startLiveTalk", "success=true, code=$code, message=$message")
            }
        } else {
            NPlayerCommandResult.Failure(code, message).also { result ->
                logResponse("startLiveTalk", "success=false, code=$code, message=$message")
            }
        }
    }

    /**
     * Sets the mode to LIVE before checking the player. It returns Started(null) in both cases,
     * and only the log shows whether playback actually started.
     */
    override suspend fun fetchDeviceTime(userDevice: UserDevice): NPlayerStartResult.Started {
        logRequest("startInitialLivePlayback", "tid=${userDevice.device.tid}")
        playerModeState.value = PlayerMode.LIVE
        val activePlayer = player ?: return NPlayerStartResult.Started(null).also {
            logResponse("startInitialLivePlayback", "started=false, message=NPlayer unavailable")
        }
        activePlayer.livePlay()
        startBitratePolling()
        return NPlayerStartResult.Started(null).also {
            logResponse("startInitialLivePlayback", "started=true")
        }
    }

    override suspend fun queryCloudItems(
        userDevice: UserDevice,
        startTime: Long,
        endTime: Long,
        eventTypes: String,
        indexFileNum: Int,
        pagedId: String?,
    ): CloudResult<*> {
        logRequest(
            "fetchCloudEventList",
            "tid=${userDevice.device.tid}, startTime=$startTime, endTime=$endTime, type=$eventTypes, count=$indexFileNum, pagedId=$pagedId, tVersion=${userDevice.device.tVersion}"
        )
        return queryCloudData(
            userDevice.device.tid,
            startTime,
            endTime,
            eventTypes,
            indexFileNum,
            pagedId,
            userDevice.device.tVersion,
        ).also {
            logResponse("fetchCloudEventList", describeCloudResult(it))
        }
    }

    /**
     * Passes timeZone to queryCloudDates as the device's time offset.
     */
    override suspend fun seekDevicePlayback(userDevice: UserDevice, timeZone: Int): CloudResult<*> {
        logRequest(
            "fetchCloudDateList",
            "tid=${userDevice.device.tid}, timeOffset=$timeZone, tVersion=${userDevice.device.tVersion}"
        )
        return queryCloudDates(
            userDevice.device.tid,
            timeZone,
            userDevice.device.tVersion,
        ).also {
            logResponse("fetchCloudDateList", describeCloudResult(it))
        }
    }

    /**
     * Returns true at once for tVersion 1 or an already connected player. Otherwise it starts a
     * connection, unless one is already in progress, and polls every 200 ms. It returns false if
     * no connection appears within the timeout.
     */
    override suspend fun preparePlaybackConnection(tVersion: Int, timeoutMs: Long): Boolean {
        val activePlayer = player ?: return false
        if (tVersion == 1 || activePlayer.isPlaybackConnected()) {
            return true
        }
        if (!activePlayer.isPlaybackConnecting()) {
            activePlayer.playbackPlay(0L, 0L, null, true)
        }
        // The timeout is at least 1000 ms. Example: timeoutMs 500 still waits up to 1000 ms,
        // roughly five polls.
        return withTimeoutOrNull(timeoutMs.coerceAtLeast(1_000L)) {
            while (!activePlayer.isPlaybackConnected()) {
                delay(200L)
            }
            true
        } ?: false
    }

    /**
     * Bridges the player's SD record list callback. Without a player it fails at once with -1.
     * Otherwise it resumes with Success or with the device's error code.
     */
    override suspend fun querySdRecords(
        startTime: Long,
        endTime: Long,
        pageIndex: Int,
        pageSize: Int,
        playbackType: String,
    ): NPlayerPlaybackResult<ArrayList<PlayBackData>> =
        suspendCancellableCoroutine { continuation ->
            logRequest(
                "fetchSdPlaybackList",
                "startTimeSec=$startTime, endTimeSec=$endTime, page=$pageIndex, pageSize=$pageSize, recType=$playbackType"
            )
            val activePlayer = player
            if (activePlayer == null) {
                logResponse("fetchSdPlaybackList", "code=-1, message=NPlayer unavailable")
                continuation.resume(NPlayerPlaybackResult.Failure(-1, "NPlayer unavailable"))
                return@suspendCancellableCoroutine
            }
            activePlayer.fetchSdPlaybackList(
                startTime,
                endTime,
                pageIndex,
                pageSize,
                playbackType,
                object : OnResult1Listener<ArrayList<PlayBackData>> {
                    override fun onStart() = Unit

                    override fun onSuccess(data: ArrayList<PlayBackData>) {
                        logResponse("fetchSdPlaybackList", "success=true, count=${data.size}")
                        if (continuation.isActive) {
                            continuation.resume(NPlayerPlaybackResult.Success(data))
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        logResponse("fetchSdPlaybackList", "success=false, code=$code, message=$message")
                        if (continuation.isActive) {
                            continuation.resume(NPlayerPlaybackResult.Failure(code, message))
                        }
                    }
                }
            )
        }

    /**
     * Same bridge for the SD date list, with the requested Locale forwarded to the player.
     */
    override suspend fun queryPlaybackPage(
        startTime: Long,
        endTime: Long,
        pageIndex: Int,
        pageSize: Int,
        language: Locale,
    ): NPlayerPlaybackResult<ArrayList<String>> =
        suspendCancellableCoroutine { continuation ->
            logRequest(
                "fetchSdDateList",
                "startTimeMillis=$startTime, endTimeMillis=$endTime, page=$pageIndex, pageSize=$pageSize, language=$language"
            )
            val activePlayer = player
            if (activePlayer == null) {
                logResponse("fetchSdDateList", "code=-1, message=NPlayer unavailable")
                continuation.resume(NPlayerPlaybackResult.Failure(-1, "NPlayer unavailable"))
                return@suspendCancellableCoroutine
            }
            activePlayer.fetchSdDateList(
                startTime,
                endTime,
                pageIndex,
                pageSize,
                language,
                object : OnResult1Listener<ArrayList<String>> {
                    override fun onStart() = Unit

                    override fun onSuccess(data: ArrayList<String>) {
                        logResponse("fetchSdDateList", "success=true, count=${data.size}")
                        if (continuation.isActive) {
                            continuation.resume(NPlayerPlaybackResult.Success(data))
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        logResponse("fetchSdDateList", "success=false, code=$code, message=$message")
                        if (continuation.isActive) {
                            continuation.resume(NPlayerPlaybackResult.Failure(code, message))
                        }
                    }
                }
            )
        }

    /**
     * Both outcomes resume with an Int, either the error code or the success value, so the caller
     * tells them apart only by value.
     */
    override suspend fun deleteCloudItems(userDevice: UserDevice, fileKeys: List<String>): Int =
        suspendCancellableCoroutine { continuation ->
            logRequest(
                "deleteCloudItems",
                "tid=${userDevice.device.tid}, count=${fileKeys.size}"
            )
            NCloud.deleteItems(
                userDevice.device.tid,
                fileKeys,
                object : OnCmNaItemsDeleteListener {
                    override fun onError(code: Int, message: String?) {
                        logResponse("deleteCloudItems", "code=$code, message=$message")
                        if (continuation.isActive) {
                            continuation.resume(code)
                        }
                    }

                    override fun onSuccess(value: Int) {
                        logResponse("deleteCloudItems", "code=$value")
                        if (continuation.isActive) {
                            continuation.resume(value)
                        }
                    }
                },
                userDevice.device.tVersion,
            )
        }

    /**
     * Runs startRecordInternal with isLiveRecord true, which records the live stream.
     */
    override fun startLocalRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult =
        startRecordInternal(
            uid = uid,
            isLiveRecord = true,
            callbacks = callbacks,
            userDevice = userDevice,
        )

    /**
     * Runs startRecordInternal with isLiveRecord false, which records playback.
     */
    override fun startLiveRecording(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult =
        startRecordInternal(
            uid = uid,
            isLiveRecord = false,
            callbacks = callbacks,
            userDevice = userDevice,
        )

    /**
     * Starts recording the next playback segment. File names follow startRecordInternal, but
     * without the splicing substitution, so a two-channel device always gets separate -1 and -2
     * files.
     */
    override fun startPlaybackRecord(
        uid: Long,
        userDevice: UserDevice,
        callbacks: RecordCallbacks,
    ): RecordStartResult {
        logRequest("startPlaybackRecordNextSegment", "uid=$uid, tid=${userDevice.device.tid}")
        val activePlayer = player ?: return RecordStartResult(false).also {
            logResponse("startPlaybackRecordNextSegment", "started=false, message=NPlayer unavailable")
        }
        val device = userDevice.device
        val hasSecondaryCamera = device.isMoreChanel(userDevice.cameraNum)
        val saveDirectory = UtilFile.getRecordDir()
        // Example: uid 7, device id 42 and millisecond time T give 7_42_T.mp4, or 7_42_T-1.mp4 and
        // 7_42_T-2.mp4 when a second camera exists.
        val baseName = "${uid}_${device.id}_${System.currentTimeMillis()}"
        val primaryFileName = if (hasSecondaryCamera) "${baseName}-1.mp4" else "$baseName.mp4"
        val secondaryFileName = if (hasSecondaryCamera) "${baseName}-2.mp4" else ""
        // listOfNotNull drops the second path when secondaryFileName is empty, so single-camera
        // callers get one path.
        val fileNames = listOfNotNull(
            "$saveDirectory${File.separator}$primaryFileName",
            secondaryFileName
                .takeIf { it.isNotEmpty() }
                ?.let { "$saveDirectory${File.separator}$it" },
        )
        val started = activePlayer.startPlaybackRecordNextSegment(
            saveDirectory!!,
            primaryFileName,
            secondaryFileName,
            createRecordListener(
                callbacks = callbacks,
                fileNames = fileNames,
                modeMessage = "playback",
            ),
        )
        return RecordStartResult(started, fileNames).also {
            logResponse(
                "startPlaybackRecordNextSegment",
                "started=$started, paths=$fileNames"
            )
        }
    }

    /**
     * Does nothing unless a live recording is running.
     */
    override fun stopLocalRecording() {
        val activePlayer = player ?: return
        if (activePlayer.isLiveRecording()) {
            activePlayer.stopLiveRecord()
        }
    }

    /**
     * Does nothing unless a playback recording is running.
     */
    override fun stopPlaybackRecording() {
        val activePlayer = player ?: return
        if (activePlayer.isPlaybackRecording()) {
            activePlayer.stopPlaybackRecord()
        }
    }

    /**
     * The definition is saved per tid and stored in the field even without a player. The player is
     * then initialized for live view with that definition.
     */
    override fun setDefinition(definition: Int) {
        logRequest("initLivePlayer", "tid=$currentTid, definition=$definition")
        UtilSharedPre.putInt("SHARE_DEFINITION_IOT$currentTid", definition)
        setDefinition2(definition)
        player?.initLive(definition)
        logResponse("initLivePlayer", "initialized=${player != null}, definition=$definition")
    }

    /**
     * Starts live playback, marks the mode LIVE and restarts bitrate polling. The mode and polling
     * change even when no player exists.
     */
    override fun livePlay() {
        logRequest("livePlay", "tid=$currentTid")
        player?.livePlay()
        playerModeState.value = PlayerMode.LIVE
        startBitratePolling()
    }

    /**
     * Null is a no-op. The zoom commands are sent without waiting for or checking the device
     * reply.
     */
    override suspend fun applySessionSettings(state: NPlayerInitialPropertyState?) {
        if (state == null) return
        when {
            // Checked in order: isTrinocular wins over isZoom and isDigitalZoom, so a state matching
            // both sends zoom 300.
            state.isTrinocular -> {
                sendLiveUserData("""{"data":{"zoom":300}}""")
            }
            state.isZoom || state.isDigitalZoom -> {
                sendLiveUserData("""{"data":{"zoom":200}}""")
            }
            else -> Unit
        }
    }

    /**
     * Without the live channel, it writes the tfFormat property with value 1. With the live
     * channel, it returns Success no matter which code comes back.
     */
    override suspend fun formatSdCard(
        userDevice: UserDevice,
        useFunLiveChannel: Boolean,
        fallbackCommand: String?,
        fallbackDelayMs: Long,
    ): NPlayerCommandResult {
        if (!useFunLiveChannel) {
            return updateProperty(
                userDevice.device.tid,
                "tfFormat",
                1,
                getPropertyData(),
                userDevice.device.tVersion,
            )
        }
        val code = sendLiveUserData("""{"data":{"tf_format":"set"}}""").first
        // A code of 0 skips the fallback. A non-zero code with no fallback also ends here.
        if (code == 0 || fallbackCommand == null) {
            return NPlayerCommandResult.Success
        }
        // Example: fallbackDelayMs 2000 waits two seconds before sending fallbackCommand, whose
        // reply is ignored.
        delay(fallbackDelayMs)
        sendLiveUserData(fallbackCommand)
        return NPlayerCommandResult.Success
    }

    /**
     * Returns early when the value is unchanged, so preferences are written only on a change. The
     * key uses currentTid, which initialize reads back.
     */
    override fun setTVersion(version: Int) {
        if (zoomVersion.value == version) return
        zoomVersionState.value = version
        UtilSharedPre.putInt("SHARE_PRE_ZOOM_VERSION_$currentTid", version)
    }

    /**
     * Maps 1 to SD_PLAYBACK, 2 to CLOUD_PLAYBACK and any other value to IDLE. Polling stops first,
     * so bitrate also drops to 0.
     */
    override fun setPlayerMode(mode: Int) {
        stopBitratePolling()
        playerModeState.value = when (mode) {
            1 -> PlayerMode.SD_PLAYBACK
            2 -> PlayerMode.CLOUD_PLAYBACK
            else -> PlayerMode.IDLE
        }
    }

    override fun seekPlaybackTime(time: Long, playbackData: PlayBackData) {
        logRequest("playbackSeek", "time=$time, playback=$playbackData")
        player?.playbackSeek(time, playbackData)
    }

    /**
     * Finds ComMainAct by name and, when it has a user, registers NIot with that user's phone. If
     * the phone is null or empty, the email is used instead. If the chosen value is null, !!
     * throws.
     */
    override fun clearSnapshot() {
        val mainActivity = UtilActivity.getInstance().getActivity("ComMainAct") as? ComMainAct
        mainActivity?.user?.let { user ->
            NIot.register(
                "sample_app",
                (if (TextUtils.isEmpty(user.phone)) user.email else user.phone)!!,
                user.tAccessId,
                user.tAccessToken,
                ""
            )
        }
    }

    /**
     * Bridges NIot.writeProperty3. It resumes with Success or with Failure carrying the device
     * code and message.
     */
    override suspend fun updateProperty(
        tid: String,
        path: String,
        value: Any?,
        propertyData: PropertyData?,
        tVersion: Int,
    ): NPlayerCommandResult =
        suspendCancellableCoroutine { continuation ->
            logRequest(
                "writeProperty",
                "tid=$tid, path=$path, value=$value, tVersion=$tVersion"
            )
            NIot.writeProperty3(
                tid,
                path,
                value,
                propertyData,
                object : OnResult1Listener<PropertyData> {
                    override fun onStart() = Unit

                    override fun onSuccess(data: PropertyData) {
                        // The written data is applied to whichever player is current, without
                        // checking its tid.
                        player?.let { activePlayer ->
                            applyPropertyToPlayer(activePlayer, data)
                        }
                        logResponse("writeProperty", "success=true, property=$data")
                        if (continuation.isActive) {
                            continuation.resume(NPlayerCommandResult.Success)
                        }
                    }

                    override fun onError(code: Int, message: String) {
                        logResponse("writeProperty", "success=false, code=$code, message=$message")
                        if (continuation.isActive) {
                            continuation.resume(NPlayerCommandResult.Failure(code, message))
                        }
                    }
                },
                tVersion,
            )
        }

    /**
     * Stops polling and removes the model listener first. Player listeners are detached before the
     * player is released, so no further callbacks reach the flows. Calling release again with no
     * player still resets the mode.
     */
    override fun release() {
        stopBitratePolling()
        removeModelListener()
        player?.apply {
            // The typed null lets each setter call resolve to the overload for that listener type.
            setOnLiveBufferingListener(null as OnLiveBufferingListener?)
            setOnLiveStatusListener(null as OnLiveStatusListener?)
            setOnPlayBackStatusListener(null as OnPlayBackStatusListener?)
            // A throwing release is only logged, so the player field is still cleared and the mode
            // still reset.
            runCatching { release() }
                .onFailure { error ->
                    logResponse("release", "success=false, exception=${error.javaClass.simpleName}, message=${error.message}")
                }
        }
        player = null
        playerModeState.value = PlayerMode.IDLE
    }

    /**
     * Only stores the value. The player is not touched.
     */
    fun setDefinition2(definition: Int) {
        this.definition = definition
    }

    /**
     * Responses are prefixed "<--" and requests "-->" under one tag, so the two can be paired in
     * the log.
     */
    internal fun logResponse(method: String, content: String) {
        UtilLog.logDebug(TAG, "<-- $method $content")
    }

    private fun logRequest(method: String, content: String) {
        UtilLog.logDebug(TAG, "--> $method $content")
    }

    private fun createLiveBufferingListener(tid: String): OnLiveBufferingListener =
        object : OnLiveBufferingListener {
            // Each event is tagged with the tid captured when the listener was created.
            override fun onBuffering(isBuffering: Boolean, player: Int) {
                logResponse("onLiveBufferingChanged", "isBuffering=$isBuffering, player=$player, tid=$tid")
                liveStatusSource.tryEmit(LiveStatusEvent.OnBuffering(isBuffering, player, tid))
            }
        }

    private fun createLiveStatusListener(tid: String): OnLiveStatusListener =
        object : OnLiveStatusListener {
            override fun onStatus(status: Int, player: Int) {
                logResponse("onLiveStatus", "status=$status, player=$player, tid=$tid")
                liveStatusSource.tryEmit(LiveStatusEvent.OnStatus(status, player, tid))
            }

            // The count goes to the viewerNumber state flow and to the event stream.
            override fun onViewerNumber(number: Int, player: Int) {
                logResponse("onViewerNumber", "number=$number, player=$player, tid=$tid")
                viewerNumberState.value = number
                liveStatusSource.tryEmit(LiveStatusEvent.OnViewerNumber(number, player, tid))
            }

            // The parsed form is only logged. The raw string is emitted, so collectors parse it
            // themselves.
            override fun onData(data: String) {
                val event = runCatching { NPlayerEventParser.parse(data) }.getOrNull()
                logResponse("onUserData", "parsed=${event ?: data}, tid=$tid")
                liveStatusSource.tryEmit(LiveStatusEvent.OnUserData(data, tid))
            }

            override fun onError(error: Int, player: Int) {
                logResponse("onLiveError", "error=$error, player=$player, tid=$tid")
                liveStatusSource.tryEmit(LiveStatusEvent.OnError(error, player, tid))
            }
        }

    /**
     * Playback events carry no tid, unlike the live events.
     */
    private fun createPlaybackStatusListener(): OnPlayBackStatusListener =
        object : OnPlayBackStatusListener {
            override fun onPlaybackStatus(status: Int, player: Int) {
                logResponse("onPlaybackStatus", "status=$status, player=$player")
                liveStatusSource.tryEmit(LiveStatusEvent.PlaybackStatus(status, player))
            }

            // The only callback here that is not logged.
            override fun onPlaybackTime(time: Long, player: Int) {
                liveStatusSource.tryEmit(LiveStatusEvent.PlaybackTime(time, player))
            }

            override fun onPlaybackFinished(time: Long, player: Int) {
                logResponse("onPlaybackFinished", "time=$time, player=$player")
                liveStatusSource.tryEmit(LiveStatusEvent.PlaybackFinished(time, player))
            }

            override fun onError(error: Int, player: Int) {
                logResponse("onPlaybackError", "error=$error, player=$player")
                liveStatusSource.tryEmit(LiveStatusEvent.PlaybackError(error, player))
            }
        }

    /**
     * The flag makes repeated calls no-ops until removeModelListener clears it.
     */
    private fun ensureModelListener(tVersion: Int) {
        if (modelListenerRegistered) {
            return
        }
        NIot.addModelListener2(modelListener, tVersion)
        modelListenerRegistered = true
    }

    private fun removeModelListener() {
        if (!modelListenerRegistered) {
            return
        }
        NIot.removeModelListener(modelListener)
        modelListenerRegistered = false
    }

    /**
     * Null pushes and pushes for another tid are ignored. Accepted data is applied to the player
     * before it is emitted, so a collector that reads the player sees the new values.
     */
    private fun onPropertyData(data: PropertyData?) {
        val propertyData = data ?: return
        if (propertyData.tid != currentTid) {
            return
        }
        player?.let { activePlayer ->
            applyPropertyToPlayer(activePlayer, propertyData)
        }
        propertyEventSource.tryEmit(propertyData)
    }

    /**
     * Cancels any running job first, so only one loop ever polls. The first sample comes after
     * 2000 ms. A missing player reads as 0.
     */
    private fun startBitratePolling() {
        bitrateJob?.cancel()
        bitrateJob = scope.launch {
            while (isActive) {
                delay(BITRATE_POLL_INTERVAL_MS)
                bitrateState.value = player?.getBitrate() ?: 0L
            }
        }
    }

    private fun stopBitratePolling() {
        bitrateJob?.cancel()
        bitrateJob = null
        bitrateState.value = 0L
    }

    /**
     * Checks run in order. -1 means no player, -2 means playback snapshot without playback
     * running, and -3 means live snapshot without live running. -4 means the device did not answer
     * within 10000 ms. Otherwise code 0 is Success and any other code is a Failure.
     */
    private suspend fun takeSnapshotInternal(
        uid: Long,
        isLive: Boolean,
        requestedFileName: String?,
        userDevice: UserDevice,
    ): NPlayerCommandResult {
        val mode = if (isLive) "live" else "playback"
        logRequest(
            "takeSnapshotInternal",
            "uid=$uid, tid=${userDevice.device.tid}, mode=$mode, requestedFile=$requestedFileName"
        )
        val activePlayer = player ?: return NPlayerCommandResult.Failure(
            -1,
            "NPlayer unavailable"
        ).also { result ->
            logResponse("takeSnapshotInternal", "success=false, code=-1, message=NPlayer unavailable")
        }
        if (!isLive && activePlayer.isPlaybackPlaying() != true) {
            return NPlayerCommandResult.Failure(-2, "Playback unavailable").also { result ->
                logResponse("takeSnapshotInternal", "success=false, code=-2, message=Playback unavailable")
            }
        }
        if (isLive && activePlayer.isLivePlaying() != true) {
            return NPlayerCommandResult.Failure(-3, "Live unavailable").also { result ->
                logResponse("takeSnapshotInternal", "success=false, code=-3, message=Live unavailable")
            }
        }
        val device = userDevice.device
        // Example: uid 7, device id 42 and time T give <snap dir>/7_42_T.png when the caller
        // passes no name.
        val fileName = requestedFileName
            ?: String.format(
                Locale.ENGLISH,
                "%s%s%d_%d_%d%s",
                UtilFile.getSnapDir(),
                File.separator,
                uid,
                device.id,
                System.currentTimeMillis(),
                ".png",
            )
        // withTimeoutOrNull returns null on timeout, and the elvis operator then returns the -4
        // failure.
        val result = withTimeoutOrNull(SNAPSHOT_TIMEOUT_MS) {
            awaitActionResult { listener ->
                if (isLive) {
                    activePlayer.liveSnapshot(fileName, listener)
                } else {
                    activePlayer.playbackSnapshot(fileName, listener)
                }
            }
        } ?: return NPlayerCommandResult.Failure(-4, "Snapshot timeout").also { failure ->
            logResponse("takeSnapshotInternal", "success=false, code=-4, message=Snapshot timeout")
        }
        val (code, message) = result
        return if (code == 0) {
            // The media scan runs only after a successful snapshot.
            UtilFile.scanMedia(fileName)
            NPlayerCommandResult.Success.also { success ->
                logResponse("takeSnapshotInternal", "success=true, file=$fileName")
            }
        } else {
            NPlayerCommandResult.Failure(code, message).also { failure ->
                logResponse("takeSnapshotInternal", "success=false, code=$code, message=$message")
            }
        }
    }

    /**
     * Builds the file names from uid, device id and the current time, then starts either live or
     * playback recording on the player. It returns the start flag together with the paths.
     */
    private fun startRecordInternal(
        uid: Long,
        isLiveRecord: Boolean,
        callbacks: RecordCallbacks,
        userDevice: UserDevice,
    ): RecordStartResult {
        val mode = if (isLiveRecord) "live" else "playback"
        logRequest("startRecordInternal", "uid=$uid, tid=${userDevice.device.tid}, mode=$mode")
        val activePlayer = player ?: return RecordStartResult(false).also {
            logResponse("startRecordInternal", "started=false, message=NPlayer unavailable")
        }
        val device = userDevice.device
        val hasSecondaryCamera = device.isMoreChanel(userDevice.cameraNum)
        val saveDirectory = UtilFile.getRecordDir()
        val baseName = "${uid}_${device.id}_${System.currentTimeMillis()}"
        val primaryFileName = if (hasSecondaryCamera) "${baseName}-1.mp4" else "$baseName.mp4"
        val secondaryFileName = if (hasSecondaryCamera) "${baseName}-2.mp4" else ""
        // Spliced live streams record both channels into the primary file
        val secondaryTarget = if (isLiveRecord && device.isSplicing()) primaryFileName else secondaryFileName
        // Single-channel devices have no second path, so callers get a one-element list.
        val fileNames = listOfNotNull(
            "$saveDirectory${File.separator}$primaryFileName",
            secondaryFileName.takeIf { it.isNotEmpty() && it != primaryFileName }
                ?.let { "$saveDirectory${File.separator}$it" },
        )
        // The listener receives the full path list, although onResult reports only its first
        // entry.
        val listener = createRecordListener(callbacks, fileNames, mode)
        val started = if (isLiveRecord) {
            activePlayer.startLiveRecord(
                saveDirectory!!,
                primaryFileName,
                secondaryTarget,
                listener
            )
        } else {
            activePlayer.startPlaybackRecord(
                saveDirectory!!,
                primaryFileName,
                secondaryTarget,
                listener
            )
        }
        return RecordStartResult(started, fileNames).also {
            logResponse("startRecordInternal", "started=$started, mode=$mode, paths=$fileNames")
        }
    }

    /**
     * Forwards progress and start to the callbacks. A result code of 0 counts as success, and only
     * the first path, or null for an empty list, is reported.
     */
    private fun createRecordListener(
        callbacks: RecordCallbacks,
        fileNames: List<String?>,
        modeMessage: String,
    ): OnRecordListener =
        object : OnRecordListener {
            override fun onPositionUpdated(duration: Long) {
                callbacks.onPositionUpdated(duration)
            }

            override fun onResult(code: Int) {
                logResponse("onRecordResult", "mode=$modeMessage, code=$code, paths=$fileNames")
                callbacks.onResult(code == 0, fileNames.firstOrNull())
            }

            override fun onStartRecord() {
                logResponse("onStartRecord", "mode=$modeMessage, paths=$fileNames")
                callbacks.onStart()
            }
        }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    private fun loadCachedProperty(tid: String): PropertyData? =
        UtilSharedPre.getString2("propertyData_$tid", null)?.let { json ->
            runCatching {
                UtilGson.fromJson(json, PropertyData::class.java)
            }.getOrNull()
        }

    /**
     * A stored 0, which is also the default when nothing is stored, or a negative value becomes
     * null.
     */
    private fun loadCachedFuncList(tid: String): Long? =
        UtilSharedPre.getLong("${tid}_SHARE_FUNC_LIST", 0L).takeIf { it > 0L }

    /**
     * True only for a non-null data object whose funcList is greater than 0.
     */
    private fun hasValidFuncList(data: PropertyData?): Boolean =
        data?.funcList?.takeIf { it > 0L } != null

    /**
     * Copies only the non-null fields, converting them to the player's field types, so missing
     * values never overwrite known ones. A funcList of 0 or less is also skipped, so it cannot
     * clear a known list.
     */
    private fun applyPropertyToPlayer(player: NPlayer, data: PropertyData) {
        data.batteryPercent?.let { player.curPropertyData.batteryPercent = it.toFloat() }
        data.batteryStat?.let { player.curPropertyData.batteryStat = it.toInt() }
        data.deviceNetMode?.let { player.curPropertyData.deviceNetMode = it.toInt() }
        data.funcList?.takeIf { it > 0L }?.let { player.curPropertyData.funcList = it }
        data.sdState?.let { player.curPropertyData.sdState = it.toLong() }
        data.sdTotal?.let { player.curPropertyData.sdTotal = it.toLong() }
        data.sdRemain?.let { player.curPropertyData.sdRemain = it.toLong() }
        data.csUpload?.let { player.curPropertyData.csUpload = it.toInt() }
        data.videoFlip?.let { player.curPropertyData.videoFlip = it.toInt() }
        data.antiFlicker?.let { player.curPropertyData.antiFlicker = it.toInt() }
        data.ledIndicator?.let { player.curPropertyData.ledIndicator = it.toInt() }
        data.talkVolume?.let { player.curPropertyData.talkVolume = it.toInt() }
        data.ringVolume?.let { player.curPropertyData.ringVolume = it.toInt() }
        data.allDayRecord?.let { player.curPropertyData.allDayRecord = it.toInt() }
        data.pirPostCfg?.let { player.curPropertyData.pirPostCfg = it.toInt() }
        data.keyPostCfg?.let { player.curPropertyData.keyPostCfg = it.toInt() }
        data.lowpowerPostCfg?.let { player.curPropertyData.lowpowerPostCfg = it.toInt() }
        data.smdActive?.let { player.curPropertyData.smdActive = it.toInt() }
        data.humanIndicator?.let { player.curPropertyData.humanIndicator = it.toInt() }
        data.pirSensit?.let { player.curPropertyData.pirSensit = it.toInt() }
        data.lpProtect?.let { player.curPropertyData.lpProtect = it.toInt() }
        data.powerMode?.let { player.curPropertyData.powerMode = it.toInt() }
        data.slMode?.let { player.curPropertyData.slMode = it.toInt() }
        data.timezone?.let { player.curPropertyData.timezone = it }
        data.rssi4g?.let { player.curPropertyData.rssi4g = it.toInt() }
        data.rssiWifi?.let { player.curPropertyData.rssiWifi = it.toInt() }
        data.humanTracking?.let { player.curPropertyData.humanTracking = it.toInt() }
        data.humanDetection?.let { player.curPropertyData.humanDetection = it.toInt() }
        data.petDetection?.let { player.curPropertyData.petDetection = it.toInt() }
        data.vehicleDetection?.let { player.curPropertyData.vehicleDetection = it.toInt() }
    }

    /**
     * Returns null unless a positive funcList exists, taken from the cached property or else the
     * cached list. The base object is mutated in place: the response, else the cached copy, else a
     * new PropertyData for the tid. Example: a response with an empty nid and a cache with nid "n"
     * and funcList 8 become that response with funcList 8 and nid "n".
     */
    private fun mergePropertyData(
        tid: String,
        propertyData: PropertyData?,
        cachedPropertyData: PropertyData?,
    ): PropertyData? {
        val funcList = cachedPropertyData?.funcList?.takeIf { it > 0L }
            ?: loadCachedFuncList(tid)
            ?: return null
        return (propertyData ?: cachedPropertyData ?: PropertyData(
            tid,
            null
        )).also { merged ->
            merged.funcList = funcList
            if (merged.nid.isNullOrEmpty()) {
                merged.nid = cachedPropertyData?.nid
            }
        }
    }

    /**
     * A funcList of 0 or less is not written, so a previously cached positive list survives.
     */
    private fun cacheFuncList(data: PropertyData, tid: String) {
        val funcList = data.funcList?.takeIf { it > 0L } ?: return
        UtilSharedPre.putLong("${tid}_SHARE_FUNC_LIST", funcList)
    }

    /**
     * Data without a positive funcList is never stored as JSON.
     */
    private fun cachePropertyData(data: PropertyData, tid: String) {
        if (!hasValidFuncList(data)) {
            return
        }
        UtilSharedPre.putString("propertyData_$tid", UtilGson.toJson(data))
    }

    /**
     * A Success holding a collection is logged as its size rather than its contents.
     */
    private fun describeCloudResult(result: CloudResult<*>): String =
        when (result) {
            is CloudResult.Success -> {
                val data = result.data
                if (data is Collection<*>) {
                    "success=true, count=${data.size}"
                } else {
                    "success=true, data=$data"
                }
            }

            is CloudResult.Failure -> "success=false, code=${result.code}, message=${result.msg}"
        }

    /**
     * The live player's funcList wins when positive. Otherwise the cached value for the given
     * device's tid is used, and 0 means nothing is known. The userDevice argument only supplies
     * that fallback key.
     */
    private fun resolveFuncList(userDevice: UserDevice): Long {
        val current = player?.getCurPropertyData()?.funcList ?: 0L
        return if (current > 0L) current else UtilSharedPre.getLong("${userDevice.device.tid}_SHARE_FUNC_LIST", 0L)
    }

    /**
     * tVersion 1 writes through NIotPropertyWriter. Other versions send do_s_l_alarm over the live
     * channel and parse the reply only when the code is 0. Any exception becomes null.
     */
    private suspend fun sendSlAlarm(userDevice: UserDevice, value: String): AlarmState? {
        val device = userDevice.device
        logRequest("sendSlAlarm", "tid=${device.tid}, value=$value, tVersion=${device.tVersion}")
        return try {
            val result = if (device.tVersion == 1) {
                NIotPropertyWriter().writeSlAlarm(device.tid, value)
            } else {
                val (code, message) = sendLiveUserData("{\"data\":{\"do_s_l_alarm\":\"$value\"}}")
                if (code == 0) {
                    NIotPropertyWriter.parseAlarmState(2, value, message)
                } else {
                    null
                }
            }
            logResponse("sendSlAlarm", "result=$result")
            result
        } catch (error: Exception) {
            logResponse(
                "sendSlAlarm",
                "result=null, exception=${error.javaClass.simpleName}, message=${error.message}"
            )
            null
        }
    }

    /**
     * These limits drive the retry, polling, snapshot-timeout and replay-buffer behaviour above.
     */
    companion object {
        private const val TAG = "NPlayerRepository"
        private const val EVENT_BUFFER_SIZE = 8
        private const val MAX_PROPERTY_ATTEMPTS = 4
        private const val PROPERTY_RETRY_DELAY_MS = 1000L
        private const val BITRATE_POLL_INTERVAL_MS = 2000L
        private const val SNAPSHOT_TIMEOUT_MS = 10000L
        private const val TF_STATUS_COUNT = 5

        private const val GET_TF_STATUS_COMMAND = "{\"data\":{\"get_tf_status\":\"get\"}}"

        private const val LASER_COMMAND_KEY = "laser_ctrl"

        private const val WHITE_LIGHT_COMMAND_KEY = "wled_ctrl"
    }

    /**
     * Sends a light command and checks that the reply is a LightControl event echoing the same
     * type and command. A "get" reply must be "on" or "off". A set reply must be "0". A parse
     * exception is not caught here and reaches the caller.
     */
    private suspend fun sendLightCommand(
        type: LightControlType,
        switchState: String,
    ): LightControlResult {
        val key = when (type) {
            LightControlType.WHITE -> WHITE_LIGHT_COMMAND_KEY
            LightControlType.LASER -> LASER_COMMAND_KEY
        }
        val json = "{\"data\":{\"$key\":\"$switchState\"}}"
        // Example: LASER with "on" sends {"data":{"laser_ctrl":"on"}}. A reply result of "0" gives
        // Success(true).
        val (code, message) = sendLiveUserData(json)
        // A non-zero transport code is reported as it is, before the reply is parsed.
        if (code != 0) {
            return LightControlResult.Failure(code)
        }
        val event = NPlayerEventParser.parse(message) as? NPlayerUserDataEvent.LightControl
            ?: return LightControlResult.Failure()
        // A reply for the other light, or for a different command, counts as a failure with no
        // code.
        if (event.type != type || event.command != switchState) {
            return LightControlResult.Failure()
        }
        if (switchState == "get") {
            // Example: a get reply of "on" gives Success(true). A reply of "5" gives Failure(5),
            // and any non-numeric text gives Failure(null).
            return when (event.result) {
                "on" -> LightControlResult.Success(true)
                "off" -> LightControlResult.Success(false)
                else -> LightControlResult.Failure(event.result.toIntOrNull())
            }
        }
        // Example: "off" with result "0" gives Success(false). Result "3" gives Failure(3).
        return if (event.result == "0") {
            LightControlResult.Success(switchState == "on")
        } else {
            LightControlResult.Failure(event.result.toIntOrNull())
        }
    }
}
