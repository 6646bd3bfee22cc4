/*
 * Gives a suspend entry point that returns a clip's computed cloud download state and adds no
 * logic of its own.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.compose.ui.SdDownloadState
import libp.camera.data.data.UserDevice
import libp.camera.player.data.CloudData

internal suspend fun Stream2ViewModel.resolveCloudDownloadState(
    device: UserDevice,
    data: CloudData
): SdDownloadState {
    // There is no IO dispatcher switch here, so this runs on the caller's dispatcher.
    return computeCloudDownloadState(device, data)
}
