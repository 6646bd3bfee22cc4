package libm.cameraapp.main.stream.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.component.common.playerContainer

/**
 * Sizes the player canvas to the state's aspect ratio inside the given constraints. When a playing
 * portrait binocular view overflows the height, the canvas is pinned to the top and pushed down by
 * the pan offset.
 */
@Composable
private fun CenteredPlayerContainerLayout(
    state: StreamUiState,
    isPlaying: Boolean,
    allowAutoZoom: Boolean,
    portraitQuaternPanOffsetDp: Dp,
    player: Any?,
    playerEnabled: Boolean,
    onZoomSlider: (allowScale: Boolean, allowTranslate: Boolean) -> Unit,
    renderGLMaskView: (Bitmap?, Int, Int, Boolean, Boolean) -> Unit,
    renderVideoContent: (Boolean, Int, Int, Boolean) -> Unit,
    renderDetectionGraphic: (Boolean, Int, Int, Boolean) -> Unit,
    screenCoordinator: BoxWithConstraintsScope
) {
    // Force the aspect ratio that the trinocular and binocular layouts need
    val syncedState = when {
        // Trinocular is checked first, so it wins if both flags are set. The copy is made only
        // when the ratio differs, so a matching state is passed through unchanged.
        state.isTrinocular && state.playerAspectRatio != 0.5925926f ->
            state.copy(playerAspectRatio = 0.5925926f)
        state.isBinocular && state.playerAspectRatio != 0.8888889f ->
            state.copy(playerAspectRatio = 0.8888889f)
        else -> state
    }
    val targetAspectRatio = syncedState.playerAspectRatio
    
    // Get max width and height constraints
    val maxWidth = screenCoordinator.maxWidth
    val maxHeight = screenCoordinator.maxHeight
    
    // Set when the canvas overflows the available height; only computed for non-empty constraints
    var canvasOverflowsHeight = false

    // Calculate canvas size using aspect ratio
    val (canvasWidth, canvasHeight) = if (maxWidth > 0.dp && maxHeight > 0.dp) {
        // Use density instance from Compose context
        val density = LocalDensity.current

        val maxWidthPx = with(density) { maxWidth.toPx() }
        val maxHeightPx = with(density) { maxHeight.toPx() }
        val panOffsetPx = with(density) { portraitQuaternPanOffsetDp.toPx() }

        // Computed before the geometry because it controls both applyOffsetToHeight and
        // useFitToContent below.
        canvasOverflowsHeight = isPortraitBinocularOverflow(
            isPortrait = state.isPortrait,
            isBinocular = state.isBinocular,
            isPlaying = isPlaying,
            maxWidthPx = maxWidthPx,
            maxHeightPx = maxHeightPx,
            ratio = targetAspectRatio,
            panOffsetPx = panOffsetPx
        )

        // Auto zoom alone lets the pan offset affect the height, but fit-to-content is used only
        // when the canvas overflows.
        val geometry = computeContentGeometry(
            maxWidthPx = maxWidthPx,
            maxHeightPx = maxHeightPx,
            ratio = targetAspectRatio,
            isPlaying = isPlaying,
            applyOffsetToHeight = allowAutoZoom || canvasOverflowsHeight,
            useFitToContent = canvasOverflowsHeight
        )

        // Geometry is measured in pixels and converted back to dp, because the required size
        // modifiers take Dp.
        with(density) { geometry.width.toDp() } to
            with(density) { geometry.height.toDp() }
    } else {
        // With a zero-sized constraint the canvas takes the raw bounds, and canvasOverflowsHeight
        // stays false, so no offset is applied.
        maxWidth to maxHeight
    }

    // Apply vertical offset and top alignment only when the canvas overflows the height
    val topPadding = if (canvasOverflowsHeight) portraitQuaternPanOffsetDp else 0.dp
    // Top alignment keeps the y offset measured from the top edge. Centering would split the
    // overflow across both edges.
    val boxAlignment = if (canvasOverflowsHeight) Alignment.TopCenter else Alignment.Center

    // The offset comes before the required size, so it moves the whole fixed-size black canvas
    // rather than the content inside it.
    playerContainer(
        Modifier.fillMaxSize(),
        Modifier
            .then(if (canvasOverflowsHeight) Modifier.offset(y = topPadding) else Modifier)
            .requiredWidth(canvasWidth)
            .requiredHeight(canvasHeight)
            .background(Color.Black),
        boxAlignment,
        syncedState,
        player,
        isPlaying,
        playerEnabled,
        onZoomSlider,
        renderGLMaskView,
        renderVideoContent,
        renderDetectionGraphic,
    )
}

/**
 * Label plus two mutually exclusive segment buttons. onChanged receives true for mode A and false
 * for mode B.
 */
@Composable
private fun ShortcutSegmentRow(
    title: String,
    isOn: Boolean?,
    modeALabel: String = stringResource(R.string.on),
    modeBLabel: String = stringResource(R.string.off),
    modeAActiveColor: Int? = null,
    modeBActiveColor: Int? = null,
    onChanged: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weights 0.23 and 0.77 split the full row width between the label and the buttons.
        Text(
            text = title,
            modifier = Modifier
                .weight(0.23f)
                .padding(end = 10.dp),
            color = AppColors.instance.darkSurface,
            fontSize = 13.sp,
            textAlign = TextAlign.End
        )
        Row(
            modifier = Modifier.weight(0.77f),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // When isOn is null, neither button shows as active.
            shortcutSegmentButton(
                modeALabel,
                isOn == true,
                modeAActiveColor,
                Modifier.weight(1f),
            ) { onChanged(true) }
            shortcutSegmentButton(
                modeBLabel,
                isOn == false,
                modeBActiveColor,
                Modifier.weight(1f),
            ) { onChanged(false) }
            // The spacer takes a third equal weight, so each button gets one third of the button
            // area.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
