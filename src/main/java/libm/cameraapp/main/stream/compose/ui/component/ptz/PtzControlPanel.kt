/*
 * Lays out the PTZ controls of the live stream and turns each press into a Stream2Intent for
 * onIntent. One flag, active, gates every control. The rocker and zoom buttons go through
 * gatedIntent, which checks the latest flag when an event arrives. The tracking and preset entries
 * use clickable(enabled = active). The rocker and tracking button report their window bounds
 * through onGuideTargetBounds on every layout, guide mode included, so a guide can point at them
 * while they send nothing.
 */
package libm.cameraapp.main.stream.compose.ui.component.ptz

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget
import libm.cameraapp.main.stream.compose.ui.component.common.LiveRockerPad

/**
 * PTZ tab of the action panel: the direction rocker, the zoom buttons, and the preset and tracking
 * entries. With enabled false, or in guide mode, the controls send nothing.
 */
@Composable
fun PtzControlPanel(
    showDirection: Boolean,
    enabled: Boolean,
    zoomSupported: Boolean,
    showPresetEntry: Boolean,
    trackingEnabled: Boolean,
    trackingSupported: Boolean,
    isGuideMode: Boolean = false,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Guide mode overrides enabled: with isGuideMode true the panel is inert even when enabled is
    // true.
    val active = enabled && !isGuideMode
    // Held as updated state so the gatedIntent below, remembered once, sees the value of the
    // latest composition and not the first.
    val latestActive by rememberUpdatedState(active)
    val latestOnIntent by rememberUpdatedState(onIntent)
    // The rocker view keeps the listener it was built with, so it reads the flag and callback at
    // event time.
    val gatedIntent: (Stream2Intent) -> Unit = remember { { intent -> if (latestActive) latestOnIntent(intent) } }
    Row(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showDirection) {
            // Shown only with showDirection; its bounds are reported as LIVE_ROCKER on each global
            // layout, so the guide target follows it if the row moves.
            LiveRockerPad(
                modifier = Modifier
                    .size(160.dp)
                    .onGloballyPositioned { onGuideTargetBounds(StreamGuideTarget.LIVE_ROCKER, it.boundsInWindow()) },
                onIntent = gatedIntent,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            if (zoomSupported) {
                // Each zoom button keeps its own pressed flag, which only swaps the pressed and
                // normal images; ptzZoomPress sets it through the setter lambda passed to it.
                var zoomInPressed by remember { mutableStateOf(false) }
                var zoomOutPressed by remember { mutableStateOf(false) }
                // ptzZoomPress gets 1 here and -1 on the zoom-out button, along with gatedIntent,
                // so zooming is blocked too while inactive.
                Image(
                    painter = painterResource(if (zoomInPressed) R.mipmap.mip_zoom_in_press else R.mipmap.mip_zoom_in),
                    contentDescription = stringResource(R.string.ui_zoom_in),
                    modifier = Modifier.size(34.dp).ptzZoomPress(1, { zoomInPressed = it }, gatedIntent),
                )
                Image(
                    painter = painterResource(if (zoomOutPressed) R.mipmap.mip_zoom_out_press else R.mipmap.mip_zoom_out),
                    contentDescription = stringResource(R.string.ui_zoom_out),
                    modifier = Modifier.size(34.dp).ptzZoomPress(-1, { zoomOutPressed = it }, gatedIntent),
                )
            }
            // The pressed image shows while trackingEnabled is true; the click sends TrackClick
            // without changing that flag here. onIntent is called directly because clickable is
            // rebuilt on each composition and already ignores clicks when active is false.
            if (trackingSupported) {
                Image(
                    painter = painterResource(
                        if (trackingEnabled) R.mipmap.mip_userdata_track_small_press else R.mipmap.mip_userdata_track_small
                    ),
                    contentDescription = stringResource(R.string.ui_track),
                    modifier = Modifier
                        .size(34.dp)
                        .onGloballyPositioned { onGuideTargetBounds(StreamGuideTarget.LIVE_TRACK, it.boundsInWindow()) }
                        .clickable(enabled = active) { onIntent(Stream2Intent.TrackClick) },
                )
            }
            if (showPresetEntry) {
                // Only the Text sits inside the clickable Box, so the tap target is the size of
                // the text itself.
                Box(modifier = Modifier.clickable(enabled = active) { onIntent(Stream2Intent.PresetClick) }) {
                    Text(
                        text = stringResource(R.string.equipment_rocker_preset),
                        color = AppColors.blueAccent,
                        fontSize = 14.sp,
                    )
                }
            }
        }
    }
}
