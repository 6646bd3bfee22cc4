/*
 * Holds two composable lambdas stored as top-level values, so one lambda instance is reused rather
 * than built on each call. One draws a white card with 10dp rounded corners holding a progress
 * spinner and a loading label. The other is a grey, medium-weight cancel label whose RowScope
 * receiver means it can only be invoked inside a Row-scoped slot such as button content.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R

/**
 * 设置操作中的加载提示内容。
 */
internal val renderLoadingIndicator: @Composable () -> Unit = {
    Row(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(horizontal = 24.dp, vertical = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No progress value is given, so the spinner is indeterminate. It is tinted with the app's
        // colorPrimaryDark resource.
        CircularProgressIndicator(color = colorResource(R.color.colorPrimaryDark))
        // Sits to the right of the spinner, 16dp apart, with both centred vertically in the card.
        Text(
            text = stringResource(R.string.loading),
            color = Color.Black,
            fontSize = 15.sp
        )
    }
}

/**
 * 回放事件弹窗的取消按钮文字。
 */
internal val renderCancelButton: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cancel),
        color = Color(0xFF777777),
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}
