package libm.cameraapp.main.device.dialog

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * 日期选择器的单个日期项数据。
 */
@Parcelize
data class CloudDateItem(
    val year: Int,
    val month: Int,
    val day: String,
    val dayInt: Int,
    val hasData: Boolean,
    val isFuture: Boolean,
    val isSelected: Boolean,
    val isClickable: Boolean,
) : Parcelable
