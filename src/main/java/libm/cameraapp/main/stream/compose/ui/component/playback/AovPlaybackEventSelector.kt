/*
 * Draws a row with a tappable date pill followed by four event-filter icons. Taps are only
 * reported as Stream2Intent values through onIntent, and nothing here holds or changes selection
 * state. The caller owns date, events and selectedIndex and must pass new values for the highlight
 * to move. Icon positions 0 to 3 each send PlaybackEventSelected with their own index and read the
 * description at that same index of events. AovEventIcon picks between a selected and an
 * unselected drawable, and adds a ring when both are the same resource.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/** AOV 做按日期顯示的事件回放模式下的「日期與事件類型選擇列」 */
@Composable
fun AovPlaybackEventSelector(
    modifier: Modifier = Modifier,
    visible: Boolean,
    date: String,
    events: List<String>, // 依 index 作為各事件圖示的內容描述
    selectedIndex: Int, // 0:all,1:person,2:car,3:pet
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Returning before any layout is emitted means a hidden selector takes up no space.
    if (!visible) return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 8.dp, end = 10.dp),
        horizontalAlignment = Alignment.Start, // 讓左側日期區塊置左
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The whole pill, including both arrow images, is a single click target that sends
            // PlaybackDateClick. The arrows have no handlers of their own, so a previous-date tap
            // cannot be told apart from a next-date tap here. A null indication removes the press
            // ripple.
            Row(
                modifier = Modifier
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = {
                            onIntent(Stream2Intent.PlaybackDateClick)
                        }
                    )
                    .background(Color.White, RoundedCornerShape(6.dp))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The image and string resources here are only visuals and accessibility labels
                // for the arrows inside the shared date click area.
                Image(
                    painterResource(R.drawable.vector_arrow_left_gray),
                    stringResource(R.string.ui_previous_date),
                    modifier = Modifier
                        .size(14.dp)
                )
                Spacer(Modifier.width(6.dp))
                Text(date, color = AppColors.darkSurface, fontSize = 13.sp)
                Spacer(Modifier.width(6.dp))
                Image(
                    painterResource(R.drawable.vector_arrow_right_gray),
                    stringResource(R.string.ui_next_date),
                    modifier = Modifier
                        .size(14.dp)
                )
            }
            Spacer(Modifier.width(10.dp))
            // getOrNull with an empty fallback lets events be shorter than four entries. For
            // example, with two entries, the car and pet icons get an empty description. A
            // selectedIndex outside 0 to 3 matches no icon, so none is highlighted.
            AovEventIcon(
                selectedIndex == 0,
                R.mipmap.mip_ic_stream_all_event_select,
                R.mipmap.mip_ic_stream_all_event,
                events.getOrNull(0) ?: "",
                { onIntent(Stream2Intent.PlaybackEventSelected(0)) })
            Spacer(Modifier.width(16.dp))
            AovEventIcon(
                selectedIndex == 1,
                R.mipmap.mip_ic_stream_person_event_select,
                R.mipmap.mip_ic_stream_person_event,
                events.getOrNull(1) ?: "",
                { onIntent(Stream2Intent.PlaybackEventSelected(1)) })
            Spacer(Modifier.width(16.dp))
            AovEventIcon(
                selectedIndex == 2,
                R.mipmap.mip_ic_stream_car_event_select,
                R.mipmap.mip_ic_stream_car_event,
                events.getOrNull(2) ?: "",
                { onIntent(Stream2Intent.PlaybackEventSelected(2)) })
            Spacer(Modifier.width(16.dp))
            AovEventIcon(
                selectedIndex == 3,
                R.mipmap.mip_ic_stream_pet_event_select,
                R.mipmap.mip_ic_stream_pet_event,
                events.getOrNull(3) ?: "",
                { onIntent(Stream2Intent.PlaybackEventSelected(3)) })
        }
    }
}

/**
 * Draws one filter icon whose look depends only on the selected flag passed in, and forwards taps
 * to onClick.
 */
@Composable
private fun AovEventIcon(
    selected: Boolean,
    selectedRes: Int,
    unselectedRes: Int,
    contentDescription: String,
    onClick: () -> Unit
) {
    // The blue circular border appears only when the icon is selected and both resource ids are
    // equal. In that case the drawable cannot change, so the ring is the only selection cue. With
    // distinct ids, the swapped drawable marks the selection and no border is added. The border
    // sits on the 35dp box before clickable, so the whole ringed area is tappable.
    Image(
        painter = painterResource(if (selected) selectedRes else unselectedRes),
        contentDescription = contentDescription,
        modifier = Modifier
            .size(35.dp)
            .then(
                if (selected && selectedRes == unselectedRes) Modifier.border(
                    2.dp,
                    AppColors.blueAccent,
                    CircleShape
                ) else Modifier
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            )
    )
}
