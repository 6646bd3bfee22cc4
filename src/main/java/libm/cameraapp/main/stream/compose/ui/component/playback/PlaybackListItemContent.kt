/*
 * Renders one row of a lazy playback list by index and picks the row composable from the item's
 * runtime type. Cloud items get a compact row or a timeline row, and their selection depends on
 * multi-select mode and on a download state looked up by start time. SD items get a row that is
 * selected by index, and any other item gets a placeholder row. Only the first row reports its
 * laid-out bounds. Every callback handed to a row is built as a small callback object that closes
 * over the item or index it needs.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import libm.cameraapp.main.stream.compose.ui.SdDownloadState
import libp.camera.player.data.CloudData
import libp.camera.player.data.PlayBackData

private class PlaybackListItemContent(
    private val items: List<Any>,
    private val downloadStates: Map<Long, SdDownloadState>,
    private val cloudCompact: Boolean,
    private val selectedIndex: Int,
    private val selectedStartTimes: Set<Long>,
    private val multiSelectMode: Boolean,
    private val timelineFlag: Boolean,
    private val playingStartTime: Long?,
    private val onRunIfPresent: () -> Unit,
    private val onItemBoundsChanged: (top: Int, bottom: Int) -> Unit,
    private val onSelectIndex: (Int) -> Unit,
    private val onReportPlayStart: (Long) -> Unit,
    private val onReportDownloadStart: (Long) -> Unit,
    private val onReportStartTime: ((Long) -> Unit)?,
    private val showBackup: Boolean,
    private val showProgress: Boolean,
) {

    @Composable
    fun composeItem(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val item = items[index]
        // Only index 0 attaches onGloballyPositioned, so onItemBoundsChanged only ever sees the
        // first row's top and bottom; every other row gets a plain Modifier.
        val boundsModifier =
            if (index == 0) Modifier.onGloballyPositioned(ReportItemBounds(onItemBoundsChanged))
            else Modifier
        Box(modifier = boundsModifier) {
            when (item) {
                is CloudData -> {
                    // A start time with no entry in downloadStates counts as AVAILABLE.
                    val dl = downloadStates[item.startTime] ?: SdDownloadState.AVAILABLE
                    // Clips already downloaded cannot be selected.
                    val allowSelect = dl != SdDownloadState.DOWNLOADED
                    // In multi-select mode a row is selected by start-time membership, and a
                    // downloaded clip never shows as selected even if its start time is in the
                    // set. Otherwise only selectedIndex decides: index 3 with selectedIndex 3 is
                    // selected whatever its download state.
                    val selected =
                        if (multiSelectMode) allowSelect && selectedStartTimes.contains(item.startTime)
                        else index == selectedIndex
                    // cloudCompact picks the compact row, which gets only the select callback,
                    // over the full timeline row.
                    if (cloudCompact) {
                        showAovCloudPlaybackRow(
                            item = item,
                            selected = selected,
                            multiSelectMode = multiSelectMode,
                            allowSelect = allowSelect,
                            onSelect = CloudSelectIfPermitted(
                                multiSelectMode = multiSelectMode,
                                allowSelect = allowSelect,
                                onSelectIndex = onSelectIndex,
                                index = index
                            ),
                        )
                    } else {
                        // The row's showBackup receives timelineFlag, and its showForward receives
                        // this class's showBackup. The start time is shown only outside
                        // multi-select mode and only when onReportStartTime is non-null.
                        showCloudTimelineRow(
                            item = item,
                            selected = selected,
                            showBackup = timelineFlag,
                            showSelect = multiSelectMode,
                            playing = playingStartTime == item.startTime,
                            showTime = !multiSelectMode && onReportStartTime != null,
                            showProgress = showProgress,
                            downloadState = dl,
                            allowSelect = allowSelect,
                            showForward = showBackup,
                            onForward = CloudReportStartTime(onReportStartTime, item),
                            onRun = RunIfPresent(onRunIfPresent),
                            onReportDownloadStart = CloudReportDownloadStart(
                                onReportDownloadStart,
                                item
                            ),
                            onReportPlayStart = CloudReportPlayStart(onReportPlayStart, item),
                            onSelect = TimelineSelectIfPermitted(
                                multiSelectMode = multiSelectMode,
                                allowSelect = allowSelect,
                                onSelectIndex = onSelectIndex,
                                index = index
                            ),
                        )
                    }
                }
                is PlayBackData -> {
                    // SD items ignore multi-select mode and selectedStartTimes and are selected
                    // only by index.
                    val selected = index == selectedIndex
                    showAovSdPlaybackRow(
                        item = item,
                        selected = selected,
                        onSelect = SdSelectIndex(onSelectIndex, index)
                    )
                }
                else -> {
                    // Items that are neither CloudData nor PlayBackData still take a slot, so
                    // indices stay aligned with items.
                    showUnknownPlaybackRow()
                }
            }
        }
    }
}
