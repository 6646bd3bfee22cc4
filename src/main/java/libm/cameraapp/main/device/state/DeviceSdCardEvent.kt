/*
 * Events that drive the SD card section: update it from property data, hide it, or report that a
 * format started or failed.
 */
package libm.cameraapp.main.device.state

import libp.camera.player.data.PropertyData

sealed class DeviceSdCardEvent {
    /**
     * The flag lets an update also say whether to show a format success toast.
     */
    data class UpdateSdCard(val propertyData: PropertyData, val showFormatSuccessToast: Boolean) : DeviceSdCardEvent()
    data object HideSdCard : DeviceSdCardEvent()
    data object FormatStarted : DeviceSdCardEvent()
    data class FormatFailed(val message: String) : DeviceSdCardEvent()
}
