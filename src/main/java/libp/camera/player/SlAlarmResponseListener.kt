/*
 * Relays the reply to an SL alarm send to an optional OnResult1Listener. Start and error are
 * forwarded as they are, and success decodes the reply bytes as UTF-8 into SendResponseData.
 */
package libp.camera.player

import com.fenrevo.iotvideo.messagemgr.DataMessage
import com.fenrevo.iotvideo.utils.rxjava.IResultListener
import kotlin.text.Charsets
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener

/**
 * 发送 SL 告警的响应监听
 */
class SlAlarmResponseListener(
    private val listener: OnResult1Listener<SendResponseData>?
) : IResultListener<DataMessage> {

    override fun onSuccess(data: DataMessage?) {
        // A missing message or payload is not an error here; SendResponseData simply carries null.
        val sendResponseData = SendResponseData(data?.data?.toString(Charsets.UTF_8))
        listener?.onSuccess(sendResponseData)
    }

    override fun onError(errorCode: Int, msg: String) {
        listener?.onError(errorCode, msg)
    }

    override fun onStart() { listener?.onStart() }
}
