/*
 * Fetches the device, SIM and package MCC regions as JSON, decides whether they conflict, and then
 * emits one MccChecked event. That event carries a localized error string naming all three regions
 * when they conflict. It carries null when they agree or when the body could not be read.
 */
package libm.cameraapp.main.stream.vm

import android.text.TextUtils
import com.blankj.utilcode.util.Utils
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.domain.DevicePropertyUseCase
import libm.cameraapp.main.stream.vm.StreamViewModel.DeviceRequestEvent
import org.json.JSONObject
import java.util.Locale

internal suspend fun StreamViewModel.checkMccRegionBody(devicePropertyUseCase: DevicePropertyUseCase) {
    val httpBody = devicePropertyUseCase.getMccRegion2()
    var error: String? = null
    if (httpBody.code == 0 && !TextUtils.isEmpty(httpBody.data)) {
        try {
            val obj = JSONObject(httpBody.data)
            val simMccRegion = obj.optString("simMccRegion")
            val packageMccRegion = obj.optString("packageMccRegion")
            val deviceMccRegion = obj.optString("deviceMccRegion")
            // A conflict is flagged when the device region contains "NF-", differs from the
            // package region, or differs from a non-empty SIM region. For example, device "X",
            // package "X" and SIM "" passes, while SIM "Y" fails.
            val mccError = deviceMccRegion.contains("NF-") ||
                deviceMccRegion != packageMccRegion ||
                (!TextUtils.isEmpty(simMccRegion) && deviceMccRegion != simMccRegion)
            if (mccError) {
                error = String.format(
                    Locale.ENGLISH,
                    "%s(%s,%s,%s)",
                    Utils.getApp().getString(R.string.mcc_error_2),
                    deviceMccRegion,
                    simMccRegion,
                    packageMccRegion,
                )
            }
        } catch (e: Exception) {
            // If the JSON fails to parse, error stays null, so the check is reported with no
            // error.
            e.printStackTrace()
        }
    }
    deviceRequestEvents.emit(DeviceRequestEvent.MccChecked(error))
}
