/*
 * Renders a scrollable list of recordings, showing cloud entries (CloudData) and SD card entries
 * (PlayBackData), with pull-to-refresh and load-more paging. PlaybackListPanel picks the layout.
 * When the tab is SD and AOV mode is off, it shows a two-column card grid. Otherwise it shows one
 * row per item, chosen by the item's runtime type. Load-more is driven by watching the shared
 * LazyListState through nearEndFlow and isNearEnd, and it reads the latest hasMore, loadState and
 * onLoadMore. Cloud rows keep a local swipe offset that follows the caller's focusTime and report
 * open or close back through callbacks. The private helpers at the end turn event types, alarm
 * bits and timestamps into resource ids and display text.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.PlaybackTimelineLoadState
import libm.cameraapp.main.stream.compose.ui.SdDownloadState
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

import libp.camera.player.data.CloudData
import libp.camera.player.data.PlayBackData
import libp.camera.tool.AITypeConverter

import org.json.JSONObject

/**
 * Every callback that takes an Int gets the position in items, not a record id. selectedIds and
 * downloadStates are keyed by a CloudData startTime converted to Long. sdDownloadStates is keyed
 * by a PlayBackData startTime. A missing key reads as AVAILABLE. The caller owns focusTime, so it
 * must update focusTime from onCloudSwipeOpen and onCloudSwipeClose for a row to stay open.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PlaybackListPanel(
    modifier: Modifier = Modifier,
    items: List<Any>,
    selectedIndex: Int,
    hasMore: Boolean,
    loadState: PlaybackTimelineLoadState = PlaybackTimelineLoadState.IDLE,
    isRefreshing: Boolean = false,
    emptyTextRes: Int,
    loadingTextRes: Int = R.string.playback_list_loading,
    tab: PlaybackTab = PlaybackTab.NONE,
    isAovMode: Boolean = false,
    isSelectMode: Boolean = false,
    isMobileSensorEvent: Boolean = false,
    selectedIds: Set<Long> = emptySet(),
    downloadStates: Map<Long, SdDownloadState> = emptyMap(),
    focusTime: Long? = null,
    onCloudSwipeOpen: ((Int) -> Unit)? = null,
    onCloudSwipeClose: (() -> Unit)? = null,
    onCloudDownload: ((Int) -> Unit)? = null,
    onCloudDelete: ((Int) -> Unit)? = null,
    isSwipeEnabled: Boolean = false,
    isDeleteEnabled: Boolean = false,
    sdDownloadStates: Map<Long, SdDownloadState> = emptyMap(),
    onGuideBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onItemClick: (Int) -> Unit,
    onDownloadClick: ((Int) -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
) {
    // This state is shared by the LazyColumn and the load-more collector. Both must use the same
    // instance, or the collector would watch a list that never scrolls.
    val listState = rememberLazyListState()

    // These wrappers let the collector started below, which lives as long as listState, read the
    // newest values on each emission. Without them it would keep the hasMore, loadState and
    // callback captured on its first run.
    val currentHasMore by rememberUpdatedState(hasMore)
    val currentLoadState by rememberUpdatedState(loadState)
    val currentOnLoadMore by rememberUpdatedState(onLoadMore)

    // This effect is keyed only on listState, so it starts once and is not restarted when paging
    // parameters change.
    LaunchedEffect(listState) {
        // nearEndFlow emits only on changes, so filtering for true fires once each time the list
        // enters the near-end zone during a scroll. It fires again only after the value has gone
        // false, for example when scrolling stops, and then true again.
        nearEndFlow(listState)
            .filter { it }
            .collect {
                // This guard blocks duplicate page requests while a load is running and once the
                // caller reports no further pages.
                if (currentHasMore &&
                    currentLoadState != PlaybackTimelineLoadState.LOADING
                ) {
                    currentOnLoadMore?.invoke()
                }
            }
    }

    // The spinner's refreshing flag comes from the caller. The panel never sets it on its own, so
    // the caller must clear isRefreshing when the refresh finishes.
    val pullRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { onRefresh?.invoke() }
    )

    // Pull-to-refresh is only active when an onRefresh callback exists. The padding comes after
    // the background, so the background colour also fills the padded margin.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxSize()
            .pullRefresh(pullRefreshState, enabled = onRefresh != null)
            .background(AppColors.listBackground)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // With no items, the empty state shows the loading text while a refresh runs and the empty
        // text otherwise. The footer is not shown on this path.
        if (items.isEmpty()) {
            PlaybackEmptyState(
                text = stringResource(if (isRefreshing) loadingTextRes else emptyTextRes),
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // The list takes listState so that scrolling updates the layout info read by
            // isNearEnd.
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                // The number of rows is the item count divided by two, rounded up. For example, 5
                // items give 3 rows, and the last row holds one item.
                if (tab == PlaybackTab.SD && !isAovMode) {
                    // SD recordings are shown as a two-column grid
                    items(items.chunked(2).size) { rowIndex ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // firstIndex maps a grid cell back to its position in items. For
                            // example, row 2, column 1 gives index 5, and that index is what the
                            // click callbacks receive.
                            val firstIndex = rowIndex * 2
                            val rowItems = items.chunked(2)[rowIndex]
                            rowItems.forEachIndexed { columnIndex, item ->
                                val itemIndex = firstIndex + columnIndex
                                // Only the item at index 0 reports its window bounds, for the
                                // PLAYBACK_ITEM guide target. Both columns get weight 1, so each
                                // takes half the row.
                                val guideModifier = if (itemIndex == 0) {
                                    Modifier
                                        .weight(1f)
                                        .onGloballyPositioned { coordinates ->
                                            onGuideBounds(
                                                StreamGuideTarget.PLAYBACK_ITEM,
                                                coordinates.boundsInWindow()
                                            )
                                        }
                                } else {
                                    Modifier.weight(1f)
                                }
                                // An item in the SD grid that is not a PlayBackData becomes null.
                                // SdPlaybackCard then draws an empty, weighted Spacer in its
                                // place.
                                val sdItem = item as? PlayBackData
                                // The SD download state is looked up by the record's startTime. If
                                // there is no entry, the badge shows AVAILABLE.
                                val downloadState = sdItem
                                    ?.let { sdDownloadStates[it.startTime] }
                                    ?: SdDownloadState.AVAILABLE
                                SdPlaybackCard(
                                    modifier = guideModifier,
                                    data = sdItem,
                                    isSelected = itemIndex == selectedIndex,
                                    state = downloadState,
                                    onClick = { onItemClick(itemIndex) },
                                    onDownloadClick = { onDownloadClick?.invoke(itemIndex) },
                                    onBoundsChanged = if (itemIndex == 0) {
                                        { bounds ->
                                            onGuideBounds(
                                                StreamGuideTarget.SD_DOWNLOAD,
                                                bounds
                                            )
                                        }
                                    } else {
                                        null
                                    }
                                )
                            }
                            // A lone item in the final row is paired with a weighted Spacer, so it
                            // keeps half the width instead of stretching across the row.
                            if (rowItems.size == 1) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                } else {
                    // Single-column path, used for cloud lists and for SD lists in AOV mode. The
                    // row composable is picked per item by its runtime type.
                    itemsIndexed(items) { index, item ->
                        val itemModifier = if (index == 0) {
                            // Only the first row reports its window bounds for the PLAYBACK_ITEM
                            // guide target. All other rows use a plain Modifier.
                            Modifier.onGloballyPositioned { coordinates ->
                                onGuideBounds(
                                    StreamGuideTarget.PLAYBACK_ITEM,
                                    coordinates.boundsInWindow()
                                )
                            }
                        } else {
                            Modifier
                        }
                        Box(modifier = itemModifier) {
                            when (item) {
                                is CloudData -> {
                                    // In select mode, the checkmark follows selectedIds, matched
                                    // by startTime. Outside select mode, the highlight follows
                                    // selectedIndex, so only one row is marked.
                                    val isChecked = if (isSelectMode) {
                                        item.startTime.toLong() in selectedIds
                                    } else {
                                        index == selectedIndex
                                    }
                                    if (isAovMode) {
                                        AovCloudPlaybackRow(
                                            data = item,
                                            isSelected = isChecked,
                                            isSelectMode = isSelectMode,
                                            isSelectable = true,
                                            onClick = { onItemClick(index) }
                                        )
                                    } else {
                                        // Only the row whose startTime equals focusTime is shown
                                        // swiped open. Swiping is turned off and the action
                                        // buttons are locked while select mode is on.
                                        CloudTimelineRow(
                                            data = item,
                                            isSelected = isChecked,
                                            isMobileSensorEvent = isMobileSensorEvent,
                                            isSelectMode = isSelectMode,
                                            isSwipeOpen = item.startTime.toLong() == focusTime,
                                            isSwipeEnabled = isSwipeEnabled && !isSelectMode,
                                            showDelete = isDeleteEnabled,
                                            state = downloadStates[item.startTime.toLong()] ?: SdDownloadState.AVAILABLE,
                                            isSelectable = true,
                                            isActionLocked = isSelectMode,
                                            onSwipeOpen = { onCloudSwipeOpen?.invoke(index) },
                                            onSwipeClose = { onCloudSwipeClose?.invoke() },
                                            onDownload = { onCloudDownload?.invoke(index) },
                                            onDelete = { onCloudDelete?.invoke(index) },
                                            onClick = { onItemClick(index) },
                                        )
                                    }
                                }

                                is PlayBackData -> AovSdPlaybackRow(
                                    data = item,
                                    isSelected = index == selectedIndex,
                                    onClick = { onItemClick(index) }
                                )

                                else -> UnknownPlaybackRow()
                            }
                        }
                    }
                }

                // The footer is an extra lazy item. It shows a spinner while loading and the
                // no-more text once paging has ended. It is counted in totalItemsCount, which
                // isNearEnd reads.
                if (loadState == PlaybackTimelineLoadState.LOADING || (items.isNotEmpty() && !hasMore)) {
                    item {
                        PlaybackListFooter(loadState == PlaybackTimelineLoadState.LOADING)
                    }
                }
            }
        }

        // The indicator is declared after the list, so it draws on top of it, centred at the top
        // of the panel.
        PullRefreshIndicator(
            refreshing = isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            backgroundColor = Color.White,
            contentColor = AppColors.playbackBlue
        )
    }
}

/**
 * This is the placeholder shown when there are no items: a fixed image with the given text below
 * it, aligned to the top.
 */
@Composable
private fun PlaybackEmptyState(
    text: String,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier.background(AppColors.itemBackground),
        contentAlignment = Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier.align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.vector_no_data_box),
                contentDescription = null,
                modifier = Modifier.size(150.dp)
            )
            Text(
                text = text,
                color = AppColors.mutedText,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * The loading flag picks between a small spinner with the loading-more label and the plain
 * end-of-list text.
 */
@Composable
private fun PlaybackListFooter(loading: Boolean) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = AppColors.blueAccent
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.ui_loading_more),
                color = AppColors.tertiaryText,
                fontSize = 13.sp,
            )
        } else {
            Text(
                text = stringResource(R.string.ui_no_more_data),
                color = AppColors.tertiaryText,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * The cloud startTime is converted to Long and formatted as seconds. The label icon changes with
 * selection, and the cloud thumbnail is passed through as-is.
 */
@Composable
private fun AovCloudPlaybackRow(
    data: CloudData,
    isSelected: Boolean,
    isSelectMode: Boolean,
    isSelectable: Boolean,
    onClick: () -> Unit,
) {
    AovPlaybackRow(
        title = data.startTime.toLong().toAovSecondTime(),
        label = data.toCloudItemLabelAndIcon(isSelected),
        thumbnail = data.thumbnail,
        isSelected = isSelected,
        isSelectMode = isSelectMode,
        isSelectable = isSelectable,
        onClick = onClick,
    )
}

/**
 * SD entries in AOV mode have no thumbnail, so AovPlaybackRow falls back to its default snapshot
 * image. The selection marker is always hidden here because isSelectMode is false.
 */
@Composable
private fun AovSdPlaybackRow(
    data: PlayBackData,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    AovPlaybackRow(
        title = data.startTime.toAovSecondTime(),
        label = data.recordType.toSdRecordLabelAndIcon(),
        thumbnail = null,
        isSelected = isSelected,
        isSelectMode = false,
        onClick = onClick,
    )
}

/**
 * Lays out one AOV entry from left to right: selection marker, time, timeline dot, event icon and
 * label, then the thumbnail with a selection border. The label pair is read as the string resource
 * first and the drawable second.
 */
@Composable
private fun AovPlaybackRow(
    title: String,
    label: Pair<Int, Int>,
    thumbnail: Any?,
    isSelected: Boolean,
    isSelectMode: Boolean,
    isSelectable: Boolean = true,
    onClick: () -> Unit,
) {

    // The border colour animates between the accent colour and transparent, so selecting a row
    // fades the outline in.
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) AppColors.playbackBlue else Color.Transparent,
        label = "playback_thumbnail_border"
    )

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(86.dp)
            .clickable(enabled = !isSelectMode || isSelectable, onClick = onClick)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AnimatedPlaybackSelection(isSelectMode, isSelected, isSelectable)
        Text(
            text = title,
            modifier = Modifier
                .width(78.dp)
                .padding(start = 5.dp),
            color = if (isSelected) AppColors.playbackBlue else Color(0xFF010101),
            fontSize = 17.sp,
        )
        // Vertical timeline line with a dot marking the entry
        Box(
            modifier = Modifier
                .width(33.dp)
                .fillMaxSize()
        ) {
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxSize()
                    .background(AppColors.tertiaryText)
                    .align(Alignment.Center)
            )
            Box(
                modifier = Modifier
                    .size(12.dp)
                    .background(AppColors.playbackBlue, CircleShape)
                    .align(Alignment.Center)
            )
        }
        Image(
            painter = painterResource(label.second),
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Text(
            text = stringResource(label.first),
            modifier = Modifier
                .weight(1f)
                .padding(start = 6.dp),
            color = if (isSelected) AppColors.playbackBlue else Color(0xFF010101),
            fontSize = 17.sp,
        )

        Box(
            modifier = Modifier
                .width(110.dp)
                .height(78.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null thumbnail falls back to a bundled image resource id. Coil loads that resource
            // id in the same way as a URL.
            PlaybackThumbnail(
                data = thumbnail ?: R.mipmap.mip_equipment_normal_snap,
                radius = 10,
                modifier = Modifier.size(110.dp, 78.dp)
            )
            // This outline is a separate box drawn over the image, with the same size and corner
            // radius as the image's clip, so the border follows the rounded corners.
            Box(
                modifier = Modifier
                    .size(110.dp, 78.dp)
                    .border(2.dp, borderColor, RoundedCornerShape(10.dp))
            )
        }
    }
}

/**
 * When visible is true, the selection marker slides in from the start edge while fading in, and it
 * reverses on exit. This shifts the rest of the row sideways.
 */
@Composable
private fun AnimatedPlaybackSelection(
    visible: Boolean,
    isSelected: Boolean,
    isSelectable: Boolean = true
) {
    AnimatedVisibility(
        visible = visible,
        enter = expandHorizontally(expandFrom = Alignment.Start) + fadeIn(),
        exit = shrinkHorizontally(shrinkTowards = Alignment.Start) + fadeOut()
    ) {
        // The branches are checked in order, so a row that is not selectable always shows the grey
        // marker, even when it is selected.
        val iconRes = when {
            !isSelectable -> R.drawable.vector_item_select_gray
            isSelected -> R.drawable.vector_item_select
            else -> R.drawable.vector_item_select_normal
        }
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
    }
}

@Composable
private fun UnknownPlaybackRow() {
    Text(
        text = stringResource(R.string.no_data),
        color = AppColors.martialDarkSurface,
        fontSize = 14.sp,
    )
}

/**
 * In inspection mode, such as layout previews, a static image is drawn and the function returns
 * early. Coil is only used at runtime. The placeholder and error image are the same drawable, so a
 * failed load looks like a load still in progress.
 */
@Composable
private fun PlaybackThumbnail(data: Any?, radius: Int, modifier: Modifier = Modifier) {
    if (LocalInspectionMode.current) {
        Image(
            painter = painterResource(R.mipmap.mip_bg_normal),
            contentDescription = null,
            modifier = modifier.clip(RoundedCornerShape(radius.dp)),
            contentScale = ContentScale.Crop
        )
        return
    }
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(data)
            .placeholder(R.mipmap.mip_bg_normal)
            .error(R.mipmap.mip_bg_normal)
            .build(),
        contentDescription = null,
        modifier = modifier.clip(RoundedCornerShape(radius.dp)),
        contentScale = ContentScale.Crop
    )
}

/**
 * Draws one SD grid card: a record-type icon and label, the start time with the duration, and a
 * download badge in the top-right corner.
 */
@Composable
private fun SdPlaybackCard(
    modifier: Modifier,
    data: PlayBackData?,
    isSelected: Boolean,
    state: SdDownloadState,
    onClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onBoundsChanged: ((Rect) -> Unit)? = null,
) {
    // A null record still takes up its weighted slot through the passed modifier, so the grid
    // keeps its columns aligned.
    if (data == null) {
        Spacer(modifier = modifier)
        return
    }
    val borderColor = if (isSelected) AppColors.playbackBlue else AppColors.martialElevated

    // The padding comes before the background, so it leaves a gap between cards. The clip comes
    // before clickable, so the press ripple stays inside the rounded corners.
    Box(
        modifier = modifier
            .padding(start = 4.dp, top = 6.dp, end = 4.dp, bottom = 6.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .border(1.dp, borderColor, RoundedCornerShape(8.dp))
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(data.recordType.toRecordTypeIcon()),
                contentDescription = null,
                modifier = Modifier.size(60.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(data.recordType.toRecordTypeLabel()),
                color = Color.Black,
                fontSize = 14.sp
            )
            Spacer(modifier = Modifier.height(5.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.vector_item_event_time),
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                )
                // The duration is the end time minus the start time, clamped at zero and divided
                // by 1000 with integer division. For example, start 10000 and end 25500 give 15s,
                // and an end earlier than the start gives 0s. The start time here is treated as
                // epoch milliseconds.
                Text(
                    text = "${data.startTime.toAovMillisTime()}   -   ${((data.endTime - data.startTime).coerceAtLeast(0L) / 1000L)}s",
                    color = AppColors.playbackBlue,
                    fontSize = 13.sp
                )
            }
        }
        // If a bounds callback is given, the badge reports its window bounds every time it is
        // placed.
        SdDownloadCornerBadge(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .onGloballyPositioned { coordinates ->
                    onBoundsChanged?.invoke(coordinates.boundsInWindow())
                },
            state = state,
            onClick = onDownloadClick
        )
    }
}

/**
 * Each download state maps to one colour and one icon. The when expressions return values, so they
 * must cover every enum constant, and adding a state will not compile until both are updated.
 */
@Composable
private fun SdDownloadCornerBadge(
    modifier: Modifier = Modifier,
    state: SdDownloadState,
    onClick: () -> Unit
) {
    val color = when (state) {
        SdDownloadState.AVAILABLE -> Color(0xFF10B784)
        SdDownloadState.DOWNLOADING -> Color(0xFFFFD000)
        SdDownloadState.DOWNLOADED -> Color(0xFF9D9D9C)
    }
    val iconRes = when (state) {
        SdDownloadState.AVAILABLE -> R.mipmap.mip_cloud_download
        SdDownloadState.DOWNLOADING -> R.mipmap.mip_cloud_downloading
        SdDownloadState.DOWNLOADED -> R.mipmap.mip_cloud_download_success
    }
    // Taps are accepted only in the AVAILABLE state. Badges that are downloading or already
    // downloaded ignore clicks.
    Box(
        modifier = modifier
            .size(40.dp)
            .clickable(enabled = state == SdDownloadState.AVAILABLE, onClick = onClick),
        contentAlignment = Alignment.TopStart
    ) {
        // Triangle filling the top-right corner
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The path runs from the top-left to the top-right to the bottom-right corner, which
            // fills the triangle above the diagonal. That triangle sits behind the icon in the
            // corner.
            val path = Path().apply {
                moveTo(0f, 0f)
                lineTo(size.width, 0f)
                lineTo(size.width, size.height)
                close()
            }
            drawPath(path, color)
        }
        Image(
            painter = painterResource(iconRes),
            contentDescription = stringResource(R.string.download_current_recording),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 3.dp, end = 2.dp)
                .size(18.dp)
        )
    }
}

/**
 * Stacks two layers in a fixed-height box. The swipe action buttons sit at the end edge, and the
 * foreground row above them is shifted left by offsetX to reveal them. offsetX stays between minus
 * the action width and zero.
 */
@Composable
private fun CloudTimelineRow(
    data: CloudData,
    isSelected: Boolean,
    isMobileSensorEvent: Boolean,
    isSelectMode: Boolean,
    isSwipeOpen: Boolean,
    isSwipeEnabled: Boolean,
    showDelete: Boolean,
    state: SdDownloadState,
    isSelectable: Boolean,
    isActionLocked: Boolean,
    onSwipeOpen: () -> Unit,
    onSwipeClose: () -> Unit,
    onDownload: () -> Unit,
    onDelete: () -> Unit,
    onClick: () -> Unit
) {
    // This is how far the row must slide to reveal the actions. The wider value makes room for the
    // extra delete button.
    val actionWidth = if (showDelete) 172.dp else 94.dp
    val actionWidthPx = with(LocalDensity.current) { actionWidth.toPx() }
    // The offset is kept per row in pixels. Zero means closed and minus actionWidthPx means fully
    // open.
    var offsetX by remember { mutableFloatStateOf(0f) }

    // This effect snaps the row to the open state set by the parent whenever isSwipeOpen changes,
    // so opening another row closes this one. It is also keyed on the width, so toggling the
    // delete button re-snaps an open row.
    LaunchedEffect(isSwipeOpen, actionWidthPx) {
        offsetX = if (isSwipeOpen) -actionWidthPx else 0f
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(96.dp)
    ) {
        // The action buttons are drawn first, so they sit underneath the foreground row and are
        // only seen where it has slid away.
        Row(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The download action uses the same colour and icon mapping as the SD badge. It is
            // clickable only when actions are not locked and the state is AVAILABLE.
            CloudSwipeAction(
                color = when (state) {
                    SdDownloadState.AVAILABLE -> Color(0xFF10B784)
                    SdDownloadState.DOWNLOADING -> Color(0xFFFFD000)
                    SdDownloadState.DOWNLOADED -> Color(0xFF9D9D9C)
                },
                iconRes = when (state) {
                    SdDownloadState.AVAILABLE -> R.mipmap.mip_cloud_download
                    SdDownloadState.DOWNLOADING -> R.mipmap.mip_cloud_downloading
                    SdDownloadState.DOWNLOADED -> R.mipmap.mip_cloud_download_success
                },
                label = stringResource(R.string.download_current_recording),
                enabled = !isActionLocked && state == SdDownloadState.AVAILABLE,
                onClick = onDownload
            )
            // The delete button is only composed when deletion is enabled, which also selects the
            // wider actionWidth above.
            if (showDelete) {
                CloudSwipeAction(
                    color = Color(0xFFFD7446),
                    iconRes = R.mipmap.mip_cloud_delete,
                    label = stringResource(R.string.del),
                    enabled = !isActionLocked,
                    onClick = onDelete
                )
            }
        }

        // The foreground row has an opaque background that hides the actions while closed. A tap
        // on an open row closes it instead of calling onClick.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp)
                .offset { IntOffset(offsetX.toInt(), 0) }
                .background(AppColors.listBackground)
                .pointerInput(isSwipeEnabled, actionWidthPx, isSwipeOpen) {
                    // The pointerInput keys restart the gesture detector when swiping is toggled,
                    // when the width changes or when the open state changes. When swiping is
                    // disabled, the block returns and installs no detector.
                    if (!isSwipeEnabled) return@pointerInput
                    // Each drag step is clamped to the allowed range. On release, the row snaps
                    // open if it has moved past half the width. For example, with 344px of
                    // actions, releasing at -200px opens the row and calls onSwipeOpen, while
                    // releasing at -100px closes it. A cancelled drag always closes the row.
                    detectHorizontalDragGestures(
                        onHorizontalDrag = { _, dragAmount ->
                            offsetX = (offsetX + dragAmount).coerceIn(-actionWidthPx, 0f)
                        },
                        onDragEnd = {
                            val open = offsetX < -actionWidthPx / 2f
                            offsetX = if (open) -actionWidthPx else 0f
                            if (open) onSwipeOpen() else onSwipeClose()
                        },
                        onDragCancel = {
                            offsetX = 0f
                            onSwipeClose()
                        }
                    )
                }
                .clickable(enabled = !isSelectMode || isSelectable, onClick = { if (isSwipeOpen) onSwipeClose() else onClick() })
                .padding(horizontal = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The selection marker slides in on select mode. It shares the row width with the
            // timeline column and the text.
            AnimatedPlaybackSelection(isSelectMode, isSelected, isSelectable)
            Box(
                modifier = Modifier
                    .width(30.dp)
                    .fillMaxSize()
            ) {
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .fillMaxSize()
                        .background(AppColors.tertiaryText)
                        .align(Alignment.Center)
                )
                Image(
                    painter = painterResource(R.mipmap.mip_cloud_item_line_time),
                    contentDescription = null,
                    modifier = Modifier
                        .size(18.dp)
                        .align(Alignment.Center)
                )
            }
            Column(
                modifier = Modifier
                    .width(60.dp)
                    .padding(start = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The date and time text come from one formatted string split at its space. The
                // time goes on top and the date below it.
                val (date, time) = data.startTime.toLong().toAovDateAndTime()
                Text(
                    text = time, color = if (isSelected) AppColors.playbackBlue else Color.Black, fontSize = 17.sp
                )
                Text(
                    text = date, color = Color(0xFFB4BBBF), fontSize = 12.sp
                )
            }
            // The label is null when neither alarm bit is set. In that case the text is empty and
            // a 20dp spacer stands in for the icon, so the thumbnails stay lined up across rows.
            val alarm = data.toCloudAlarmLabelAndIcon(isMobileSensorEvent)
            Text(
                text = alarm?.let { stringResource(it.first) }.orEmpty(),
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp, end = 6.dp),
                color = if (isSelected) AppColors.playbackBlue else Color.Black, fontSize = 17.sp
            )

            if (alarm != null) {
                Image(
                    painter = painterResource(alarm.second),
                    contentDescription = null,
                    modifier = Modifier
                        .width(20.dp)
                        .height(80.dp)
                        .padding(top = 10.dp, bottom = 8.dp)
                )
            } else {
                Spacer(modifier = Modifier.width(20.dp))
            }
            // The thumbnail's height is fixed at 80dp and its width follows the 16:9 ratio.
            PlaybackThumbnail(
                data = data.thumbnail,
                radius = 8,
                modifier = Modifier
                    .padding(start = 4.dp)
                    .height(80.dp)
                    .aspectRatio(16f / 9f)
            )
        }
    }
}

/**
 * Draws one square action tile in the swipe area. The label is used only as the icon's content
 * description, and the tile ignores clicks when enabled is false.
 */
@Composable
private fun CloudSwipeAction(
    color: Color,
    iconRes: Int,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .size(78.dp)
            .padding(vertical = 0.dp)
            .background(color = color)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = label,
            modifier = Modifier.size(30.dp)
        )
    }
}

// Emits whether the list is being scrolled near its last items
private fun nearEndFlow(listState: LazyListState): Flow<Boolean> =
    snapshotFlow { isNearEnd(listState) }.distinctUntilChanged()

/**
 * Returns true only while a scroll is in progress and the last visible index has reached the
 * second-to-last position. For example, with 22 lazy items, index 20 or above counts as near the
 * end. In the SD grid, the count is in rows, and the footer counts as one item.
 */
private fun isNearEnd(listState: LazyListState): Boolean {
    val layoutInfo = listState.layoutInfo
    val visibleItems = layoutInfo.visibleItemsInfo
    // An empty viewport gives -1. Together with the zero-count check, this stops an empty list
    // from counting as near the end.
    val lastVisible = visibleItems.lastOrNull()?.index ?: -1
    return listState.isScrollInProgress && layoutInfo.totalItemsCount > 0 && lastVisible >= layoutInfo.totalItemsCount - 2
}

// Reads "ai_type" from a JSON payload; falls back to the raw data
private fun parseAiType(data: String): String {
    // A string without a brace is returned unchanged, without trying to parse it as JSON.
    if (!data.contains("{")) return data
    // A parse failure returns the raw data. A missing or empty ai_type becomes empty and is then
    // replaced by the raw data as well. For example, a payload whose ai_type is 3 yields "3", and
    // one without the key yields the whole string.
    val aiType = runCatching {
        JSONObject(data).opt("ai_type")?.toString().orEmpty()
    }.getOrDefault(data)
    return aiType.ifEmpty { data }
}

/**
 * The first matching branch wins. Person comes before vehicle, which comes before pet, so an
 * "other" event whose aiType passes several flag checks is labelled by the earliest one. Each
 * branch returns a string id and a drawable id, and the drawable changes with selection.
 */
private fun CloudData.toCloudItemLabelAndIcon(isSelected: Boolean): Pair<Int, Int> {
    val eventType = this.eventType.lowercase(Locale.ENGLISH)
    // The AI flags are only read for "other" events. Every other event type is matched only by its
    // name.
    val aiType = if (eventType == "other") parseAiType(this.data) else ""
    return when {
        eventType == "person" || (eventType == "other" && AITypeConverter.hasFlagOne(aiType)) -> Pair(
            R.string.setting_pir_human,
            if (isSelected) R.mipmap.mip_item_person_select else R.mipmap.mip_item_person_nomal
        )
        eventType in setOf("car", "bus", "truck") || (eventType == "other" && AITypeConverter.hasFlagTwoFourEight(
            aiType
        )) -> Pair(
            R.string.setting_pir_car, if (isSelected) R.mipmap.mip_item_car_select else R.mipmap.mip_item_car_normal
        )
        eventType in setOf("pet", "dog", "cat") || (eventType == "other" && AITypeConverter.hasFlagSixteenThirtyTwo(
            aiType
        )) -> Pair(
            R.string.setting_pir_pet,
            if (isSelected) R.mipmap.mip_item_pet_select else R.mipmap.mip_item_pet_normal
        )
        else -> Pair(
            R.string.setting_pir,
            if (isSelected) R.mipmap.mip_ic_event_adp_pir else R.mipmap.mip_ic_event_adp_pir_gray
        )
    }
}

/**
 * The 0x20000 bit is checked before bit 1, so it takes priority when both are set. The caller's
 * isMobileSensorEvent flag then picks which of the two labels that bit shows.
 */
private fun CloudData.toCloudAlarmLabelAndIcon(isMobileSensorEvent: Boolean): Pair<Int, Int>? =
    when {
        (alarmType and 0x20000) != 0L -> {
            if (isMobileSensorEvent) Pair(R.string.push_type_mobile_sensor, R.mipmap.mip_cloud_item_pir)
            else Pair(R.string.push_type_button_detect, R.mipmap.mip_cloud_item_call)
        }
        (alarmType and 1) != 0L -> Pair(R.string.push_type_mobile_sensor, R.mipmap.mip_cloud_item_pir)
        else -> null
    }

/**
 * SD record types are compared case-insensitively against the fixed names listed. Any other value
 * gets the generic label and grey icon.
 */
private fun String.toSdRecordLabelAndIcon(): Pair<Int, Int> = when (lowercase(Locale.ENGLISH)) {
    "person" -> Pair(R.string.setting_pir_human, R.mipmap.mip_item_person_nomal)
    "car", "bus", "truck" -> Pair(R.string.setting_pir_car, R.mipmap.mip_item_car_normal)
    "dog", "cat" -> Pair(R.string.setting_pir_pet, R.mipmap.mip_item_pet_normal)
    else -> Pair(R.string.setting_pir, R.mipmap.mip_ic_event_adp_pir_gray)
}

/**
 * The value is read as epoch seconds, multiplied by 1000 and formatted in the device's default
 * time zone. For example, 3661 in UTC would show as 01:01:01. Any formatting failure returns the
 * dashed placeholder.
 */
private fun Long.toAovSecondTime(): String = runCatching {
    SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date(this * 1000L))
}.getOrDefault("--:--:--")

/**
 * The value is read as epoch seconds and formatted as a month.day part and an hour:minute part,
 * then split at the space. getOrElse returns an empty string for a missing part. On failure, the
 * date is empty and the time is dashed.
 */
private fun Long.toAovDateAndTime(): Pair<String, String> = runCatching {
    val parts = SimpleDateFormat("MM.dd HH:mm", Locale.ENGLISH).format(Date(this * 1000L)).split(" ")
    parts.getOrElse(0) { "" } to parts.getOrElse(1) { "" }
}.getOrDefault("" to "--:--")

/**
 * Unlike toAovSecondTime, this treats the value as epoch milliseconds and passes it to Date
 * without scaling.
 */
private fun Long.toAovMillisTime(): String = runCatching {
    SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(Date(this))
}.getOrDefault("--:--:--")

/**
 * The match ignores case. KEY and AOV share the same icon, and any unmatched type falls back to
 * the PIR icon.
 */
private fun String.toRecordTypeIcon(): Int =
    when {
        equals("PIR", ignoreCase = true) -> R.mipmap.mip_play_back_event_pir
        equals("ALLTIME", ignoreCase = true) -> R.mipmap.mip_play_back_event_alltime
        equals("LIVE", ignoreCase = true) -> R.mipmap.mip_play_back_event_live
        equals("KEY", ignoreCase = true) -> R.mipmap.mip_play_back_event_call
        equals("AOV", ignoreCase = true) -> R.mipmap.mip_play_back_event_call
        else -> R.mipmap.mip_play_back_event_pir
    }

/**
 * The labels use the same case-insensitive names as toRecordTypeIcon. Any unmatched type falls
 * back to the no-data string instead of a default event label.
 */
private fun String.toRecordTypeLabel(): Int =
    when {
        equals("PIR", ignoreCase = true) -> R.string.push_type_mobile_sensor
        equals("ALLTIME", ignoreCase = true) -> R.string.push_type_all_time
        equals("LIVE", ignoreCase = true) -> R.string.push_type_equipment_up
        equals("KEY", ignoreCase = true) -> R.string.push_type_button_detect
        equals("AOV", ignoreCase = true) -> R.string.aov_recording
        else -> R.string.no_data
    }
