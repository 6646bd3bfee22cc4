package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget

/** 底部操作栏按钮状态。 */
data class BottomBarAction(
    val id: String,
    val icon: Int,
    val contentDescriptionRes: Int,
    val size: Dp = 32.dp,
    val touchSize: Dp = 52.dp,
    val guideTarget: StreamGuideTarget,
    val intent: Stream2Intent
)
