/*
 * Draws a full-width warning strip for playback, with a message and a close mark. Tapping the mark
 * sends CloudExpiredCloseClick through onIntent, while the caller decides whether the strip shows
 * through visible.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@SuppressLint("ModifierParameter")
@Composable
fun CloudExpiredBanner(
    modifier: Modifier = Modifier,
    visible: Boolean,
    text: String,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    // Returning early emits nothing, so a hidden banner takes no layout space and its remembered
    // interaction source is dropped until it shows again.
    if (!visible) return

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.ripple)
            .padding(start = 18.dp, top = 6.dp, end = 30.dp, bottom = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // The message is centered across the whole box, not beside the close mark, which Box draws
        // on top at the right.
        Text(
            modifier = Modifier.align(Alignment.Center),
            text = text,
            color = AppColors.yellowWarning,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        
        // With indication set to null, tapping shows no ripple. The padding comes after clickable,
        // so the 8dp around the glyph also counts as tap area.
        Text(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onIntent(Stream2Intent.CloudExpiredCloseClick) }
                .padding(8.dp),
            text = "×",
            color = AppColors.yellowWarning,
            fontSize = 18.sp,
        )
    }
}
