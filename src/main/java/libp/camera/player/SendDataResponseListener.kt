/*
 * Relays the reply to data sent to a device to an optional OnResult1Listener. Success wraps the
 * reply bytes as a UTF-8 string in SendResponseData, while start and error pass through unchanged.
 */
package libp.camera.player

import com.fenrevo.iotvideo.messagemgr.DataMessage
import com.fenrevo.iotvideo.utils.rxjava.IResultListener
import kotlin.text.Charsets
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener

/**
 * 向设备发送数据的响应监听
 */
class SendDataResponseListener(
    private val listener: OnResult1Listener<SendResponseData>?
) : IResultListener<DataMessage> {

    override fun onSuccess(data: DataMessage?) {
        // When the message or its byte payload is null, the listener still gets onSuccess, with a
        // null string.
        val sendResponseData = SendResponseData(data?.data?.toString(Charsets.UTF_8))
        listener?.onSuccess(sendResponseData)
    }

    override fun onError(errorCode: Int, msg: String) {
        listener?.onError(errorCode, msg)
    }

    override fun onStart() { listener?.onStart() }
}
