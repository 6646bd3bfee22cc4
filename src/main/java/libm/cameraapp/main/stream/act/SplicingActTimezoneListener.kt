/*
 * Handles the result of a timezone property write. Only success copies the new timezone into the
 * held PropertyData, and an error is just logged.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog

class SplicingActTimezoneListener(
    private val propertyData: PropertyData,
    private val timezone: String,
) : OnResult1Listener<PropertyData> {

    override fun onStart() {}

    override fun onSuccess(data: PropertyData) {
        UtilLog.d("SplicingAct", "writeProperty tz : $data")
        // Updating only after the device accepts the write means a failed write keeps the old
        // value.
        propertyData.timezone = timezone
    }

    override fun onError(code: Int, msg: String) {
        UtilLog.e("SplicingAct", "writeProperty tz error : " + code + " , content : " + msg)
    }
}
