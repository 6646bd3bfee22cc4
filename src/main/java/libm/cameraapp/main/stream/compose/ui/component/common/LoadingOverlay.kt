/*
 * Renders the stream screen's full-screen loading overlays: a progress card for live and playback
 * startup, and a bare spinner for live buffering. FakeLoadingProgressOverlay turns a
 * PlaybackLoadingUiState into a title, a percent label and a message, then passes them to
 * LoadingOverlay. LoadingOverlay lays out a title row, a canvas-drawn bar and an optional message
 * on black. Progress is clamped to 0..100 in the state adapter, the overlay and the bar, so
 * out-of-range values never reach the drawing code.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.LiveLoadingStage
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingSource
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingStage
import libm.cameraapp.main.stream.compose.ui.PlaybackLoadingUiState

/**
 * Draws nothing unless the state has a source. A LIVE source picks its text from
 * isLiveConnectionReady and the live stage; every other source picks its text from the playback
 * stage.
 */
@Composable
fun FakeLoadingProgressOverlay(
    modifier: Modifier = Modifier,
    loading: PlaybackLoadingUiState
) {
    val isVisible = loading.hasSource

    if (!isVisible) return
    // Out-of-range values are pinned to the ends, so 130 shows "100%" and a full bar, and -5 shows
    // "0%".
    val safeProgress = loading.progress.coerceIn(0, 100)
    // Live title reads "connecting" once the connection is ready and "wakeup" before that.
    val title = if (loading.source == PlaybackLoadingSource.LIVE) {
        stringResource(
            id = if (loading.isLiveConnectionReady) {
                R.string.live_loading_status_connecting
            } else {
                R.string.live_loading_status_wakeup
            }
        )
    } else {
        stringResource(R.string.playback_loading_title)
    }
    val message = if (loading.source == PlaybackLoadingSource.LIVE) {
        if (loading.isLiveConnectionReady) {
            stringResource(R.string.fake_loading_5)
        } else {
            // A null liveStage falls back to the CONNECTING_SERVER message, so a live load without
            // a stage still shows text.
            stageMessageResId(loading.liveStage ?: LiveLoadingStage.CONNECTING_SERVER).let {
                stringResource(id = it)
            }
        }
    } else {
        // This when is an expression with no else branch, so it must cover every
        // PlaybackLoadingStage; adding a stage fails to compile until a message is added here.
        val messageRes = when (loading.stage) {
            PlaybackLoadingStage.RESOLVING_SOURCE -> R.string.playback_loading_resolving
            PlaybackLoadingStage.STARTING_PLAYER -> R.string.playback_loading_starting
            PlaybackLoadingStage.PREPARING -> R.string.playback_loading_preparing
            PlaybackLoadingStage.COMPLETING -> R.string.playback_loading_completing
        }
        stringResource(messageRes)
    }
    // Visibility was already checked above, so the overlay is always shown from here.
    LoadingOverlay(
        modifier = modifier,
        visible = true,
        title = title,
        percentLabel = "$safeProgress%",
        progress = safeProgress,
        message = message
    )
}

/**
 * Has no background, unlike LoadingOverlay, so whatever is behind it stays visible around the
 * centred spinner.
 */
@Composable
fun LiveBufferingOverlay(
    modifier: Modifier = Modifier,
    visible: Boolean
) {
    if (!visible) return
    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(36.dp),
            color = colorResource(R.color.colorPrimaryDark),
            strokeWidth = 3.dp
        )
    }
}

/**
 * An empty title, percentLabel or message hides that element, but the bar is always drawn, so
 * calling with only visible = true shows an empty bar.
 */
@Composable
fun LoadingOverlay(
    modifier: Modifier = Modifier,
    visible: Boolean,
    title: String = "",
    percentLabel: String = "",
    progress: Int = 0,
    message: String = ""
) {
    if (!visible) return
    val safeProgress = progress.coerceIn(0, 100)
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 42.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weighted Spacer takes the title's place, so the percent label stays at the
                // right edge even without a title.
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Start,
                        modifier = Modifier.weight(1f)
                    )
                } else {
                    Spacer(modifier = Modifier.weight(1f))
                }
                if (percentLabel.isNotEmpty()) {
                    Text(
                        text = percentLabel,
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.End
                    )
                }
            }
            // Fixed gap between the title row and the bar.
            Spacer(modifier = Modifier.height(14.dp))
            LoadingProgressBar(
                progress = safeProgress,
                modifier = Modifier.fillMaxWidth(),
                color = colorResource(R.color.colorPrimaryDark),
                trackColor = Color(0xFFD7F7EA)
            )
            // The spacer sits inside this branch, so no empty gap is left below the bar when there
            // is no message.
            if (message.isNotEmpty()) {
                Spacer(modifier = Modifier.height(14.dp))
                Text(
                    text = message,
                    color = Color.White,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Draws a rounded track with a filled segment on top, on a canvas exactly one stroke tall.
 */
@Composable
private fun LoadingProgressBar(
    progress: Int,
    modifier: Modifier = Modifier,
    color: Color,
    trackColor: Color
) {
    val safeProgress = progress.coerceIn(0, 100)
    Canvas(
        modifier = modifier.height(6.dp)
    ) {
        drawProgressLines(safeProgress, trackColor, color)
    }
}

private fun DrawScope.drawProgressLines(
    progress: Int,
    trackColor: Color,
    color: Color
) {
    // The stroke equals the 6.dp canvas height set by LoadingProgressBar, so each line fills the
    // canvas vertically.
    val stroke = 6.dp.toPx()
    val centerY = size.height / 2f
    // The filled part is at least one stroke wide so the rounded cap stays visible.
    val progressWidth = (size.width * progress / 100f).coerceIn(stroke, size.width)

    // The full-width track is drawn first so the filled segment paints over it.
    drawLine(
        color = trackColor,
        start = Offset(0f, centerY),
        end = Offset(size.width, centerY),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
    // Example: on a 300px-wide bar at 40%, the fill ends at 120px; at 0%, the fill still ends at
    // one stroke width.
    drawLine(
        color = color,
        start = Offset(0f, centerY),
        end = Offset(progressWidth, centerY),
        strokeWidth = stroke,
        cap = StrokeCap.Round
    )
}

/**
 * Maps each live stage to its message; the when must stay exhaustive over LiveLoadingStage.
 * LOADING shares its message with the connection-ready case in FakeLoadingProgressOverlay.
 */
@StringRes
private fun stageMessageResId(stage: LiveLoadingStage): Int {
    return when (stage) {
        LiveLoadingStage.CONNECTING_SERVER -> R.string.live_loading_server
        LiveLoadingStage.WAKING_DEVICE -> R.string.fake_loading_2
        LiveLoadingStage.CONNECTING_MODULE -> R.string.fake_loading_4
        LiveLoadingStage.WAITING_ONLINE -> R.string.live_loading_wait_online
        LiveLoadingStage.RETRYING -> R.string.live_loading_no_response
        LiveLoadingStage.LOADING -> R.string.fake_loading_5
    }
}
