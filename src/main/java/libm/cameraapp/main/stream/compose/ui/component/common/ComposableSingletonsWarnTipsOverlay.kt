package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R

/** 警告提示浮层中按钮的内容。 */
internal object ComposableSingletonsWarnTipsOverlay {

    // 离线帮助按钮文字
    val offlineHelpButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.offline_help),
            color = Color.White,
            fontSize = 14.sp,
        )
    }
}
