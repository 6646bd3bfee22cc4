/*
 * Shows a long-viewing reminder with a ten-second countdown, a "do not remind" checkbox and
 * Exit/Again buttons. A LaunchedEffect keyed on visible decrements the countdown once per second
 * and sends ReminderExitClick when it reaches zero. The Exit label shows the seconds left. Again
 * and dismissal both send ReminderContinueClick with the checkbox state, while is4G only chooses
 * the message text.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@Composable
fun LongWatchReminderDialog(
    visible: Boolean,
    is4G: Boolean = false,
    onIntent: (Stream2Intent) -> Unit = { }
) {
    // Returning early drops the remembered state and the effect from composition, so showing the
    // dialog again starts a fresh countdown at 10.
    if (!visible) return
    // 剩余秒数
    val countdownMillis = remember(visible) { mutableIntStateOf(10) }
    var checkValue = remember(visible) { mutableStateOf(false) }

    // Setting the count back to 10 before the loop makes each run start from 10. For example, the
    // ticks 10→9→…→0 take about ten seconds, and then the exit intent is sent once.
    LaunchedEffect(visible) {
        countdownMillis.intValue = 10
        while (countdownMillis.intValue > 0) {
            delay(1000L)
            countdownMillis.intValue = countdownMillis.intValue - 1
        }
        // 倒计时结束自动退出
        onIntent(Stream2Intent.ReminderExitClick)
    }

    // 默认展示wifi提醒
    val message =if (is4G) R.string.long_time_watch_reminder_4G
    else R.string.long_time_watch_reminder_wifi

    // Reading intValue here makes the label recompose on every tick. For example, with 7 seconds
    // left it shows the exit text followed by "(7s)".
    val rightText = stringResource(R.string.exit) + "(${countdownMillis.intValue}s)"


    // visible is fixed to true because the early return already handles the hidden case. Exit is
    // mapped to confirm and Again is mapped to cancel.
    StreamActionDialog(
        visible = true,
        title = stringResource(R.string.reminder),
        content = {
            Text(
                text = stringResource(message),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 20.dp, end = 24.dp),
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                color = Color.Black,
                fontSize = 15.sp
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 30.dp, top = 30.dp, end = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                // The checked value is kept only in this dialog and leaves it only inside
                // ReminderContinueClick. The exit paths do not carry it.
                Checkbox(
                    checked = checkValue.value,
                    onCheckedChange = {
                        checkValue.value = it
                    },
                    modifier = Modifier.size(20.dp),
                    colors = CheckboxDefaults.colors(
                        checkedColor = AppColors.blueAccent,
                        )
                )
                Text(
                    text = stringResource(R.string.do_not_reminding),
                    color = Color.Black,
                    fontSize = 14.sp
                )
            }
            Spacer(modifier = Modifier.height(36.dp))
        },
        confirmText = rightText,
        onConfirm = {
            onIntent(Stream2Intent.ReminderExitClick)
        },
        cancelText = stringResource(R.string.again),
        onCancel = {
            onIntent(Stream2Intent.ReminderContinueClick(checkValue.value))
        },
        onDismissRequest = {
            onIntent(Stream2Intent.ReminderContinueClick(checkValue.value))
        }
    )
}
