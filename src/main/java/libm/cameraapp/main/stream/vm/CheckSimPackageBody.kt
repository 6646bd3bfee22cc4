/*
 * Queries the package queue's last time and, only when the JSON body reports a lastTime of exactly
 * zero, switches to the main dispatcher to request the confirm dialog keyed "sim_expired". A
 * failed request, empty body or parse error produces no effect at all.
 */
package libm.cameraapp.main.stream.vm

import android.text.TextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import libm.cameraapp.main.stream.domain.DevicePropertyUseCase
import libm.cameraapp.main.stream.state.DialogKey
import libm.cameraapp.main.stream.state.StreamEffect
import org.json.JSONObject

internal suspend fun StreamViewModel.checkSimPackageBody(devicePropertyUseCase: DevicePropertyUseCase) {
        val packageBody = devicePropertyUseCase.getPackageQueueLastTime2()
        if (packageBody.code == 0 && !TextUtils.isEmpty(packageBody.data)) {
            try {
                val lastTimeData = JSONObject(packageBody.data)
                // A missing key defaults to -1, so only an explicit 0 shows the dialog.
                val lastTime = lastTimeData.optLong("lastTime", -1)
                if (lastTime == 0L) {
                    withContext(Dispatchers.Main) {
                        emitStreamEffect(StreamEffect.ShowDialog(DialogKey.Confirm, "sim_expired"))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
