/*
 * Shows a prompt offering to buy 4G cloud service and passes confirm and cancel taps to the
 * caller's onIntent as Stream2Intent values. When deleteOnCancel is true, the confirm button stays
 * disabled for a three-second countdown shown in its label.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.delay
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * 购买 4G 云服务提示弹窗。
 *
 * @param show 控制弹窗显示与隐藏
 * @param deleteOnCancel 为 true 时确定按钮显示 3 秒倒计时，倒计时结束前确定按钮不可用
 */
@Composable
fun Buy4gCloudDialog(
    show: Boolean,
    deleteOnCancel: Boolean = true,
    onIntent: (Stream2Intent) -> Unit = {}
) {
    // Because this return comes before any state is remembered, the countdown is dropped whenever
    // the dialog hides, so each new showing starts again from 3.
    if (!show) return

    // Starts at 3 when the countdown applies and at 0 otherwise, so with deleteOnCancel false the
    // confirm button works on the first frame.
    val countdownState = remember(show) { mutableIntStateOf(if (deleteOnCancel) 3 else 0) }
    var countdown by countdownState

    LaunchedEffect(show, deleteOnCancel) {
        if (!deleteOnCancel) return@LaunchedEffect
        countdown = 3
        // Counts down once a second (3, 2, 1, 0), taking about three seconds. Leaving composition
        // or changing a key cancels the loop, and switching deleteOnCancel to true restarts it at
        // 3.
        while (countdown > 0) {
            delay(1000L)
            countdown -= 1
        }
    }

    // With countdown at 2 the label is the ok string followed by "(2)". At 0 it is the ok string
    // alone.
    val okText =
        if (deleteOnCancel && countdown > 0) "${stringResource(R.string.ok)}($countdown)" else stringResource(
            R.string.ok
        )

    NiViewMessageDialog(
        visible = true,
        confirmText = okText,
        onConfirm = { onIntent(Stream2Intent.ConfirmBuy4gCloudClick) },
        title = stringResource(R.string.prompt),
        message = stringResource(R.string.buy_4g_cloud),
        cancelText = stringResource(R.string.cancel),
        onCancel = { onIntent(Stream2Intent.DismissBuy4gCloudClick) },
        confirmEnabled = !deleteOnCancel || countdown == 0
    )
}
