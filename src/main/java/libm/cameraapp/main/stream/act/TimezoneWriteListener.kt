/*
 * Callback for a timezone property write: on success it logs the returned data and stores the
 * timezone on the held PropertyData, and on error it only logs the code and message.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog

class TimezoneWriteListener(
    private val property: PropertyData,
    private val timezone: String
) : OnResult1Listener<PropertyData> {

    /**
     * Nothing happens when the write starts.
     */
    override fun onStart() {
    }

    override fun onSuccess(data: PropertyData) {
        UtilLog.logDebug("StreamAct", "writeProperty tz : $data")
        property.setTimezone(timezone)
    }

    override fun onError(code: Int, msg: String) {
        UtilLog.logError("StreamAct", "writeProperty tz error : $code , content : $msg")
    }
}
