/*
 * Lays out the trinocular bottom controls and the toolbar icons. TrinocularZoomRocker holds no
 * state. It shows the rocker pad when asked, and the ruler only when the ruler is visible, zoom is
 * available and the lens's version is above 0. Every ruler commit goes back through onIntent, and
 * the view model sends it to the selected lens. TrinocularToolbarButton is a clickable image; its
 * caller decides the icon, tint and whether it is enabled.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.stream.compose.ui.component.common.LiveRockerPad
import libm.cameraapp.main.stream.compose.ui.component.common.StreamZoomRuler
import libm.cameraapp.main.stream.compose.ui.state.TrinocularPortraitZoomUiState

/**
 * Bottom controls of the trinocular landscape view: the PTZ rocker and, beside it, the zoom ruler
 * of the active lens on a [color] backdrop; a committed ruler position is sent as ZoomRulerCommit.
 */
@Composable
internal fun TrinocularZoomRocker(
    zoom: TrinocularPortraitZoomUiState,
    isRockerVisible: Boolean,
    isZoomVisible: Boolean,
    isZoomAvailable: Boolean,
    color: Color,
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        // The rocker has a fixed 120 dp square, whatever the ruler beside it does.
        if (isRockerVisible) {
            LiveRockerPad(modifier = Modifier.size(120.dp), onIntent = onIntent)
        }
        // All three checks must pass. A version of 0 or below means the lens has no steps to show,
        // and a positive version gives the ruler's step count.
        if (isZoomVisible && isZoomAvailable && zoom.version > 0) {
            StreamZoomRuler(
                number = zoom.version,
                curPos = zoom.rulerPos,
                isIndicatorVisible = zoom.indicatorVisible,
                displayValues = zoom.displayValues,
                isFake = zoom.isFake,
                modifier = Modifier
                    .width(40.dp)
                    .height(160.dp)
                    .background(color, RoundedCornerShape(20.dp)),
                onPositionCommitted = { onIntent(Stream2Intent.ZoomRulerCommit(it)) },
            )
        }
    }
}

/**
 * One icon of the trinocular toolbars; a disabled button ignores taps.
 */
@Composable
internal fun TrinocularToolbarButton(
    modifier: Modifier = Modifier,
    iconRes: Int,
    contentDescription: String,
    colorFilter: ColorFilter? = null,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    // A null colorFilter draws the icon in its own colours.
    Image(
        painter = painterResource(iconRes),
        contentDescription = contentDescription,
        modifier = modifier.clickable(enabled = isEnabled, onClick = onClick),
        colorFilter = colorFilter,
    )
}
