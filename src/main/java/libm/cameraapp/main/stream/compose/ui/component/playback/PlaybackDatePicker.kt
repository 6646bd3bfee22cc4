/*
 * Draws a one-line playback header with an optional event filter label and arrow, followed by the
 * date text and a calendar icon. Each part is a tap target with no ripple that only sends a
 * Stream2Intent through onIntent, so the caller owns all state and the strings are shown exactly
 * as passed. The date part also reports its window bounds under StreamGuideTarget.PLAYBACK_DATE
 * each time it is positioned, so a guide overlay can point at it.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

@Composable
fun PlaybackDatePicker(
    modifier: Modifier = Modifier,
    visible: Boolean,
    date: String,
    showArrow: Boolean = false,
    eventName: String = stringResource(R.string.push_type_all),
    onBoundsChanged: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Returning before the Row emits nothing, so the header takes no space and no bounds are
    // reported while it is hidden.
    if (!visible) return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 8.dp, end = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The event part and the 6 dp gap after it appear only when showArrow is true; otherwise
        // the date sits right after the start padding.
        if (showArrow) {
            Row(
                modifier = Modifier
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onIntent(Stream2Intent.PlaybackEventClick) }
                    .padding(horizontal = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = eventName, color = Color.Black, fontSize = 13.sp)
                Spacer(modifier = Modifier.width(4.dp))
                // Only the height is fixed, so the arrow's width follows the drawable's aspect
                // ratio.
                androidx.compose.foundation.Image(
                    painter = painterResource(id = R.drawable.vector_arrow_right_green),
                    contentDescription = stringResource(R.string.ui_select_event),
                    modifier = Modifier.height(12.dp)
                )
            }
            Spacer(modifier = Modifier.width(6.dp))
        }
        Row(
            modifier = Modifier
                .onGloballyPositioned { onBoundsChanged(StreamGuideTarget.PLAYBACK_DATE, it.boundsInWindow()) }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onIntent(Stream2Intent.PlaybackDateClick) }
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = date, color = Color.Black, fontSize = 13.sp)
            Spacer(modifier = Modifier.width(2.dp))
            // Unlike the arrow, the calendar icon gets a fixed 16 dp square whatever the
            // drawable's proportions.
            androidx.compose.foundation.Image(
                painter = painterResource(id = R.mipmap.mip_calendar),
                contentDescription = stringResource(R.string.ui_select_date),
                modifier = Modifier.size(16.dp)
            )
        }
    }
}
