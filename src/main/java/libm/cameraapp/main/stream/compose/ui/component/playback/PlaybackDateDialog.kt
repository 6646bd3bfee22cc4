/*
 * Shows a bottom-sheet date picker with three snapping wheels for year, month and day, and
 * highlights the values that have recordings for the current playback tab. PlaybackDateDialog
 * turns cloud timestamps or SD date strings into a set of PlaybackDateOption values. It derives
 * the wheel lists from that set and from the selected year and month, and keeps the selection in
 * three int states. Each DateWheelColumn scrolls to its selected value and, once scrolling stops,
 * reports the item nearest the viewport centre through its callback, which updates that state and
 * rebuilds the dependent lists. Confirm sends the selection as a zero-padded dotted date string,
 * and cancel or a tap outside sends the dismiss intent.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.abs

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull

import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

import libp.camera.player.data.CloudDate

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaybackDateDialog(
    visible: Boolean,
    playbackTab: PlaybackTab,
    cloudDates: List<CloudDate>,
    sdDates: List<String>,
    currentDate: String,
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Nothing is composed while hidden, so all remembered selection state is dropped and seeded
    // again from currentDate the next time the dialog is shown.
    if (!visible) {
        return
    }

    val availableDates = remember(playbackTab, cloudDates, sdDates) {
        when (playbackTab) {
            // Cloud times are multiplied by 1000, so they are treated as seconds. Each one is
            // formatted to "yyyy.MM.dd" in the default time zone and parsed back, and unparseable
            // results are dropped.
            PlaybackTab.CLOUD -> cloudDates.mapNotNull { parseDateOption(formatDate(it.time * 1000L)) }
            // SD strings may use '.', '-' or '/' as separators, and strings that do not parse are
            // skipped.
            PlaybackTab.SD -> sdDates.mapNotNull(::parseDateOption)
            PlaybackTab.NONE -> emptyList()
        }.toSet()
    }
    // When no date has a recording, the dialog shows nothing at all, even with visible set to
    // true.
    if (availableDates.isEmpty()) {
        return
    }

    // A parseable currentDate wins even if it has no recording; otherwise the latest available
    // date by toDateInt is used. The error branch cannot be reached because the set was checked to
    // be non-empty above.
    val initialSelectedDate = remember(currentDate, availableDates) {
        parseDateOption(currentDate)
            ?: availableDates.maxByOrNull(PlaybackDateOption::toDateInt)
            ?: error("availableDates cannot be empty")
    }

    // Keyed on initialSelectedDate, so all three wheels reset when that value changes, while the
    // user's picks survive ordinary recompositions.
    var selectedYear by remember(initialSelectedDate) { mutableIntStateOf(initialSelectedDate.year) }
    var selectedMonth by remember(initialSelectedDate) { mutableIntStateOf(initialSelectedDate.month) }
    var selectedDay by remember(initialSelectedDate) { mutableIntStateOf(initialSelectedDate.day) }

    // The initial year is added even without recordings so the wheel can show it. For example,
    // dates in 2023 and 2024 with currentDate "2022.05.01" give 2022 (not highlighted), 2023 and
    // 2024.
    val years = remember(availableDates, initialSelectedDate.year) {
        (availableDates.map(PlaybackDateOption::year) + initialSelectedDate.year)
            .distinct()
            .sorted()
            .map { year -> DateWheelValue(year, availableDates.any { it.year == year }) }
    }
    // All twelve months are always listed; only the recording flag depends on the selected year.
    val months = remember(availableDates, selectedYear) {
        (1..12).map { month ->
            DateWheelValue(
                value = month,
                hasRecording = availableDates.any { it.year == selectedYear && it.month == month }
            )
        }
    }
    // The day count follows the real calendar: February gives 29 entries for 2024 and 28 for 2023.
    val days = remember(availableDates, selectedYear, selectedMonth) {
        (1..daysInMonth(selectedYear, selectedMonth)).map { day ->
            DateWheelValue(
                value = day,
                hasRecording = PlaybackDateOption(selectedYear, selectedMonth, day) in availableDates
            )
        }
    }

    // Keeps the selected day within the days of the chosen month.
    LaunchedEffect(days) {
        // For example, moving from 31 January to February 2023 clamps day 31 to 28.
        selectedDay = selectedDay.coerceIn(1, days.size)
    }

    // This only emits the intent; the sheet closes when the caller sets visible to false.
    val dismissDialog = { onIntent(Stream2Intent.DismissPlaybackDateDialog) }
    // In inspection mode the content is drawn at the bottom of a full-size box instead of inside a
    // ModalBottomSheet.
    val isPreview = LocalInspectionMode.current

    // The content is shared by both branches, and only the outer modifier differs. Confirm formats
    // the current state with Locale.ENGLISH so the digits stay ASCII; for example 2024, 3, 7
    // becomes "2024.03.07", the dotted form parseDateOption reads.
    val contentSlot: @Composable (modifier: Modifier) -> Unit = { contentModifier ->
        PlaybackDateDialogContent(
            years = years,
            months = months,
            days = days,
            selectedYear = selectedYear,
            selectedMonth = selectedMonth,
            selectedDay = selectedDay,
            onYearChanged = { selectedYear = it },
            onMonthChanged = { selectedMonth = it },
            onDayChanged = { selectedDay = it },
            onCancel = dismissDialog,
            onConfirm = {
                onIntent(
                    Stream2Intent.PlaybackDateSelected(
                        String.format(Locale.ENGLISH, "%04d.%02d.%02d", selectedYear, selectedMonth, selectedDay)
                    )
                )
            },
            modifier = contentModifier
        )
    }

    if (isPreview) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            contentSlot(
                Modifier.clip(
                    RoundedCornerShape(
                        topStart = 8.dp,
                        topEnd = 8.dp
                    )
                )
            )
        }
    } else {
        // skipPartiallyExpanded opens the sheet fully instead of stopping at a partial height.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The scrim is transparent, so content behind the sheet is not dimmed. Back press does not
        // dismiss, while a tap outside calls onDismissRequest.
        ModalBottomSheet(
            onDismissRequest = dismissDialog,
            sheetState = sheetState,
            shape = RoundedCornerShape(
                topStart = 8.dp,
                topEnd = 8.dp
            ),
            containerColor = AppColors.secondaryContainer,
            scrimColor = Color.Transparent,
            dragHandle = null,
            properties = ModalBottomSheetProperties(
                shouldDismissOnBackPress = false,
                shouldDismissOnClickOutside = true
            )
        ) {
            contentSlot(Modifier)
        }
    }
}

/**
 * Both sizes feed the wheel's content padding: (200 - 40) / 2 = 80dp above and below, which lets
 * the first and last items scroll into the centre band.
 */
private val itemHeight = 40.dp
private val wheelHeight = 200.dp

@Composable
private fun PlaybackDateDialogContent(
    years: List<DateWheelValue>,
    months: List<DateWheelValue>,
    days: List<DateWheelValue>,
    selectedYear: Int,
    selectedMonth: Int,
    selectedDay: Int,
    onYearChanged: (Int) -> Unit,
    onMonthChanged: (Int) -> Unit,
    onDayChanged: (Int) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The fixed 292dp height holds the 52dp action row and the 220dp wheel row, leaving 20dp at
    // the bottom.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(292.dp)
            .background(AppColors.secondaryContainer),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DateDialogActions(onCancel = onCancel, onConfirm = onConfirm)
        // The 220dp row minus its 20dp top padding leaves exactly the 200dp wheelHeight for each
        // wheel.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .padding(top = 20.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Equal weights give the three wheels equal widths, in year, month, day order.
            DateWheelColumn(
                values = years,
                selectedValue = selectedYear,
                modifier = Modifier.weight(1f),
                onValueChanged = onYearChanged
            )
            DateWheelColumn(
                values = months,
                selectedValue = selectedMonth,
                modifier = Modifier.weight(1f),
                onValueChanged = onMonthChanged
            )
            DateWheelColumn(
                values = days,
                selectedValue = selectedDay,
                modifier = Modifier.weight(1f),
                onValueChanged = onDayChanged
            )
        }
    }
}

@Composable
private fun DateWheelColumn(
    values: List<DateWheelValue>,
    selectedValue: Int,
    modifier: Modifier = Modifier,
    onValueChanged: (Int) -> Unit
) {
    // If selectedValue is not in the list, index 0 is used.
    val selectedIndex = values.indexOfFirst { it.value == selectedValue }.coerceAtLeast(0)
    // With the 80dp top content padding, making the selected item the first visible one places it
    // in the centre band on the first layout.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // Re-centres the wheel when the values or the selection change from outside, such as the day
    // wheel after clamping. It is skipped mid-scroll so it does not fight the user's drag.
    LaunchedEffect(values, selectedValue) {
        if (values.isNotEmpty() && !listState.isScrollInProgress) {
            listState.scrollToItem(selectedIndex)
        }
    }

    // Reports the value under the center line once scrolling has stopped.
    LaunchedEffect(listState, values) {
        // centeredIndex is null while scrolling, so filterNotNull passes only settled positions
        // and distinctUntilChanged drops repeats. A new values list restarts this effect, so
        // indices are always read against the current list.
        snapshotFlow { listState.centeredIndex() }
            .distinctUntilChanged()
            .filterNotNull()
            .collect { centeredIndex ->
                values.getOrNull(centeredIndex)?.let { onValueChanged(it.value) }
            }
    }

    Box(
        modifier = modifier.height(wheelHeight),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(vertical = (wheelHeight - itemHeight) / 2),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = flingBehavior
        ) {
            // Keys are the values themselves, which are unique within each wheel.
            items(
                count = values.size,
                key = { index -> values[index].value },
                contentType = { null }
            ) { index ->
                val item = values[index]
                val isSelected = item.value == selectedValue
                // Recording colours take precedence; selection only changes between the full and
                // faded shade.
                val textColor = when {
                    item.hasRecording && isSelected -> AppColors.blueAccent
                    item.hasRecording -> AppColors.blueAccent.copy(alpha = 0.68f)
                    isSelected -> Color(0xFF313131)
                    else -> Color(0xFFAFAFAF)
                }

                Text(
                    text = item.value.toString(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(itemHeight)
                        .graphicsLayer {
                            // Scaling and alpha are applied in the draw layer, so the 40dp layout
                            // slot used for centring stays the same.
                            val scale = if (isSelected) 1.05f else 0.94f
                            alpha = if (isSelected) 1f else 0.72f
                            scaleX = scale
                            scaleY = scale
                        }
                        .padding(top = 9.dp),
                    color = textColor,
                    fontSize = if (isSelected) 17.sp else 16.sp,
                    fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
            }
        }
        // A band one item tall, centred in the 200dp box, marks where the centred item sits; it is
        // drawn after the list, so it lies on top.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .height(itemHeight)
                .drawBehind {
                    val lineColor = Color(0xFFC5C5C5)
                    // Draws the top and bottom edges of the band.
                    drawLine(lineColor, Offset(0f, 0f), Offset(size.width, 0f))
                    drawLine(lineColor, Offset(0f, size.height), Offset(size.width, size.height))
                }
        )
    }
}

@Composable
private fun DateDialogActions(
    onCancel: () -> Unit,
    onConfirm: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(start = 24.dp, top = 24.dp, end = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        DateDialogAction(
            text = stringResource(R.string.cancel),
            color = Color(0xFF999999),
            onClick = onCancel
        )
        DateDialogAction(
            text = stringResource(R.string.ok),
            color = AppColors.blueAccent,
            onClick = onConfirm
        )
    }
}

@Composable
private fun DateDialogAction(
    text: String,
    color: Color,
    onClick: () -> Unit
) {
    // With a null indication, the click shows no ripple.
    Text(
        text = text,
        modifier = Modifier.clickable(
            indication = null,
            interactionSource = remember { MutableInteractionSource() },
            onClick = onClick
        ),
        color = color,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Returning null while scrolling means a value is reported only after the fling has snapped.
 */
private fun LazyListState.centeredIndex(): Int? {
    return if (isScrollInProgress) {
        null
    } else {
        findCenteredItemIndex()
    }
}

/**
 * Picks the visible item whose middle is closest to the viewport centre. For example, with a
 * viewport of 0..600px the centre is 300, so items centred at 260 and 310 are 40 and 10 away, and
 * the second is chosen. Ties go to the first item, and no visible items give null.
 */
private fun LazyListState.findCenteredItemIndex(): Int? =
    layoutInfo.let { info ->
        val center = (info.viewportStartOffset + info.viewportEndOffset) / 2
        info.visibleItemsInfo
            .minByOrNull { abs((it.offset + it.size / 2) - center) }
            ?.index
    }

private fun daysInMonth(year: Int, month: Int): Int {
    // Out-of-range input returns 0, which makes parseDateOption reject any day because 1..0 is
    // empty.
    if (month !in 1..12 || year < 1) {
        return 0
    }
    return Calendar.getInstance()
        .apply {
            // clear() drops the current time fields so only the year and month decide the result;
            // Calendar months are zero-based, hence month - 1.
            clear()
            set(Calendar.YEAR, year)
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, 1)
        }
        .getActualMaximum(Calendar.DAY_OF_MONTH)
}

/**
 * A new formatter is made on each call, using the default time zone and locale.
 */
private fun formatDate(timeMillis: Long): String =
    SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(timeMillis)

private fun parseDateOption(raw: String): PlaybackDateOption? {
    // Splits on any of three separators and drops non-numeric pieces, so "2024-03-07" and
    // "2024/3/7" both give [2024, 3, 7]. Numbers after the third are ignored.
    val parts = raw.split('.', '-', '/')
        .mapNotNull(String::toIntOrNull)
    if (parts.size < 3) {
        return null
    }
    val year = parts[0]
    val month = parts[1]
    val day = parts[2]
    // Checks the day against the real month length, so "2023.02.29" returns null and "2024.02.29"
    // is kept.
    return if (day in 1..daysInMonth(year, month)) {
        PlaybackDateOption(year, month, day)
    } else {
        null
    }
}
