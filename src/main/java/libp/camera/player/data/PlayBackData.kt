/*
 * Pairs a playback node with per-item list state. Start, end and record type are read live from
 * the node, while the flags, offset and file details are held only here.
 */
package libp.camera.player.data

import com.fenrevo.iotvideo.messagemgr.PlaybackMessage

data class PlayBackData(var playback: PlaybackMessage.PlaybackNode, var isChecked: Boolean) {

    var itemSwitched = false

    var isClicked = false

    val endTime: Long
        get() = playback.endTime

    val startTime: Long
        get() = playback.startTime

    val recordType: String
        get() = playback.recordType

    var offset: Long = 0
    var fileName = ""
    var fileSize = 0
    override fun toString(): String {
        return "PlayBackData(isChecked=$isChecked, itemSwitched=$itemSwitched, offset=$offset, startTime=$startTime, endTime=$endTime, recordType='$recordType', fileName='$fileName', fileSize=$fileSize)"
    }

    /**
     * Only playback and isChecked are compared, so items differing just in offset, file details or
     * the clicked and switched flags count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayBackData) return false
        if (playback != other.playback) return false
        if (isChecked != other.isChecked) return false
        return true
    }

    override fun hashCode(): Int {
        var result = playback.hashCode()
        result = 31 * result + isChecked.hashCode()
        return result
    }


}
