/*
 * Keeps one composable lambda, built once, that draws the stream menu vector icon at 22 dp with
 * its own colours (no tint), labelled for accessibility with the SD format string.
 */
package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R

internal object ComposableSingletonsSettingSections {
    val lambda: @Composable () -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.vector_stream_menu),
            contentDescription = stringResource(R.string.sd_format),
            modifier = Modifier.size(22.dp),
            tint = Color.Unspecified
        )
    }
}
