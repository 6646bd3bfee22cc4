/*
 * Draws a rounded, dimmed pill with an icon, a one-line warranty message and a close icon, and
 * reports taps to the caller as Stream2Intent values. It keeps no state: the caller decides
 * whether it shows and which of two messages it uses, and must handle WarrantyHintClick from the
 * pill or DismissWarrantyHint from the close icon.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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

@Composable
fun WarrantyHint(
    visible: Boolean,
    extended: Boolean,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Returning early composes nothing, so no click target exists and no intent can be sent while
    // hidden.
    if (!visible) return

    // Clickable comes before padding, so the whole rounded pill, padding included, is the tap
    // area.
    Row(
        modifier = modifier
            .background(AppColors.scrim, RoundedCornerShape(16.dp))
            .clickable { onIntent(Stream2Intent.WarrantyHintClick) }
            .padding(horizontal = 9.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.mipmap.mip_yb_remain),
            contentDescription = null,
            modifier = Modifier.size(15.dp, 16.dp)
        )

        // The extended flag picks between two string resources; maxLines = 1 keeps the pill one
        // row tall.
        Text(
            text = stringResource(
                if (extended) R.string.claim_extended_warranty else R.string.claim_extend_warranty
            ),
            modifier = Modifier.padding(start = 6.dp),
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 1
        )

        // This icon has its own clickable, which gets taps on it instead of the row, so they send
        // DismissWarrantyHint rather than WarrantyHintClick.
        Image(
            painter = painterResource(R.mipmap.mip_close),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 5.dp)
                .size(18.dp)
                .clickable { onIntent(Stream2Intent.DismissWarrantyHint) }
        )
    }
}
