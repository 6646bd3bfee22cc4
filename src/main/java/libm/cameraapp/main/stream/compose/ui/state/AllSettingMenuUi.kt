package libm.cameraapp.main.stream.compose.ui.state

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 设置菜单项 UI 模型。
 */
data class AllSettingMenuUi(
    val id: SettingMenuId,
    @StringRes val titleRes: Int,
    @DrawableRes val iconRes: Int,
    @DrawableRes val selectedIconRes: Int,
    /** 标签标识。 */
    val tag: String = ""
)
