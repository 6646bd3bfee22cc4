/*
 * Holds a year, month and day and packs them into a YYYYMMDD integer.
 */
package libm.cameraapp.main.stream.compose.ui.component.playback

data class PlaybackDateOption(
    val year: Int,
    val month: Int,
    val day: Int
) {
    fun toDateInt(): Int {
        return year * 10000 + month * 100 + day
    }
}
