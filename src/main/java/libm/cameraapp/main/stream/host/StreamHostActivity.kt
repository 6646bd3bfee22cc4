/*
 * Contract a stream screen's host implements, so stream components can reach the device, channel,
 * player, property and SD-card data and drive playback without depending on the concrete activity.
 */
package libm.cameraapp.main.stream.host

import android.content.Intent

import libp.camera.data.data.UserDevice
import libp.camera.player.NPlayer
import libp.camera.player.data.PropertyData
import libp.camera.player.data.SdCardData

interface StreamHostActivity {
    val uid: Long
    fun getDevice(): UserDevice
    val channel: Int
    val launchIntent: Intent
    fun finishHost()

    fun getPlayer(): NPlayer
    fun getProperty(): PropertyData
    fun applyProperty(propertyData: PropertyData)
    fun updateProperty(propertyData: PropertyData)
    fun getSdCard(): SdCardData
    /**
     * Hosts that don't override it get 120.
     */
    fun getTimeoutSeconds(): Int = 120

    fun stopStream()
    fun switchToLive()
    fun seekTo(position: Int)
    fun refreshData()
    fun selectDevice(devName: String)
    fun pausePlayback()
    fun onAttachHook() {}

    companion object
}
