package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * 屏幕中央警告提示浮层组件
 *
 * ## 功能说明
 * 当播放器遇到异常时显示的居中遮罩层，用于展示错误信息并提供用户操作入口。
 * 遮罩覆盖整个视频区域，中央显示白色警告文字，可选显示离线帮助按钮和重试按钮。
 *
 * ## 显示控制
 * 通过 [showOverlay] 控制是否显示，显示时背景为全屏黑色。
 * 遮罩拦截所有触摸事件，防止误操作下层控件。
 *
 * ## 预览状态
 *
 * ### 默认状态（仅文字提示）
 * ```
 * ┌──────────────────────────────┐
 * │█████████████████████████████│ 黑色遮罩
 * │█████████████████████████████│
 * │█████  Something error   ████│
 * │█████      Retry         ████│ 按钮 180x38dp
 * │█████████████████████████████│
 * └──────────────────────────────┘
 * ```
 *
 * ### 离线状态（文字 + 离线帮助按钮）
 * ```
 * ┌──────────────────────────────┐
 * │█████████████████████████████│
 * │█████  No signal (12345)  ████│ 警告文字
 * │█████   Offline help      ████│ 离线帮助按钮
 * │█████      Retry           ████│
 * │█████████████████████████████│
 * └──────────────────────────────┘
 * ```
 *
 * ## 样式规格
 *
 * ### 遮罩 Box
 * - background: Color.Black
 * - fillMaxSize 覆盖整个视频区域
 * - clickable 拦截触摸事件，防止穿透
 * - contentAlignment = Center 内容居中
 *
 * ### 提示文字
 * - color = White
 * - fontSize = 15sp
 * - fontWeight = Bold
 * - textAlign = Center
 * - 水平内边距 20dp
 *
 * ### 按钮样式
 * - 尺寸: width 180dp, height 38dp
 * - 背景: cardBackground
 * - 文字颜色: White, fontSize = 14sp
 * - 按钮间隔: 26dp
 *
 * ### 布局排列
 * - 水平距离: 20dp
 * - 如果既显示离线帮助又显示重试, 布局由上到下: 离线帮助按钮、重试按钮
 *
 * ## Intent 事件
 * @see [Stream2Intent.OfflineHelpClick]
 * @see [Stream2Intent.RetryClick]
 *
 * @param modifier    布局修饰符
 * @param showOverlay 是否显示遮罩
 * @param message     警告提示文字
 * @param showOfflineHelp 是否显示离线帮助按钮, 默认 false, 显示时 "Retry" 按钮向下偏移
 * @param showRetry 是否显示重试按钮, 默认true
 * @param retryText 重试按钮文字, 默认取 R.string.retry
 * @param onIntent MVI 意图发送回调
 */
@Composable
fun WarnTipsOverlay(
    modifier: Modifier = Modifier,
    showOverlay: Boolean,
    message: String,
    showOfflineHelp: Boolean = false,
    showRetry: Boolean = true,
    retryText: String = stringResource(R.string.retry),
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Returning early leaves nothing in composition, so the overlay takes no space and blocks no
    // touches while hidden.
    if (!showOverlay) return

    // The interaction source is remembered so the same instance survives recomposition; passing it
    // with a null indication lets the overlay take clicks without showing any ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The empty click handler is what stops touches reaching the controls underneath; removing the
    // clickable would let taps on the black area fall through to the video controls.
    Box(
        modifier = modifier
            // 黑色遮罩
            .fillMaxSize()
            .background(Color.Black)
            // 拦截触摸事件 防止穿透到下层
            .clickable(indication = null, interactionSource = interactionSource) {}
        ,
        contentAlignment = Alignment.Center,
    ) {
        // The 20dp horizontal padding keeps long messages off the screen edges; the centred text
        // wraps inside it rather than being clipped.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // 警告提示文字
            Text(
                text = message,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            // 离线帮助按钮
            if (showOfflineHelp) {
                // The 26dp spacer sits inside the condition, so the gap above the offline help
                // button exists only when the button does; with both buttons hidden the message
                // stays centred with no trailing space.
                Spacer(modifier = Modifier.height(26.dp))
                // Offline help comes before retry in the column, so when both are shown it is
                // always on top, and both buttons share the same fixed 180x38dp size.
                Button(
                    modifier = Modifier.width(180.dp).height(38.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.cardBackground,
                    ),
                    onClick = { onIntent(Stream2Intent.OfflineHelpClick) },
                    content = {
                        Text(
                            text = "Offline help",
                            color = Color.White,
                            fontSize = 14.sp,
                        )
                    },
                )
            }
            // 重试按钮
            if (showRetry) {
                // This spacer is likewise tied to the retry button, so the gap below the message
                // or the offline help button is always 26dp and never doubles when the offline
                // help button is hidden.
                Spacer(modifier = Modifier.height(26.dp))
                Button(
                    modifier = Modifier.width(180.dp).height(38.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.cardBackground,
                    ),
                    onClick = { onIntent(Stream2Intent.RetryClick) },
                    content = {
                        Text(
                            text = retryText,
                            color = Color.White,
                            fontSize = 14.sp,
                        )
                    },
                )
            }
        }
    }
}
