/*
 * Runs SD card and cloud playback on the live-view screen, with PlaybackSession holding the
 * in-flight jobs and the item being played. onPlaybackIntent routes intents to openPlayback, the
 * day and filter selectors, and loadPlaybackPage. loadPlaybackPage replaces listJob and fills the
 * list, the paging fields and the download states. playSd and playCloudPlaybackItem set exactly
 * one of sdItem or cloudItem, and seeking, pausing and the player callbacks (onPlaybackStatus,
 * onPlaybackTime, onPlaybackFinished, onPlaybackError) read whichever is set. SD item times are in
 * milliseconds and cloud item times in seconds. Event playback waits on listJob, loading pages
 * until it finds the recording that holds the event.
 */
package libm.cameraapp.main.stream.compose.presentation

import androidx.lifecycle.viewModelScope
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.ActionPanelTab
import libm.cameraapp.main.stream.compose.ui.PlaybackEventType
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingSource
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingStage
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingUiState
import libm.cameraapp.main.stream.compose.ui.FakeLoadingMode
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.PlaybackTimelineLoadState
import libm.cameraapp.main.stream.compose.ui.SdDownloadState
import libm.cameraapp.main.stream.compose.ui.SdPlaybackEventType
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.data.NPlayerPlaybackResult
import libm.cameraapp.main.stream.data.PlayerMode
import libm.cameraapp.main.stream.util.CloudResult
import libp.camera.data.data.UserDevice
import libp.camera.player.data.CloudData
import libp.camera.player.data.CloudDate
import libp.camera.player.data.PlayBackData
import libp.camera.tool.UtilCloudVideoFile
import libp.camera.tool.UtilConst
import libp.camera.tool.UtilFile
import libp.camera.tool.UtilSharedPre

/**
 * SD card and cloud playback of the live-view screen: the source sheet, the day's list and
 * timeline with paging, date and event filters, play, seek and pause, downloads, cloud edit
 * (select, download, delete), the cloud-expired banner and the ads tips answers.
 */
internal class PlaybackSession {
    /**
     * Only one list load is in flight at a time: each load cancels this job before starting its
     * own, and startSdEventPlayback joins it to wait for a page.
     */
    var listJob: Job? = null
    /**
     * While this is non-null, beginEventPlaybackIfPending starts no other event playback.
     */
    var eventPlaybackJob: Job? = null
    /** The SD recording being played, for the position and seeks. */
    var sdItem: PlayBackData? = null
    /** The cloud clip being played, for seeks. */
    var cloudItem: CloudData? = null
}

/**
 * A full SD page of 50 means another page may exist.
 */
private const val SD_PAGE_SIZE = 50
/**
 * Cloud pages follow a cursor from the last item, not a page number.
 */
private const val CLOUD_PAGE_SIZE = 20
/**
 * DAY_SECONDS is seconds in a day; it is multiplied by 1000 wherever day bounds are in
 * milliseconds.
 */
private const val DAY_SECONDS = 86_400L
/**
 * This is the look-back window of the SD date query.
 */
private const val SD_DATE_DAYS = 365L

/** Answers the playback intents that onIntent hands on. */
internal fun Stream2ViewModel.onPlaybackIntent(intent: Stream2Intent) {
    // The source dialog needs no device; every other intent is dropped when there is no current
    // device.
    when (intent) {
        Stream2Intent.ReplayClick -> uiState.update { it.copy(isPlaybackSourceDialogVisible = true) }
        Stream2Intent.DismissPlaybackSourceDialog -> uiState.update { it.copy(isPlaybackSourceDialogVisible = false) }
        else -> onDevicePlaybackIntent(currentUserDevice() ?: return, intent)
    }
}

private fun Stream2ViewModel.onDevicePlaybackIntent(device: UserDevice, intent: Stream2Intent) {
    // Each branch only updates uiState or calls a helper below; the device is passed to those that
    // query or play.
    when (intent) {
        is Stream2Intent.PlaybackSourceSelected -> openPlayback(intent.tab)
        Stream2Intent.SdClick -> openPlayback(PlaybackTab.SD)
        Stream2Intent.CloudClick -> openPlayback(PlaybackTab.CLOUD)
        is Stream2Intent.ActionPanelTabClick -> when (intent.tab) {
            // The SD and cloud tabs open playback and load a list; other tabs only switch the
            // panel.
            ActionPanelTab.SD_CARD -> openPlayback(PlaybackTab.SD)
            ActionPanelTab.CLOUD_PLAYBACK -> openPlayback(PlaybackTab.CLOUD)
            else -> uiState.update { it.copy(actionPanelTab = intent.tab) }
        }
        Stream2Intent.BackToLiveClick -> backToLive()
        // The date handler runs in a coroutine and gets the state as it was at the click.
        Stream2Intent.PlaybackDateClick -> viewModelScope.launch { handlePlaybackDateClick(this@onDevicePlaybackIntent, uiState.value, device) }
        Stream2Intent.DismissPlaybackDateDialog -> uiState.update { it.copy(isPlaybackDateDialogVisible = false) }
        is Stream2Intent.PlaybackDateSelected -> selectPlaybackDate(intent.date)
        Stream2Intent.PlaybackEventClick -> uiState.update { it.copy(isPlaybackEventDialogVisible = true) }
        Stream2Intent.DismissPlaybackEventDialog -> uiState.update { it.copy(isPlaybackEventDialogVisible = false) }
        is Stream2Intent.PlaybackEventSelected -> selectPlaybackEvent(intent.index)
        is Stream2Intent.PlaybackItemClick -> selectPlaybackItem(uiState.value, this, device, intent.index)
        // List load-more uses the current tab, while a timeline load-more names its own tab.
        Stream2Intent.LoadMorePlayback -> loadPlaybackPage(uiState.value.playbackTab, more = true)
        is Stream2Intent.PlaybackTimelineLoadMore -> loadPlaybackPage(intent.tab, more = true)
        // A refresh always reloads from the first page.
        Stream2Intent.RefreshPlayback -> loadPlaybackPage(uiState.value.playbackTab, more = false)
        is Stream2Intent.PlaybackRulerChanged -> playAtRulerTime(device, intent.tab, intent.timeOffsetSeconds)
        // While this flag is set, onPlaybackTime leaves the position and progress alone so the
        // drag isn't overwritten.
        Stream2Intent.PlaybackSeekStart -> uiState.update { it.copy(isPlaybackSeeking = true) }
        is Stream2Intent.PlaybackSeekChange -> uiState.update { it.copy(progress = intent.progress) }
        is Stream2Intent.PlaybackSeekStop -> seekPlayback(intent.progress)
        Stream2Intent.PlayPauseClick -> togglePlaybackPause(device)
        is Stream2Intent.SdDownloadClick -> downloadSdItem(device, intent.index)
        // Entering edit mode clears the selection and closes any swiped row.
        Stream2Intent.CloudEditClick -> uiState.update { it.copy(isCloudEditMode = true, cloudSelectedStartTimes = emptySet(), cloudSwipeOpenStartTime = null) }
        Stream2Intent.CloudEditCancelClick -> uiState.update { it.copy(isCloudEditMode = false, cloudSelectedStartTimes = emptySet()) }
        is Stream2Intent.CloudEditItemToggle -> toggleCloudSelection(intent.index)
        Stream2Intent.CloudEditSelectAllClick -> toggleCloudSelectAll()
        // Delete and download act on the selected clips in list order.
        Stream2Intent.CloudEditDeleteClick -> deleteCloudItems(device, selectedCloudItems())
        Stream2Intent.CloudEditDownloadClick -> downloadCloudItems(device, selectedCloudItems())
        is Stream2Intent.CloudSwipeOpen -> uiState.update { it.copy(cloudSwipeOpenStartTime = intent.startTime) }
        Stream2Intent.CloudSwipeClose -> uiState.update { it.copy(cloudSwipeOpenStartTime = null) }
        is Stream2Intent.CloudSwipeDownloadClick -> downloadCloudItems(device, cloudItemsAt(intent.startTime))
        is Stream2Intent.CloudSwipeDeleteClick -> deleteCloudItems(device, cloudItemsAt(intent.startTime))
        Stream2Intent.CloudExpiredCloseClick -> uiState.update { it.copy(isCloudExpiredVisible = false) }
        // The tips hide before the buy screen opens.
        Stream2Intent.AdsTipsBuyClick -> {
            uiState.update { it.copy(adsTips = it.adsTips.copy(isVisible = false)) }
            effects.tryEmit(Stream2Effect.OpenBuyCloud(false))
        }
        Stream2Intent.AdsTipsDismissClick -> uiState.update { it.copy(adsTips = it.adsTips.copy(isVisible = false)) }
        Stream2Intent.AdsTipsDoNotShowTodayClick -> {
            // The tips stay away until the end of today (seconds), as the classic screen kept it.
            UtilSharedPre.putLong("SHARE_PRE_ADS_TIPS_${device.device.tid}", dayStartMillis(System.currentTimeMillis()) / 1000 + DAY_SECONDS)
            uiState.update { it.copy(adsTips = it.adsTips.copy(isVisible = false)) }
        }
        else -> Unit
    }
}

// ---------------------------------------------------------------- source, day and filters

/** Opens the action panel on the source's tab for the chosen day (today at first) and loads its list. */
internal fun Stream2ViewModel.openPlayback(tab: PlaybackTab) {
    // A day chosen earlier is kept, and 0 means none, so the view falls back to today.
    val dayStart = uiState.value.playbackStartTime.takeIf { it > 0L } ?: dayStartMillis(System.currentTimeMillis())
    // The day spans from midnight to its last millisecond (dayStart + 86,399,999). Both sources
    // and all event types are offered, only the chosen source's ruler shows, and the selection and
    // edit mode reset.
    uiState.update {
        it.copy(
            isPlaybackSourceDialogVisible = false,
            isActionPanelOpen = true,
            actionPanelTab = if (tab == PlaybackTab.SD) ActionPanelTab.SD_CARD else ActionPanelTab.CLOUD_PLAYBACK,
            isSdVisible = true,
            isCloudVisible = true,
            playbackTab = tab,
            playbackDate = formatDay(dayStart),
            playbackStartTime = dayStart,
            playbackEndTime = dayStart + DAY_SECONDS * 1000 - 1,
            isPlaybackDateVisible = true,
            isPlaybackEventVisible = true,
            sdEvents = SdPlaybackEventType.entries,
            cloudEvents = PlaybackEventType.entries,
            isSdRulerVisible = tab == PlaybackTab.SD,
            isCloudRulerVisible = tab == PlaybackTab.CLOUD,
            selectedPlaybackIndex = -1,
            isCloudEditMode = false,
            cloudSelectedStartTimes = emptySet(),
        )
    }
    // Only the cloud source shows the expiry banner.
    if (tab == PlaybackTab.CLOUD) refreshCloudExpired()
    loadPlaybackPage(tab, more = false)
}

/** The date dialog answers "yyyy.MM.dd"; the list and timeline move to that day. */
private fun Stream2ViewModel.selectPlaybackDate(date: String) {
    // A date that can't be parsed returns without changes, and the dialog stays open.
    val day = runCatching { SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).parse(date) }.getOrNull() ?: return
    // The date is normalised to local midnight.
    val dayStart = dayStartMillis(day.time)
    uiState.update {
        it.copy(
            isPlaybackDateDialogVisible = false,
            playbackDate = formatDay(dayStart),
            playbackStartTime = dayStart,
            playbackEndTime = dayStart + DAY_SECONDS * 1000 - 1,
            selectedPlaybackIndex = -1,
        )
    }
    // The tab is read after the update.
    loadPlaybackPage(uiState.value.playbackTab, more = false)
}

private fun Stream2ViewModel.selectPlaybackEvent(index: Int) {
    val state = uiState.value
    when (state.playbackTab) {
        PlaybackTab.SD -> {
            // An out-of-range index changes nothing and triggers no reload.
            val event = state.sdEvents.getOrNull(index) ?: return
            uiState.update { it.copy(sdPlaybackEvent = event, isPlaybackEventDialogVisible = false) }
        }
        PlaybackTab.CLOUD -> {
            val event = state.cloudEvents.getOrNull(index) ?: return
            uiState.update { it.copy(cloudPlaybackEvent = event, isPlaybackEventDialogVisible = false) }
        }
        PlaybackTab.NONE -> return
    }
    // loadPlaybackPage reads uiState again, so it sees the event just stored.
    loadPlaybackPage(state.playbackTab, more = false)
}

/** Days with SD recordings over the last year, "yyyy.MM.dd" as the date dialog reads them. */
internal suspend fun Stream2ViewModel.loadSdDates() {
    val now = System.currentTimeMillis()
    // The window starts 365 days before today's midnight.
    val start = dayStartMillis(now) - SD_DATE_DAYS * DAY_SECONDS * 1000
    // Page 0 with size 366 lets one page hold every day of the window including today.
    val result = repository.queryPlaybackPage(start, now, 0, SD_DATE_DAYS.toInt() + 1, Locale.ENGLISH)
    // A failure keeps the earlier date list.
    if (result is NPlayerPlaybackResult.Success) uiState.update { it.copy(sdDateItems = result.data) }
}

/** Days with cloud recordings, in the phone's time zone. */
internal suspend fun Stream2ViewModel.loadCloudDates(device: UserDevice) {
    // The offset is in seconds and includes daylight saving at this moment; UTC+8 gives 28800.
    val offsetSeconds = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
    val result = repository.seekDevicePlayback(device, offsetSeconds)
    if (result is CloudResult.Success) {
        // Non-list data gives an empty list, and entries that aren't CloudDate are dropped.
        val dates = (result.data as? List<*>).orEmpty().filterIsInstance<CloudDate>()
        uiState.update { it.copy(cloudDateItems = dates) }
    }
}

// ---------------------------------------------------------------- list and paging

/** Loads the first page of the day (more = false) or the next one, for the source's filter. */
internal fun Stream2ViewModel.loadPlaybackPage(tab: PlaybackTab, more: Boolean) {
    val device = currentUserDevice() ?: return
    val state = uiState.value
    // Load-more stops once the source has reported no more pages; a first-page load always runs.
    if (more && (tab == PlaybackTab.SD && !state.isSdHasMore || tab == PlaybackTab.CLOUD && !state.isCloudHasMore)) return
    // The range always covers the whole selected day in seconds: a start of 1,000,000 ms queries
    // 1000..87399.
    val startSec = state.playbackStartTime / 1000
    val endSec = startSec + DAY_SECONDS - 1
    // Cancelling the previous load keeps a late answer for an older day or filter from overwriting
    // this one.
    playbackSession.listJob?.cancel()
    when (tab) {
        PlaybackTab.SD -> {
            // SD pages count from 0. sdPage is stored only on success, so a failed load-more
            // retries the same page.
            val page = if (more) state.sdPage + 1 else 0
            // The refreshing indicator shows only for a first-page load.
            uiState.update { it.copy(sdTimelineLoadState = PlaybackTimelineLoadState.LOADING, isPlaybackRefreshing = !more) }
            playbackSession.listJob = viewModelScope.launch {
                // ALL sends an empty record type, and the others send the device's type names.
                val recordType = when (state.sdPlaybackEvent) {
                    SdPlaybackEventType.ALL -> ""
                    SdPlaybackEventType.PIR -> "PIR"
                    SdPlaybackEventType.ALL_TIME -> "ALLTIME"
                    SdPlaybackEventType.KEY -> "KEY"
                }
                when (val result = repository.querySdRecords(startSec, endSec, page, SD_PAGE_SIZE, recordType)) {
                    is NPlayerPlaybackResult.Success -> {
                        // The latest list is read when the answer arrives, so a page is appended
                        // to what is shown now.
                        val old = if (more) uiState.value.sdPlaybackItems else emptyList()
                        // Old and new items are joined and sorted again.
                        val items = (old + result.data).sortedWith(Stream2ViewModelAppendOlderSdPlaybackItemsComparator())
                        // File checks run on IO. States are keyed by startTime, so items that
                        // share a start time share one state.
                        val states = withContext(Dispatchers.IO) {
                            items.associate { it.startTime to if (sdVideoFile(device, it).exists()) SdDownloadState.DOWNLOADED else SdDownloadState.AVAILABLE }
                        }
                        uiState.update {
                            it.copy(
                                sdPlaybackItems = items,
                                sdDownloadStates = states,
                                sdPage = page,
                                isSdHasMore = result.data.size == SD_PAGE_SIZE,
                                sdTimelineLoadState = PlaybackTimelineLoadState.IDLE,
                                isPlaybackRefreshing = false,
                            )
                        }
                    }
                    is NPlayerPlaybackResult.Failure -> {
                        // On failure the list and page stay, and the timeline shows an error.
                        uiState.update { it.copy(sdTimelineLoadState = PlaybackTimelineLoadState.ERROR, isPlaybackRefreshing = false) }
                        showToast(appContext.getString(R.string.equipment_other_err))
                    }
                }
            }
        }
        PlaybackTab.CLOUD -> {
            // An empty cursor asks for the first page.
            val pagedId = if (more) state.cloudPagedId else ""
            uiState.update { it.copy(cloudTimelineLoadState = PlaybackTimelineLoadState.LOADING, isPlaybackRefreshing = !more) }
            playbackSession.listJob = viewModelScope.launch {
                // ALL sends an empty type; any other event sends its enum name in lower case.
                val type = if (state.cloudPlaybackEvent == PlaybackEventType.ALL) "" else state.cloudPlaybackEvent.name.lowercase(Locale.ENGLISH)
                when (val result = repository.queryCloudItems(device, startSec, endSec, type, CLOUD_PAGE_SIZE, pagedId)) {
                    is CloudResult.Success -> {
                        // Non-list data gives an empty page.
                        val page = (result.data as? List<*>).orEmpty().filterIsInstance<CloudData>()
                        val old = if (more) uiState.value.cloudPlaybackItems else emptyList()
                        val items = (old + page).sortedWith(Stream2ViewModelAppendOlderCloudPlaybackItemsComparator())
                        val states = withContext(Dispatchers.IO) {
                            // Cloud start times are Int and are widened to Long as the state keys.
                            items.associate { it.startTime.toLong() to computeCloudDownloadState(device, it) }
                        }
                        // The next cursor is the context of this page's last clip. An empty page,
                        // or an empty context, ends paging.
                        val next = page.lastOrNull()?.context.orEmpty()
                        uiState.update {
                            it.copy(
                                cloudPlaybackItems = items,
                                cloudDownloadStates = states,
                                cloudPagedId = next,
                                isCloudHasMore = next.isNotEmpty(),
                                isCloudLoadMoreVisible = next.isNotEmpty(),
                                cloudTimelineLoadState = PlaybackTimelineLoadState.IDLE,
                                isPlaybackRefreshing = false,
                            )
                        }
                    }
                    is CloudResult.Failure -> {
                        uiState.update { it.copy(cloudTimelineLoadState = PlaybackTimelineLoadState.ERROR, isPlaybackRefreshing = false) }
                        showToast(appContext.getString(R.string.equipment_other_err))
                    }
                }
            }
        }
        PlaybackTab.NONE -> Unit
    }
}

// ---------------------------------------------------------------- playing

internal fun Stream2ViewModel.playSdPlaybackItem(userDevice: UserDevice, index: Int, sourceVdpPort: Long) {
    // An out-of-range index is ignored, and playback begins at the recording's start.
    val item = uiState.value.sdPlaybackItems.getOrNull(index) ?: return
    playSd(item, item.startTime, index)
}

/** Leaves live view and plays an SD recording from timeMs (its times are in milliseconds). */
private fun Stream2ViewModel.playSd(item: PlayBackData, timeMs: Long, index: Int) {
    // Live view stops first so only one stream plays.
    stopLiveForPlayback()
    // Exactly one item is kept; seeking, pausing and position updates use whichever is non-null.
    playbackSession.sdItem = item
    playbackSession.cloudItem = null
    repository.initPlaybackPlayer()
    repository.setPlayerMode(1)
    // Position and progress come from timeMs. For a recording from 0 to 600000 ms played at
    // 150000, the position is 02:30, the duration 10:00 and the progress 25.
    uiState.update {
        it.copy(
            playerMode = PlayerMode.SD_PLAYBACK,
            selectedPlaybackIndex = index,
            selectedSdPlaybackIndex = index,
            isBackToLiveVisible = true,
            isPlayControlVisible = true,
            isPlaying = false,
            isPlaybackCompleted = false,
            isWarnVisible = false,
            currentPosition = formatClock((timeMs - item.startTime) / 1000),
            duration = formatClock((item.endTime - item.startTime) / 1000),
            progress = progressOf(item, timeMs),
            playbackLoading = PlaybackLoadingUiState(source = PlaybackLoadingSource.SD, stage = PlaybackLoadingStage.STARTING_PLAYER),
        )
    }
    // The player's states then report playing through onPlaybackStatus.
    repository.startPlayback(item, timeMs, true)
}

internal fun Stream2ViewModel.playCloudPlaybackItem(userDevice: UserDevice, index: Int) {
    val item = uiState.value.cloudPlaybackItems.getOrNull(index) ?: return
    stopLiveForPlayback()
    // Any SD playback stops before the cloud clip is prepared.
    repository.stopPlayback()
    playbackSession.sdItem = null
    playbackSession.cloudItem = item
    repository.initPlaybackPlayer()
    // Cloud times are in seconds, so the duration is simply endTime minus startTime.
    uiState.update {
        it.copy(
            playerMode = PlayerMode.CLOUD_PLAYBACK,
            selectedPlaybackIndex = index,
            selectedCloudPlaybackIndex = index,
            isBackToLiveVisible = true,
            isPlayControlVisible = true,
            isPlaying = false,
            isPlaybackCompleted = false,
            isWarnVisible = false,
            currentPosition = formatClock(0),
            duration = formatClock((item.endTime - item.startTime).toLong()),
            progress = 0,
            playbackLoading = PlaybackLoadingUiState(source = PlaybackLoadingSource.CLOUD, stage = PlaybackLoadingStage.RESOLVING_SOURCE),
        )
    }
    viewModelScope.launch {
        // The clip's addresses are signed first; a failure gives no URLs.
        val urls = when (val result = repository.downloadCloudVideo(userDevice, "", item.startTime.toString(), item.endTime.toString(), item.videoURL)) {
            is CloudResult.Success -> (result.data as? List<*>).orEmpty().filterIsInstance<String>()
            is CloudResult.Failure -> emptyList()
        }
        // If another clip was chosen while the addresses were resolving, this answer is dropped.
        if (playbackSession.cloudItem !== item) return@launch
        // The clip counts as started only when there are URLs and the player accepts them.
        val started = urls.isNotEmpty() && repository.playUrls(urls) is NPlayerCommandResult.Success
        // once started, the player's states say when it plays (onPlaybackStatus)
        uiState.update {
            // A failure clears the loading state and shows the warning.
            it.copy(
                cloudPlaybackUrls = urls,
                playbackLoading = if (started) it.playbackLoading.copy(stage = PlaybackLoadingStage.STARTING_PLAYER) else PlaybackLoadingUiState(),
                isWarnVisible = !started,
                warnMessage = if (started) "" else appContext.getString(R.string.equipment_other_err),
            )
        }
    }
}

/** A drag on the ruler plays the recording at that time of the day, or the next one after it. */
private fun Stream2ViewModel.playAtRulerTime(device: UserDevice, tab: PlaybackTab, offsetSeconds: Long) {
    val state = uiState.value
    // A ruler drag on the tab not shown is ignored.
    if (tab != state.playbackTab) return
    // The time is in seconds from midnight of the day; an offset of 3600 is 01:00 of that day.
    val time = state.playbackStartTime / 1000 + offsetSeconds
    when (tab) {
        PlaybackTab.SD -> {
            val items = state.sdPlaybackItems
            val timeMs = time * 1000
            // SD times are compared in milliseconds. The code takes the recording holding the
            // time, or else the earliest one starting later, or else nothing.
            val index = items.indexOfFirst { timeMs >= it.startTime && timeMs < it.endTime }
                .takeIf { it >= 0 } ?: items.indices.filter { items[it].startTime > timeMs }.minByOrNull { items[it].startTime } ?: return
            // When the drag lands in a gap, the later recording plays from its own start.
            playSd(items[index], maxOf(timeMs, items[index].startTime), index)
        }
        PlaybackTab.CLOUD -> {
            val items = state.cloudPlaybackItems
            val index = items.indexOfFirst { time >= it.startTime && time < it.endTime }
                .takeIf { it >= 0 } ?: items.indices.filter { items[it].startTime > time }.minByOrNull { items[it].startTime } ?: return
            // A cloud clip always plays from its start, not from the ruler time.
            playCloudPlaybackItem(device, index)
        }
        PlaybackTab.NONE -> Unit
    }
}

/** The seek bar's progress (0..100) of the clip being played. */
private fun Stream2ViewModel.seekPlayback(progress: Int) {
    // Progress is clamped to 0..100 before use.
    uiState.update { it.copy(isPlaybackSeeking = false, progress = progress) }
    val sd = playbackSession.sdItem
    val cloud = playbackSession.cloudItem
    when {
        sd != null -> {
            // For a recording from 0 to 600000 ms, a progress of 40 seeks to 240000 ms.
            val time = sd.startTime + (sd.endTime - sd.startTime) * progress.coerceIn(0, 100) / 100
            uiState.update { it.copy(currentPosition = formatClock((time - sd.startTime) / 1000), isPlaybackCompleted = false) }
            repository.seekPlaybackTime(time, sd)
        }
        cloud != null -> {
            // Cloud seconds become a position in ms; a 30 s clip at 50 seeks to 15000 ms.
            val positionMs = (cloud.endTime - cloud.startTime) * 1000L * progress.coerceIn(0, 100) / 100
            repository.seekTo(positionMs.toInt())
            uiState.update { it.copy(currentPosition = formatClock(positionMs / 1000)) }
        }
    }
}

private fun Stream2ViewModel.togglePlaybackPause(device: UserDevice) {
    val state = uiState.value
    val sd = playbackSession.sdItem
    when {
        // The toggle does nothing outside playback or when no item is set.
        !state.playerMode.isPlayback || sd == null && playbackSession.cloudItem == null -> Unit
        // A finished clip restarts from its beginning; SD uses selectedPlaybackIndex and cloud
        // uses selectedCloudPlaybackIndex.
        state.isPlaybackCompleted -> if (sd != null) playSd(sd, sd.startTime, state.selectedPlaybackIndex) else playCloudPlaybackItem(device, state.selectedCloudPlaybackIndex)
        state.isPlaying -> repository.pausePlayback()
        else -> repository.resumePaused()
    }
}

private fun Stream2ViewModel.stopLiveForPlayback() {
    // Stopping live view happens only when leaving live mode, so playback-to-playback switches
    // skip it.
    if (uiState.value.playerMode == PlayerMode.LIVE) {
        dispatchMachineEvent(LivePlaybackMachineEvent.ExplicitStop)
        finishLoading()
        repository.disconnectLive(false)
    }
}

private fun Stream2ViewModel.backToLive() {
    // Clearing the items first makes late position callbacks return without effect.
    playbackSession.sdItem = null
    playbackSession.cloudItem = null
    repository.playbackStop(false)
    repository.clearPlaybackCache()
    uiState.update {
        it.copy(
            playerMode = PlayerMode.LIVE,
            isBackToLiveVisible = false,
            isPlaying = false,
            isPlaybackCompleted = false,
            selectedPlaybackIndex = -1,
            playbackLoading = PlaybackLoadingUiState(),
        )
    }
    // The live stream reconnects through the same path as the retry button.
    onIntent(Stream2Intent.RetryClick)
}

/** Player events of SD and cloud playback: 3 playing, 4 paused, 7 stopped; a recording gets a new segment when another clip plays. */
internal fun Stream2ViewModel.onPlaybackStatus(status: Int) {
    // Status events outside playback are ignored.
    if (!uiState.value.playerMode.isPlayback) return
    // A playing status while loading still has a source means a newly started clip has begun, so a
    // running recording gets its next segment. This check must come before the update below resets
    // playbackLoading.
    if (status == 3 && uiState.value.playbackLoading.hasSource) recordNextPlaybackSegment()
    when (status) {
        // Playing clears the loading state and any warning.
        3 -> uiState.update { it.copy(isPlaying = true, playbackLoading = PlaybackLoadingUiState(), isWarnVisible = false) }
        4, 7 -> uiState.update { it.copy(isPlaying = false) }
    }
}

/** The player reports the position in seconds: of the epoch on the SD card (the recording's times are milliseconds), into the cloud clip. */
internal fun Stream2ViewModel.onPlaybackTime(timeSec: Long) {
    // Position updates are dropped while the seek bar is being dragged.
    if (uiState.value.isPlaybackSeeking) return
    val cloud = playbackSession.cloudItem
    if (cloud != null) {
        // For cloud, 45 s into a 90 s clip shows 00:45 and a progress of 50.
        uiState.update { it.copy(currentPosition = formatClock(timeSec), progress = percentOf(timeSec, (cloud.endTime - cloud.startTime).toLong())) }
        return
    }
    val item = playbackSession.sdItem ?: return
    val timeMs = timeSec * 1000
    // SD epoch seconds become ms and are measured against the recording's start.
    uiState.update { it.copy(currentPosition = formatClock((timeMs - item.startTime) / 1000), progress = progressOf(item, timeMs)) }
}

internal fun Stream2ViewModel.onPlaybackFinished() {
    if (!uiState.value.playerMode.isPlayback) return
    // Progress is set to 100, and the next play tap restarts the clip.
    uiState.update { it.copy(isPlaying = false, isPlaybackCompleted = true, progress = 100) }
}

internal fun Stream2ViewModel.onPlaybackError() {
    if (!uiState.value.playerMode.isPlayback) return
    uiState.update {
        it.copy(
            isPlaying = false,
            playbackLoading = PlaybackLoadingUiState(),
            isWarnVisible = true,
            warnMessage = appContext.getString(R.string.equipment_other_err),
        )
    }
}

// ---------------------------------------------------------------- event playback (EXTRA_TIME)

/** Once live view plays, a screen opened for an event moves on to the SD recording at its time. */
internal fun Stream2ViewModel.beginEventPlaybackIfPending(generation: Long) {
    val device = currentUserDevice() ?: return
    // Event playback runs only when an event time is pending and no event job exists.
    if (pendingEventStartTime() <= 0L || playbackSession.eventPlaybackJob != null) return
    playbackSession.eventPlaybackJob = viewModelScope.launch {
        beginEventPlaybackAfterLiveReady(0, eventLoadingConfig, generation, device.device.tid, device)
    }
}

private val eventLoadingConfig = Stream2ViewModel.FakeLoadingProgressConfig(
    progressStep = 1,
    stepDelayMs = 20L,
    milestoneDurationMs = 300L,
    targetDurationMs = 300L,
    slowProgressCeiling = 75,
)

/**
 * Other code can set or clear the event job here; a null job lets a later call start event
 * playback again.
 */
internal fun Stream2ViewModel.setEventPlaybackJob(job: Job?) {
    playbackSession.eventPlaybackJob = job
}

internal fun Stream2ViewModel.startPlaybackLoading(
    source: PlaybackLoadingSource,
    stage: PlaybackLoadingStage,
    targetProgress: Int,
    milestoneProgress: Int,
    progressMode: FakeLoadingMode,
) {
    uiState.update {
        // Progress starts at the smaller of the two values; a milestone of 40 with a target of 75
        // starts at 40.
        it.copy(playbackLoading = PlaybackLoadingUiState(source = source, stage = stage, progress = minOf(milestoneProgress, targetProgress), mode = progressMode))
    }
}

/** Opens the SD tab on the event's day and plays the recording holding the event time (ms). */
internal suspend fun Stream2ViewModel.startSdEventPlayback(userDevice: UserDevice, generation: Long) {
    val eventMillis = pendingEventStartTime()
    val dayStart = dayStartMillis(eventMillis)
    // The event's day is set first, because openPlayback keeps any positive playbackStartTime
    // instead of using today.
    uiState.update { it.copy(playbackStartTime = dayStart) }
    openPlayback(PlaybackTab.SD)
    // The code waits for the first page to load.
    playbackSession.listJob?.join()
    // After each wait, a change of device or generation abandons the event playback.
    if (!isCurrentGeneration(generation, userDevice.device.tid)) return
    val holdsEvent = { item: PlayBackData -> eventMillis >= item.startTime && eventMillis < item.endTime }
    var items = uiState.value.sdPlaybackItems
    // Pages load until one holds the event, none remain, or a load fails.
    while (items.none(holdsEvent) && uiState.value.isSdHasMore && uiState.value.sdTimelineLoadState != PlaybackTimelineLoadState.ERROR) {
        loadPlaybackPage(PlaybackTab.SD, more = true)
        playbackSession.listJob?.join()
        if (!isCurrentGeneration(generation, userDevice.device.tid)) return
        items = uiState.value.sdPlaybackItems
    }
    val index = items.indexOfFirst(holdsEvent)
    if (index < 0) {
        // No recording holds the event, so loading ends with a no-data toast.
        uiState.update { it.copy(playbackLoading = PlaybackLoadingUiState()) }
        showToast(appContext.getString(R.string.no_data))
        return
    }
    // Playback begins at the event time, not at the recording's start.
    playSd(items[index], eventMillis, index)
}

// ---------------------------------------------------------------- downloads

private fun sdVideoFile(device: UserDevice, item: PlayBackData): File =
    File(String.format(Locale.ENGLISH, "%s%s%d_%d_%d%s", UtilFile.getSdDir(), File.separator, device.device.id, 0, item.startTime, ".mp4"))

/** Saves an SD recording to the album's SD folder. */
private fun Stream2ViewModel.downloadSdItem(device: UserDevice, index: Int) {
    val item = uiState.value.sdPlaybackItems.getOrNull(index) ?: return
    val key = item.startTime
    // A second tap while a download is running is ignored.
    if (uiState.value.sdDownloadStates[key] == SdDownloadState.DOWNLOADING) return
    // The state is keyed by start time, like the list's states.
    uiState.update { it.copy(sdDownloadStates = it.sdDownloadStates + (key to SdDownloadState.DOWNLOADING)) }
    viewModelScope.launch {
        val saveFile = sdVideoFile(device, item)
        // The download goes to a temporary file beside the target.
        val tempFile = File(saveFile.path + ".tmp")
        val ok = repository.downloadSdPlayback(saveFile, tempFile, item) is NPlayerCommandResult.Success
        // A failure returns the item to AVAILABLE so it can be tried again.
        uiState.update { it.copy(sdDownloadStates = it.sdDownloadStates + (key to if (ok) SdDownloadState.DOWNLOADED else SdDownloadState.AVAILABLE)) }
        showToast(appContext.getString(if (ok) R.string.download_save else R.string.download_faled))
    }
}

/** A clip is downloaded once its first channel's file is in the album's cloud folder. */
internal fun Stream2ViewModel.computeCloudDownloadState(device: UserDevice, data: CloudData): SdDownloadState =
    if (UtilCloudVideoFile.cloudVideoFile(device.device.id, data.startTime.toLong(), data.endTime.toLong(), 0).exists()) {
        SdDownloadState.DOWNLOADED
    } else {
        SdDownloadState.AVAILABLE
    }

internal fun Stream2ViewModel.updateCloudDownloadState(key: Int, state: SdDownloadState) {
    // The Int key is widened to match the Long keys of the map.
    uiState.update { it.copy(cloudDownloadStates = it.cloudDownloadStates + (key.toLong() to state)) }
}

/** Signs the clip's addresses and downloads each channel; answers the files saved. */
internal suspend fun Stream2ViewModel.downloadCloud(device: UserDevice, data: CloudData): Int {
    // The clip shows as downloading before its addresses are resolved.
    updateCloudDownloadState(data.startTime, SdDownloadState.DOWNLOADING)
    val result = repository.downloadCloudVideo(device, "", data.startTime.toString(), data.endTime.toString(), data.videoURL)
    // A failed or non-list answer returns 0 without downloading.
    val urls = (result as? CloudResult.Success)?.data as? List<*> ?: return 0
    // The channel downloads run on IO.
    return withContext(Dispatchers.IO) { downloadCloudItem(urls.filterIsInstance<String>(), device, data) }
}

private fun Stream2ViewModel.downloadCloudItems(device: UserDevice, items: List<CloudData>) {
    // The busy flag keeps download and delete operations from overlapping.
    if (items.isEmpty() || uiState.value.isCloudEditBusy) return
    uiState.update { it.copy(isCloudEditBusy = true, cloudSwipeOpenStartTime = null) }
    viewModelScope.launch {
        // The finally block clears the busy flag even when the downloads fail or the scope is
        // cancelled.
        try {
            downloadSelectedCloudItems(items, device)
        } finally {
            uiState.update { it.copy(isCloudEditBusy = false) }
        }
    }
}

// ---------------------------------------------------------------- cloud edit

private fun Stream2ViewModel.selectedCloudItems(): List<CloudData> {
    val state = uiState.value
    // The selection holds start times, and the result keeps list order.
    return state.cloudPlaybackItems.filter { it.startTime.toLong() in state.cloudSelectedStartTimes }
}

private fun Stream2ViewModel.cloudItemsAt(startTime: Long): List<CloudData> =
    uiState.value.cloudPlaybackItems.filter { it.startTime.toLong() == startTime }

private fun Stream2ViewModel.toggleCloudSelection(index: Int) {
    val item = uiState.value.cloudPlaybackItems.getOrNull(index) ?: return
    val key = item.startTime.toLong()
    // Downloaded clips can't be selected.
    if (uiState.value.cloudDownloadStates[key] == SdDownloadState.DOWNLOADED) return
    uiState.update {
        it.copy(cloudSelectedStartTimes = if (key in it.cloudSelectedStartTimes) it.cloudSelectedStartTimes - key else it.cloudSelectedStartTimes + key)
    }
}

private fun Stream2ViewModel.toggleCloudSelectAll() {
    uiState.update { state ->
        val selectable = state.cloudPlaybackItems
            .map { it.startTime.toLong() }
            .filter { state.cloudDownloadStates[it] != SdDownloadState.DOWNLOADED }
            .toSet()
        // If every selectable clip is already selected, the selection clears; otherwise all are
        // selected. With three selectable clips and two selected, all three become selected. With
        // none selectable, the selection becomes empty.
        val all = selectable.isNotEmpty() && state.cloudSelectedStartTimes.containsAll(selectable)
        state.copy(cloudSelectedStartTimes = if (all) emptySet() else selectable)
    }
}

/** Deletes clips from the cloud (the device's owner only) and drops them from the list. */
private fun Stream2ViewModel.deleteCloudItems(device: UserDevice, items: List<CloudData>) {
    // Deletion needs clips, the owner, and no other edit in progress.
    if (items.isEmpty() || !uiState.value.isDeviceHost || uiState.value.isCloudEditBusy) return
    uiState.update { it.copy(isCloudEditBusy = true, cloudSwipeOpenStartTime = null) }
    viewModelScope.launch {
        // Clips are deleted by event id.
        val code = repository.deleteCloudItems(device, items.map { it.eventId })
        val removed = items.map { it.startTime.toLong() }.toSet()
        uiState.update {
            // Code 0 removes the clips by start time and leaves edit mode, and the selected index
            // resets because positions shift. Any other code keeps the list as it was.
            if (code == 0) {
                it.copy(
                    cloudPlaybackItems = it.cloudPlaybackItems.filter { item -> item.startTime.toLong() !in removed },
                    cloudSelectedStartTimes = emptySet(),
                    isCloudEditMode = false,
                    isCloudEditBusy = false,
                    selectedPlaybackIndex = -1,
                )
            } else {
                it.copy(isCloudEditBusy = false)
            }
        }
        showToast(appContext.getString(if (code == 0) R.string.delete_success else R.string.delete_faled))
    }
}

/** The banner over the cloud list: the owner's cloud service has ended or ends within 3 days. */
private fun Stream2ViewModel.refreshCloudExpired() {
    val device = currentUserDevice() ?: return
    // The banner is hidden by the app flag and for non-owners, and the banner state stays as it
    // was.
    if (UtilConst.HIDE_CLOUD_ADS || !device.isHost()) return
    val end = device.device.lastCloudEndTime
    // 4G devices that can't buy cloud, and devices with no end time, also leave the banner
    // unchanged.
    if (device.device.is4G() && device.device.canBuyCloud == 0 || end == 0L) return
    // The end time is in seconds, so the remaining time is in seconds too.
    val remain = end - System.currentTimeMillis() / 1000
    val text = when {
        remain <= 0L -> appContext.getString(R.string.cloud_expire_des)
        // Less than 259200 s (3 days) shows the end date; more shows no banner.
        remain < 3 * DAY_SECONDS -> appContext.getString(
            R.string.cloud_will_expire_des,
            SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Date(end * 1000L)),
        )
        else -> ""
    }
    uiState.update { it.copy(isCloudExpiredVisible = text.isNotEmpty(), cloudExpiredText = text) }
}

// ---------------------------------------------------------------- helpers

private fun dayStartMillis(time: Long): Long = Calendar.getInstance().run {
    // The calendar uses the phone's time zone, so the result is local midnight of that day.
    timeInMillis = time
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    timeInMillis
}

/**
 * The format matches the one the date dialog parses.
 */
private fun formatDay(time: Long): String = SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Date(time))

private fun formatClock(seconds: Long): String {
    // Negative seconds show as 00:00.
    val s = seconds.coerceAtLeast(0L)
    // Minutes don't wrap at an hour, so 3725 s shows as 62:05.
    return String.format(Locale.ENGLISH, "%02d:%02d", s / 60, s % 60)
}

/**
 * The position is measured from the recording's start, in ms.
 */
private fun progressOf(item: PlayBackData, timeMs: Long): Int = percentOf(timeMs - item.startTime, item.endTime - item.startTime)

/**
 * A zero or negative length gives 0, and the result is clamped; 700 of 600 gives 100.
 */
private fun percentOf(part: Long, length: Long): Int = if (length <= 0L) 0 else (part * 100 / length).toInt().coerceIn(0, 100)
