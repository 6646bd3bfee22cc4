/*
 * Draws a finger-tap icon centered on a tap point inside a Box. Each new tapId restarts an
 * animation: the icon grows to 1.3x, shrinks to 0.76x, then fades out, 250 ms per step, for 750 ms
 * in total, and then it is removed. Nothing is shown until a tap with a positive id and a known
 * offset arrives.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R
import kotlin.math.roundToInt

@Composable
fun BoxScope.VideoTapFeedbackIcon(
    offset: Offset?,
    tapId: Int,
    modifier: Modifier = Modifier
) {
    if (offset == null || tapId <= 0) return

    // Remembered, so the same Animatables survive recompositions and are reused by every later
    // tap.
    val animatedScale = remember { Animatable(1f) }
    val animatedAlpha = remember { Animatable(1f) }

    // 训练、录像视频点击反馈
    var Show_train_or_record_video_trackPoint by remember { mutableStateOf(false) }

    // 18 dp is half of the 36 dp icon size, so subtracting it centers the icon on the tap; at
    // density 2 a tap at (200, 100) px places the icon's top-left at (164, 64).
    val ContentHeight = with(LocalDensity.current) { 18.dp.toPx() }
    // Keyed on tapId, so a new tap cancels any animation still running and starts over. A changed
    // offset with the same tapId only moves the icon.
    LaunchedEffect(tapId) {
        // Snapping back to full size and opacity first undoes any state left by an animation that
        // was cut off part way.
        animatedScale.snapTo(targetValue = 1f)
        animatedAlpha.snapTo(targetValue = 1f)
        Show_train_or_record_video_trackPoint = true

        // animateTo suspends until it finishes, so the grow, shrink and fade run one after
        // another.
        animatedScale.animateTo(
            targetValue = 1.3f,
            animationSpec = tween(durationMillis = 250)
        )
        animatedScale.animateTo(
            targetValue = 0.76f,
            animationSpec = tween(durationMillis = 250)
        )

        animatedAlpha.animateTo(
            targetValue = 0f,
            animationSpec = tween(durationMillis = 250)
        )
        // Hides the icon once the fade completes, so it does not sit fully transparent over the
        // video.
        Show_train_or_record_video_trackPoint = false
    }

    if (Show_train_or_record_video_trackPoint) {
        Image(
            painter = painterResource(R.mipmap.mip_finger_track_click),
            contentDescription = null,
            modifier = modifier
                .align(Alignment.TopStart)
                .offset { IntOffset((offset.x - ContentHeight).roundToInt(), (offset.y - ContentHeight).roundToInt()) }
                .size(36.dp)
                .graphicsLayer {
                    // These values are read in the graphics layer rather than in composition, so
                    // each animation frame only redraws the layer. The layer scales around its
                    // center by default, so the pulse stays centered on the tap.
                    scaleX = animatedScale.value
                    scaleY = animatedScale.value
                    alpha = animatedAlpha.value
                }
        )
    }
}
