/*
 * Draws a half-transparent rounded "back to live" pill with a red dot and label, and reports each
 * tap to the caller as one intent. Nothing is drawn when showBackground is false. The caller's
 * modifier comes first in the chain, so the shadow, clip and background all follow whatever size
 * and position the caller sets.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * 回到直播按钮组件
 *
 * 图标固定放在按钮内部左侧。
 * 每个页面都可以通过 [modifier] 控制外部布局位置。
 *
 * @param modifier 外部布局修饰符，由调用端控制 align / size / offset 等。
 * @param showBackground 为 true 时显示按钮，为 false 时不显示任何内容。
 * @param onIntent 点击按钮时发送 [Stream2Intent.BackToLiveClick]。
 */
@Composable
fun BackToLiveButton(
    modifier: Modifier = Modifier,
    showBackground: Boolean,
    onIntent: (Stream2Intent) -> Unit = {},
) {
    // Returning before remember means the interaction source is composed only while the button is
    // visible, so hiding the button discards it.
    if (!showBackground) return

    // Used with indication = null below, so a tap shows no ripple or press highlight.
    val interactionSource = remember { MutableInteractionSource() }

    // Clip comes before background so the fill stays inside the 16dp corners. Clickable comes
    // before padding, so the padded edge also takes taps. There is no start padding, so the 20dp
    // dot sits against the left edge.
    Row(
        modifier = modifier
            .shadow(2.dp, RoundedCornerShape(16.dp))
            .clip(RoundedCornerShape(16.dp))
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(interactionSource = interactionSource, indication = null) {
                // With the default empty onIntent, a tap does nothing.
                onIntent(Stream2Intent.BackToLiveClick)
            }
            .padding(top = 4.dp, bottom = 4.dp, end = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 小红点固定放在按钮内部左侧。
        Image(
            painter = painterResource(R.drawable.vector_red_point),
            contentDescription = null,
            modifier = Modifier.width(20.dp),
        )
        // The 1dp start padding is the only gap between the dot and the label.
        Text(
            text = stringResource(R.string.back_to_live),
            modifier = Modifier.padding(start = 1.dp),
            color = Color.White,
            fontSize = 13.sp,
        )
    }
}
