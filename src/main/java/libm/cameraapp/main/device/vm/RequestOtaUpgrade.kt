/*
 * Starts an OTA upgrade according to the protocol version. Version 1 writes an empty OTA version
 * property and then calls writeV1OtaUpgrade. Version 2 publishes a firmware-update message by nid.
 * Any other version does nothing.
 */
package libm.cameraapp.main.device.vm

import libm.cameraapp.main.device.state.OtaUpgradeState
import libp.camera.data.data.UserDevice
import libp.camera.player.IotPropertyWriteException
import libp.camera.tool.UtilLog

internal suspend fun DeviceInfoViewModel.requestOtaUpgrade(device: UserDevice) {
    if (device.device.tVersion == 1) {
        try {
            propertyWriter.writeEmptyOtaVersion(device.device.tid, device.device.tVersion)
            UtilLog.logDebug("DeviceInfoViewModel", "requestOtaUpgrade success")
            writeV1OtaUpgrade()
        } catch (e: IotPropertyWriteException) {
            // A failed write skips writeV1OtaUpgrade and reports the mapped error code.
            emitUpgradeState(OtaUpgradeState.UpgradeFailed(getUpgradeErrorMessage(e.code)))
        }
    } else if (device.device.tVersion == 2) {
        publishFirmwareUpdateMessage(device.device.nid)
    }
}
