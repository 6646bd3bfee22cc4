/*
 * Asks the IoT service for the newest firmware matching the device's current version and calls
 * promptNewVersion when it differs, except when an online device reports a blocking host state.
 */
package libm.cameraapp.main.device.vm

import libp.camera.data.data.UserDevice
import libp.camera.player.NIot
import libp.camera.player.data.PropertyData
import libp.camera.player.type.LanguageEnum
import libp.camera.tool.UtilLog

internal suspend fun DeviceInfoViewModel.checkV1Firmware(
    propertyData: PropertyData,
    device: UserDevice,
    isChinese: Boolean
) {
    val swVer = propertyData.swVer
    if (swVer.isNullOrEmpty()) return
    val tid = device.device.tid
    // A null tid throws here through !! before any request is made.
    val nVer = NIot.awaitDeviceNewVersionInfo(
        tid!!,
        (if (isChinese) LanguageEnum.Chinese else LanguageEnum.English).language.toString(),
        swVer
    )
    if (nVer.isNullOrEmpty()) return
    // Offline devices skip the host-state query and go straight to the comparison.
    if (propertyData.online == 1) {
        val hostState = NIot.awaitHostState(tid)
        // No prompt while the state is unknown or an upgrade is running (100 / 30)
        if (hostState == null || hostState == 100 || hostState == 30) {
            UtilLog.logDebug(
                "DeviceInfoViewModel",
                "物模型 1.0 固件升级检查 state=$hostState 升级中不弹窗"
            )
            return
        }
    }
    if (nVer != swVer) promptNewVersion(nVer)
}
