package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.compose.AppColors

/**
 * Lays the player out inside the space left after yOffset and bottomOffset. forceCenter overrides
 * the top-aligned portrait layout and is also handed to the inner layout.
 */
@Composable
fun CenteredPlayerContainer(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    imageResponse: Any?,
    yOffset: Dp = 0.dp,
    bottomOffset: Dp = 0.dp,
    innerScrollY: Dp = 0.dp,
    forceCenter: Boolean = false,
    canResetControl: Boolean = false,
    onDoubleTap: (Int, Int) -> Unit = { _, _ ->
    },
    onTransformGesture: (Offset, Offset, Float, Int, Int) -> Unit,
    onFling: (Float, Float, Int, Int) -> Unit,
    onTouchDrag: (Float, Float, Int, Int) -> Unit = { _, _, _, _ -> }
) {
    // In portrait with the trinocular or top-docked player, the player sticks to the top.
    val alignTop = state.isPortrait && (state.isTrinocular || state.isPlayerFromTop) && !forceCenter

    // Top and bottom padding come before clipToBounds, so the clip covers only the area left
    // inside the padding. A player shifted by innerScrollY is cut off there instead of drawing
    // over the space reserved by yOffset and bottomOffset.
    BoxWithConstraints(
        modifier = modifier
            .padding(top = yOffset, bottom = bottomOffset)
            .clipToBounds(),
        contentAlignment = if (alignTop) Alignment.TopCenter else Alignment.Center
    ) {
        // Arguments are passed by position, so this order must match the parameter order of
        // CenteredPlayerContainerLayout. The Int pairs in the gesture callbacks are passed through
        // unchanged.
        CenteredPlayerContainerLayout(
            state,
            forceCenter,
            alignTop,
            innerScrollY,
            imageResponse,
            canResetControl,
            onDoubleTap,
            onTransformGesture,
            onFling,
            onTouchDrag
        )
    }
}

@Composable
private fun ShortcutSegmentButton(
    text: String,
    selected: Boolean,
    iconRes: Int? = null,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The selected state fills the button with the accent colour, and the text switches to white
    // to stay readable against it.
    val backgroundColor =if (selected) AppColors.blueAccent else Color.White


    // Modifier order matters here. Background and border are applied before padding, so they cover
    // the full 40.dp-minimum height and the horizontal padding. The click area also includes that
    // padding.
    Row(
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(6.dp))
            .border(
                width = 1.dp,
                color = if (selected) AppColors.blueAccent else AppColors.gray300,
                shape = RoundedCornerShape(6.dp)
            )
            .clickable(onClick = onClick)
            .heightIn(min = 40.dp)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no icon, neither the image nor the 4.dp spacer is added, so the text stays centred
        // by itself.
        iconRes?.let {
            Image(
                painter = painterResource(id = it),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        Text(
            text = text,
            color = if (selected) Color.White else AppColors.darkSurface,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }
}
