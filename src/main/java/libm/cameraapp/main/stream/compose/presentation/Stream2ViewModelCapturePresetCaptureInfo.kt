/*
 * Gathers what a preset snapshot needs: a captured texture view, passing isMoreChannel only for
 * non-splicing devices, plus iotPlayer2's video size (0×0 when absent).
 */
package libm.cameraapp.main.stream.compose.presentation

import libp.camera.data.data.UserDevice
import libp.camera.player.NPlayer

internal suspend fun capturePresetCaptureInfo(
    nPlayer: NPlayer,
    userDevice: UserDevice,
    isMoreChannel: Boolean,
): Stream2ViewModel.PresetCaptureInfo {
    val player = nPlayer.iotPlayer2
    return Stream2ViewModel.PresetCaptureInfo(
        bitmapView = if (userDevice.device.isSplicing) {
            nPlayer.captureTextureView()
        } else {
            nPlayer.captureTextureView(isMoreChannel)
        },
        width = player?.videoWidth ?: 0,
        height = player?.videoHeight ?: 0,
    )
}
