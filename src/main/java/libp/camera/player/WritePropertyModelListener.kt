/*
 * Relays the SDK's result for a property write to an optional OnResult1Listener. On success it
 * reports PropertyData built from the values that were written, and it logs each outcome.
 */
package libp.camera.player

import com.fenrevo.iotvideo.messagemgr.ModelMessage
import com.fenrevo.iotvideo.utils.rxjava.IResultListener
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog

/**
 * 设备属性写入监听
 */
class WritePropertyModelListener(
    private val listener: OnResult1Listener<PropertyData>?,
    private val device: String,
    private val path: String,
    private val data: String
) : IResultListener<ModelMessage> {

    override fun onStart() { listener?.onStart() }

    override fun onSuccess(data: ModelMessage?) {
        UtilLog.logDebug(NIot::class.java.simpleName, "1.0 writeProperty onSuccess :$data")
        // The result uses the device, path and value held by this listener, not the reply, so
        // success echoes the written value. "this.data" is needed because the parameter named data
        // shadows the field.
        val propertyData = NIot.parseIot1PropertyData(device, path, this.data)
        listener?.onSuccess(propertyData)
    }

    override fun onError(errorCode: Int, msg: String) {
        UtilLog.logDebug(NIot::class.java.simpleName, "1.0 writeProperty onError p0 : $errorCode , p1 : $msg")
        listener?.onError(errorCode, msg)
    }
}
