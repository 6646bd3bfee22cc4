/*
 * Sorts cloud items by descending startTime, so the newest comes first.
 */
package libm.cameraapp.main.stream.compose.presentation

import libp.camera.player.data.CloudData

class Stream2ViewModelAppendOlderCloudPlaybackItemsComparator : Comparator<CloudData> {
    override fun compare(o1: CloudData, o2: CloudData): Int = compareValues(o2.startTime, o1.startTime)
}
