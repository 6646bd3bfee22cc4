/*
 * Sealed list rows, each either an hour title row or one CloudData video row.
 */
package libm.cameraapp.main.data

import libp.camera.player.data.CloudData

sealed class GroupedListItem {
    data class GroupTitleItem(val hour: String) : GroupedListItem()
    data class VideoContentItem(val video: CloudData) : GroupedListItem()
}
