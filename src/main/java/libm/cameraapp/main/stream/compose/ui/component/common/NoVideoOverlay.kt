/*
 * Draws a full-size black panel with a centred bold white no-video message when visible is true,
 * and emits nothing at all when it is false.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R

@Composable
fun NoVideoOverlay(
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    // Returning early adds no layout node, so a hidden overlay takes no space and draws nothing.
    if (!visible) return
    // fillMaxSize is chained after the caller's modifier, so it fills whatever bounds that
    // modifier leaves.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(R.string.cur_time_no_video),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
