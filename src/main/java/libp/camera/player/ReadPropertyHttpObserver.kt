/*
 * Handles the HTTP reply of a device property read. It unescapes the string payload into plain
 * JSON, parses it into PropertyData for the given deviceId and path, and reports success or error
 * to an optional listener.
 */
package libp.camera.player

import android.text.TextUtils
import libp.camera.http.HttpBody
import libp.camera.http.HttpObserver
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener

/**
 * 设备属性读取 HTTP 监听
 */
class ReadPropertyHttpObserver(
    private val deviceId: String?,
    private val path: String,
    private val listener: OnResult1Listener<PropertyData>?
) : HttpObserver<HttpBody<String?>>(null, false) {

    /**
     * Whenever the base observer asks whether to show an error toast, the listener first receives
     * onError(-1, "-1"). Returning false then suppresses the toast.
     */
    override fun shouldShowErrorToast() = false.also {
        listener?.onError(-1, "-1")
    }

    override fun onNext(httpBody: HttpBody<String?>) {
        super.onNext(httpBody)
        val code = httpBody.code
        // There are three outcomes. A -401 code is dropped silently. Code 0 with non-empty data is
        // parsed. Anything else, including code 0 with empty data, goes to onError with the code
        // as both number and message.
        when {
            code == -401 ->
                // -401 时不回调
                return
            code == 0 && !TextUtils.isEmpty(httpBody.data as CharSequence?) -> {
                // The longest escape sequences are replaced first so that shorter patterns cannot
                // split them. For example, "{\"a\":1}" becomes {"a":1}: \" turns into ", then the
                // quotes around the braces are dropped.
                val data = httpBody.data as String
                // 去掉多层转义的引号以及包裹数组/对象的引号
                val correctData = data
                    .replace("\\\\\\\\\"", "\"")
                    .replace("\\\\\\\"", "\"")
                    .replace("\\\\\"", "\"")
                    .replace("\\\"", "\"")
                    .replace("\"[", "[")
                    .replace("]\"", "]")
                    .replace("\"{", "{")
                    .replace("}\"", "}")
                httpBody.data = correctData
                // Parsing uses the deviceId and path given at construction, not values taken from
                // the reply.
                val propertyData = NIot.parseIot2PropertyData(deviceId, path, correctData)
                listener?.onSuccess(propertyData)
            }
            else -> listener?.onError(httpBody.code, httpBody.code.toString())
        }
    }
}
