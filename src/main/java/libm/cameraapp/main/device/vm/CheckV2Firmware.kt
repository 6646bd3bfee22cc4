/*
 * Asks the HTTP API whether a firmware update exists, sending the device's nid encrypted. It
 * unescapes the nested JSON in the response data and calls promptNewVersion when CurrentVersion
 * and DstVersion differ. Any code other than 0 ends the check without a prompt.
 */
package libm.cameraapp.main.device.vm

import libm.cameraapp.main.stream.util.awaitHttpBody
import libp.camera.data.data.UserDevice
import libp.camera.http.UtilHttp
import libp.camera.tool.UtilAes
import libp.camera.tool.UtilLog
import org.json.JSONException
import org.json.JSONObject

internal suspend fun DeviceInfoViewModel.checkV2Firmware(device: UserDevice) {
    val httpData = awaitHttpBody(UtilHttp.getInstance().api.checkFirmwareUpdate(UtilAes.encrypt(device.device.nid.toString())), 1)
    if (httpData.code == -401) return
    if (httpData.code == 0) {
        val data = httpData.data as String?
        if (data.isNullOrEmpty()) return
        // Strip the escaping around the nested JSON payload
        val jsonString = data
            .replace("\\\\\\\\\"", "\"")
            .replace("\\\\\\\"", "\"")
            .replace("\\\\\"", "\"")
            .replace("\\\"", "\"")
            .replace("\"[", "[")
            .replace("]\"", "]")
            .replace("\"{", "{")
            .replace("}\"", "}")

        val json: JSONObject
        val curVersion: String
        val dstVersion: String
        // A missing key or unparseable text raises JSONException, which is logged and ends the
        // check.
        try {
            json = JSONObject(jsonString)
            curVersion = json.getString("CurrentVersion")
            dstVersion = json.getString("DstVersion")
            UtilLog.logDebug(
                "DeviceInfoViewModel",
                "物模型 2.0 固件升级检查 curVersion=${curVersion} dstVersion=$dstVersion"
            )
        } catch (e: JSONException) {
            UtilLog.logError("DeviceInfoViewModel", "物模型 2.0 固件升级检查 JSONException=${e.message}")
            e.printStackTrace()
            return
        }
        if (dstVersion.isNotEmpty() && curVersion != dstVersion) promptNewVersion(dstVersion)
    }
}
