/*
 * Shows a fixed-size black thumbnail of a captured bitmap, scaled to fit, with a white border when
 * selected, and swallows taps on that area. It draws nothing when hidden, when there is no bitmap,
 * or when the bitmap is recycled.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

@Composable
fun SnapshotPreviewOverlay(
    modifier: Modifier = Modifier,
    visible: Boolean,
    bitmap: Bitmap?,
    selected: Boolean = false
) {
    // A recycled Android Bitmap can no longer be drawn, so returning early here avoids rendering
    // one.
    if (!visible || bitmap == null || bitmap.isRecycled) return

    // Keyed on the Bitmap instance, so the ImageBitmap wrapper is rebuilt only when a different
    // bitmap object arrives, not on every recomposition.
    val imageBitmap = remember(bitmap) { bitmap.asImageBitmap() }
    // Passing this with indication = null below means taps are consumed without any ripple or
    // pressed highlight.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = modifier
            .width(100.dp)
            .height(112.5.dp)
            .background(Color.Black)
            .then( if (selected) Modifier.border(2.dp, Color.White) else Modifier )
            // Consumes taps so they don't reach the views underneath
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Fit keeps the whole frame visible and letterboxes the rest with the black background;
        // for example, a 16:9 bitmap in the 100 x 112.5 dp box draws at 100 x 56.25 dp.
        Image(
            bitmap = imageBitmap,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}
