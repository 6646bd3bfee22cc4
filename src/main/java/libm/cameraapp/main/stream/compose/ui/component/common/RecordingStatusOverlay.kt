/*
 * Draws the recording indicator: a red dot and the given time text on a semi-transparent black
 * pill. The caller formats the time and decides when the indicator shows.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * While a recording runs, a red dot and the elapsed time (e.g. "00:01:05") on a dark pill; nothing
 * when not visible.
 */
@Composable
fun RecordingStatusOverlay(
    visible: Boolean,
    time: String,
    modifier: Modifier = Modifier,
) {
    // When hidden, nothing is composed, so the indicator takes no space in the layout.
    if (!visible) return
    Row(
        modifier = modifier
            .background(Color(0x88000000), RoundedCornerShape(12.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 6 dp dot, centred vertically on the time text.
        Box(Modifier.size(6.dp).background(Color.Red, CircleShape))
        Text(text = time, color = Color.White, fontSize = 12.sp)
    }
}
