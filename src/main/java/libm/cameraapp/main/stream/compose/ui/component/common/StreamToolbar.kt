/*
 * Draws the stream screen's top bar: a back arrow, a one-line centered title and up to five
 * optional action buttons, each shown only when its visibility flag is true. Every click is turned
 * into a Stream2Intent and passed to onIntent, so the bar holds no state of its own. Each shown
 * action button also reports its window bounds to onGuideBounds under its StreamGuideTarget, so
 * the caller can place guide overlays over it. whiteStyle switches between a transparent bar with
 * white content and a white bar with black content.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget
import kotlin.math.min

/**
 * Passed below as the bar's expandedHeight, so the bar takes this fixed height.
 */
val appBarHeight = 44.dp

/**
 * The opt-in is needed because CenterAlignedTopAppBar and TopAppBarDefaults are experimental
 * Material3 API. guardState 0 picks the off image and any other value picks the on image;
 * whiteLightEnabled only affects the white light button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StreamToolbar(
    modifier: Modifier = Modifier,
    title: String,
    whiteStyle: Boolean = false,
    ptzVisible: Boolean = false,
    guardVisible: Boolean = false,
    guardState: Int = 0,
    whiteLightVisible: Boolean = false,
    whiteLightOn: Boolean = false,
    whiteLightEnabled: Boolean = true,
    slAlarmVisible: Boolean = false,
    slAlarmOn: Boolean = false,
    settingsVisible: Boolean = false,
    onGuideBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit = {},
) {
    // With whiteStyle the bar is see-through, which is why the title and arrow switch to white in
    // the next two lines.
    val containerColor = if (whiteStyle) Color.Transparent else colorResource(R.color.white)
    val titleColor = colorResource(if (whiteStyle) R.color.white else R.color.black)
    val arrowRes = if (whiteStyle) R.drawable.vector_arrow_left_white else R.drawable.vector_arrow_left_black
    // Cap the title's font scaling at 1.15x
    val fontScale = LocalDensity.current.fontScale
    // The division undoes the system scaling above 1.15: at fontScale 1.3 the size is 20 × 1.15 /
    // 1.3 ≈ 17.7sp, and the system then scales it back to about 23sp, which is 20 × 1.15. At any
    // fontScale up to 1.15 the factor is 1 and the size stays 20sp.
    val titleFontSize = 20.sp * (min(fontScale, 1.15f) / fontScale)
    // Actions are laid out left to right in the order written, so settings always sits at the
    // trailing end.
    CenterAlignedTopAppBar(
        title = {
            Text(
                text = title,
                color = titleColor,
                fontSize = titleFontSize,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        },
        navigationIcon = {
            IconButton(onClick = { onIntent(Stream2Intent.BackClick) }) {
                // Image draws the painter untinted, so the arrow keeps the color chosen by
                // arrowRes.
                Image(
                    painter = painterResource(arrowRes),
                    contentDescription = stringResource(R.string.ui_back),
                    modifier = Modifier.size(24.dp),
                )
            }
        },
        actions = {
            if (ptzVisible) {
                // onGloballyPositioned runs again whenever the button's layout position changes,
                // so the caller gets fresh bounds after each such change rather than a single
                // report.
                IconButton(
                    onClick = { onIntent(Stream2Intent.PtzCalibrationClick) },
                    modifier = Modifier.onGloballyPositioned { onGuideBounds(StreamGuideTarget.TOOLBAR_PTZ_CALIBRATION, it.boundsInWindow()) },
                    content = {
                        Image(
                            painter = painterResource(R.mipmap.mip_calibration),
                            contentDescription = stringResource(R.string.bell_calibration),
                            modifier = Modifier.size(36.dp).padding(6.dp),
                        )
                    },
                )
            }
            if (guardVisible) {
                IconButton(
                    onClick = { onIntent(Stream2Intent.GuardClick) },
                    modifier = Modifier.onGloballyPositioned { onGuideBounds(StreamGuideTarget.TOOLBAR_GUARD, it.boundsInWindow()) },
                ) {
                    // Only the image changes with guardState; the click always sends GuardClick
                    // and leaves it to the caller to change the state.
                    Image(
                        painter = painterResource(
                            if (guardState == 0) R.mipmap.mip_guard_off else R.mipmap.mip_guard_on,
                        ),
                        contentDescription = stringResource(R.string.equipment_rocker_guard),
                        modifier = Modifier.size(36.dp).padding(6.dp),
                    )
                }
            }
            if (whiteLightVisible) {
                // When whiteLightEnabled is false the click is ignored, but the button still takes
                // up space and still reports its bounds.
                IconButton(
                    onClick = { onIntent(Stream2Intent.TrinocularWhiteLightClick) },
                    modifier = Modifier.onGloballyPositioned { onGuideBounds(StreamGuideTarget.TOOLBAR_WHITE_LIGHT, it.boundsInWindow()) },
                    enabled = whiteLightEnabled,
                ) {
                    // Icon would normally tint the drawable with the content color;
                    // Color.Unspecified turns that off, so both on and off drawables keep their
                    // own colors.
                    Icon(
                        painter = painterResource(
                            if (whiteLightOn) R.drawable.ic_stream_white_light_on else R.drawable.ic_stream_white_light_off,
                        ),
                        contentDescription = stringResource(R.string.ui_white_light),
                        modifier = Modifier.size(36.dp).padding(6.dp),
                        tint = Color.Unspecified,
                    )
                }
            }
            if (slAlarmVisible) {
                IconButton(
                    onClick = { onIntent(Stream2Intent.SlAlarmClick) },
                    modifier = Modifier.onGloballyPositioned { onGuideBounds(StreamGuideTarget.TOOLBAR_SL_ALARM, it.boundsInWindow()) },
                ) {
                    // While slAlarmOn is true the stop image is shown; the click sends
                    // SlAlarmClick in both states.
                    Image(
                        painter = painterResource(
                            if (slAlarmOn) R.mipmap.mip_stream_live_slalarm_stop else R.mipmap.mip_stream_live_slalarm,
                        ),
                        contentDescription = stringResource(R.string.ui_sound_light_alarm),
                        modifier = Modifier.size(36.dp).padding(6.dp),
                    )
                }
            }
            if (settingsVisible) {
                // The same intent and bounds pattern as the buttons above applies here, with no on
                // or off state.
                IconButton(
                    onClick = { onIntent(Stream2Intent.AllSettingClick) },
                    modifier = Modifier.onGloballyPositioned { onGuideBounds(StreamGuideTarget.TOOLBAR_SETTINGS, it.boundsInWindow()) },
                    content = {
                        Image(
                            painter = painterResource(R.mipmap.mip_setting),
                            contentDescription = stringResource(R.string.all_setting),
                            modifier = Modifier.size(36.dp).padding(6.dp),
                        )
                    },
                )
            }
        },
        expandedHeight = appBarHeight,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = containerColor,
        ),
    )
}
