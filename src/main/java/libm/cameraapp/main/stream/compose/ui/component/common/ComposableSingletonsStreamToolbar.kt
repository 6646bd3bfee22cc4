package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.R

/** 工具栏中使用的图标内容。 */
internal object ComposableSingletonsStreamToolbar {

    // 云台校准图标
    val ptzCalibrationIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.mipmap.mip_ptz_calibration),
            contentDescription = stringResource(R.string.ui_ptz_calibration),
            modifier = Modifier
                .size(36.dp)
                .padding(6.dp),
        )
    }

    // 全部设置图标
    val allSettingIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.mipmap.mip_stream_all_setting),
            contentDescription = stringResource(R.string.ui_all_setting),
            modifier = Modifier
                .size(36.dp)
                .padding(6.dp),
        )
    }
}
