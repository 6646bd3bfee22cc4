/*
 * Adapts the SDK's SubscriberListener to the app's OnSubscriberListener. Each of its three
 * callbacks is forwarded unchanged to the wrapped listener.
 */
package libp.camera.player

import com.google.gson.JsonObject
import com.fenrevo.iotvideo.utils.rxjava.SubscriberListener
import libp.camera.player.listener.OnSubscriberListener

/**
 * 查询设备版本信息监听
 */
class QueryDeviceNewVersionInfoListener(
    private val listener: OnSubscriberListener
) : SubscriberListener {
    override fun onFail(e: Throwable) { listener.onFail(e) }
    override fun onStart() { listener.onStart() }
    override fun onSuccess(t: JsonObject) { listener.onSuccess(t) }
}
