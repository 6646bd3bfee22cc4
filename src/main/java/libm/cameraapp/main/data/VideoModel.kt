/*
 * Immutable video record whose helpers render the duration as mm:ss and createTime as a local hour
 * label.
 */
package libm.cameraapp.main.data

import java.util.Calendar

// 视频数据模型
data class VideoModel(
    val id: String,
    val title: String,
    val coverUrl: String,
    val duration: Long, // 秒
    val createTime: Long // 创建时间戳
) {
    // 获取格式化的时长
    fun formatDuration(): String {
        // Minutes are not capped at 59, so 3725 seconds gives 62:05.
        val min = duration / 60
        val sec = duration % 60
        return String.format("%02d:%02d", min, sec)
    }

    // 获取小时分组标题（创建时间对应的小时）
    fun getHourGroup(): String {
        val calendar = Calendar.getInstance()
        // createTime is read as epoch milliseconds in the device's default time zone.
        calendar.timeInMillis = createTime
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        return String.format("%02d:00", hour)  // 格式化为 08:00, 09:00 等
    }
}
