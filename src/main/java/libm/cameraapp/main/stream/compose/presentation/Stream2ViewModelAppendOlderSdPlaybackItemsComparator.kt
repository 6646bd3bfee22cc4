/*
 * Sorts PlayBackData items by descending startTime, so the latest item comes first.
 */
package libm.cameraapp.main.stream.compose.presentation

import libp.camera.player.data.PlayBackData

class Stream2ViewModelAppendOlderSdPlaybackItemsComparator : Comparator<PlayBackData> {
    override fun compare(o1: PlayBackData, o2: PlayBackData): Int = compareValues(o2.startTime, o1.startTime)
}
