/*
 * Relays the SDK's result for a property read to an optional OnResult1Listener. Each success and
 * error is logged with the tid and iot1Path the listener was created with.
 */
package libp.camera.player

import com.fenrevo.iotvideo.messagemgr.ModelMessage
import com.fenrevo.iotvideo.utils.rxjava.IResultListener
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog

/**
 * 设备属性读取监听
 */
class ReadPropertyModelListener(
    private val listener: OnResult1Listener<PropertyData>?,
    private val tid: String,
    private val iot1Path: String,
) : IResultListener<ModelMessage> {

    override fun onSuccess(data: ModelMessage?) {
        UtilLog.logDebug("NIot", "readProperty onSuccess tid=$tid iot1Path=$iot1Path data=$data")
        // Device, path and value all come from the returned ModelMessage. A null message passes
        // three nulls to the parser.
        val propertyData = NIot.parseIot1PropertyData(data?.device, data?.path, data?.data)
        listener?.onSuccess(propertyData)
    }

    override fun onError(code: Int, msg: String) {
        UtilLog.logError("NIot", "readProperty onError tid=$tid iot1Path=$iot1Path code=$code msg=$msg")
        listener?.onError(code, msg)
    }

    override fun onStart() { listener?.onStart() }
}
