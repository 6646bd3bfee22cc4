/*
 * Relays the reply to an alarm-data send to an optional OnResult1Listener. The reply bytes are
 * wrapped as a UTF-8 string in SendResponseData, and the sent payload is logged on success.
 */
package libp.camera.player

import com.fenrevo.iotvideo.messagemgr.DataMessage
import com.fenrevo.iotvideo.utils.rxjava.IResultListener
import kotlin.text.Charsets
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog

/**
 * 发送告警数据的响应监听
 */
class SendAlarmDataResponseListener(
    private val listener: OnResult1Listener<SendResponseData>?,
    private val sendData: String?
) : IResultListener<DataMessage> {

    override fun onSuccess(data: DataMessage?) {
        // A null message or null payload yields SendResponseData holding null instead of failing.
        val sendResponseData = SendResponseData(data?.data?.toString(Charsets.UTF_8))
        // The log shows the request payload passed in at construction, not the reply, with a fixed
        // code:0. sendData has no other use.
        UtilLog.logDebug("StreamAct", "sendAlarmCommand4tVersion1|code:0|sendData:$sendData")
        listener?.onSuccess(sendResponseData)
    }

    override fun onError(errorCode: Int, msg: String) {
        listener?.onError(errorCode, msg)
    }

    override fun onStart() { listener?.onStart() }
}
