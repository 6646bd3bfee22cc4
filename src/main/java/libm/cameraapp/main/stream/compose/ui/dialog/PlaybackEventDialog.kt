/*
 * Shows a bottom sheet for picking one playback event from a list of labels and reports the
 * outcome as a Stream2Intent. PlaybackEventDialog holds the highlighted index locally;
 * PlaybackEventSheetContent lays out the Cancel and OK row above EventWheel, and row taps flow
 * back through onSelect into that local index. Cancel and dismissing the sheet both send
 * DismissPlaybackEventDialog. OK sends PlaybackEventSelected with the local index, so the caller
 * only learns the choice on confirm.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * Renders nothing while visible is false, so the sheet and its local selection leave composition
 * until the caller shows it again.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaybackEventDialog(
    visible: Boolean,
    events: List<String>,
    selectedIndex: Int,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    if (!visible) return

    // The state is rebuilt whenever events or selectedIndex change. The clamp keeps it a valid
    // row: with 3 events and selectedIndex 7 it becomes 2, and with an empty list lastIndex is -1,
    // raised to 0, so the range is 0..0.
    var currentIndex: Int by remember(events, selectedIndex) {
        mutableIntStateOf(selectedIndex.coerceIn(0, events.lastIndex.coerceAtLeast(0)))
    }
    // Shared by Cancel, the sheet's own dismiss request and the confirm fallback, so all three
    // report the same intent.
    val onDismiss: () -> Unit = { onIntent(Stream2Intent.DismissPlaybackEventDialog) }
    // Skipping the partial state makes the sheet open straight to its full height.
    val sheetState: SheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        containerColor = Color.White,
        contentColor = Color(0xFF333333),
        dragHandle = null,
        properties = ModalBottomSheetProperties(false, true),
    ) {
        PlaybackEventSheetContent(
            events = events,
            selectedIndex = currentIndex,
            onSelect = { currentIndex = it },
            onCancel = onDismiss,
            onConfirm = {
                if (events.getOrNull(currentIndex) != null) {
                    onIntent(Stream2Intent.PlaybackEventSelected(currentIndex))
                } else {
                    onDismiss()
                }
            }
        )
    }
}

/**
 * The 64 dp button row plus the 200 dp wheel fill the 264 dp column exactly.
 */
@Composable
private fun PlaybackEventSheetContent(
    events: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(264.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            TextButton(
                onClick = onCancel,
                content = {
                    Text(
                        text = stringResource(R.string.cancel_button),
                        color = Color(0xFF989898),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            )
            TextButton(
                onClick = onConfirm,
                enabled = events.isNotEmpty(),
                content = {
                    Text(
                        text = stringResource(R.string.ok),
                        color = if (events.isNotEmpty()) AppColors.blueAccent else Color(0xFFBDBDBD),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            )
        }
        EventWheel(
            events = events,
            selectedIndex = selectedIndex,
            onSelect = onSelect
        )
    }
}

@Composable
private fun EventWheel(
    events: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    val listState: LazyListState = rememberLazyListState()
    // Keep the selected event scrolled into view.
    LaunchedEffect(key1 = events, key2 = selectedIndex) {
        if (events.isNotEmpty()) {
            val target: Int = selectedIndex.coerceAtMost(events.lastIndex)
            listState.animateScrollToItem(target)
        }
    }

    // At 200 dp the box shows about four 48 dp rows, and longer lists scroll.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            state = listState,
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A tap calls onSelect, which updates the dialog's currentIndex. The recomposition
            // that follows restyles the row in bold accent colour and restarts the scroll effect.
            itemsIndexed(events) { index: Int, item: String ->
                val selected: Boolean = index == selectedIndex
                Text(
                    text = item,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp)
                        .clickable { onSelect(index) }
                        .wrapContentHeight(Alignment.CenterVertically),
                    textAlign = TextAlign.Center,
                    fontSize = 16.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (selected) AppColors.blueAccent else Color(0xFF333333)
                )
            }
        }
    }
}
