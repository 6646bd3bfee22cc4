/*
 * Handles the server's reply to a write that only needs a status, not updated values. On code 0 it
 * un-escapes the body in the same way as PropertyWriteObserver, then treats any "status"
 * containing "success" as success. For otaUpgrade it also reads OutputParams and fails when
 * retCode (or, failing that, ret) is non-zero. Success yields a PropertyData built only from
 * deviceId and propertyName. -401 ends silently.
 */
package libp.camera.player

import android.text.TextUtils
import libp.camera.http.HttpBody
import libp.camera.http.HttpObserver
import libp.camera.player.data.PropertyData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog
import org.json.JSONObject

/**
 * 写入属性观察者
 */
class WriteStatusObserver(private val propertyName: String, private val listener: OnResult1Listener<PropertyData>?, private val deviceId: String) : HttpObserver<HttpBody<String?>>(null, false) {

    /**
     * Answers false for every response; errors go only through the listener.
     */
    override fun shouldShowErrorToast(): Boolean {
        return false
    }

    /**
     * Dispatches on body.code after super.onNext: 0 is parsed, -401 does nothing, and any other
     * code goes to onError with the server's code and message.
     */
    override fun onNext(body: HttpBody<String?>) {
        super.onNext(body)
        when (body.code) {
            0 -> {
                if (!TextUtils.isEmpty(body.data)) {
                    try {
                        // Collapses escaped quotes from four backslashes down to one, longest
                        // first so shorter rules leave no stray backslashes, and drops quotes
                        // around embedded arrays and objects.
                        body.data = body.data!!.replace("\\\\\\\\\"", "\"")
                                .replace("\\\\\\\"", "\"")
                                .replace("\\\\\"", "\"")
                                .replace("\\\"", "\"")
                                .replace("\"[", "[")
                                .replace("]\"", "]")
                                .replace("\"{", "{")
                                .replace("}\"", "}")
                        UtilLog.logDebug(NIot::class.java.simpleName, "2.0 writeProperty data :" + body.data)
                        val status = JSONObject(body.data).getString("status")
                        // A substring test, so any status text containing "success" passes.
                        if (status.contains("success")) {
                            var retCode = 0
                            if ("otaUpgrade" == propertyName && JSONObject(body.data).has("OutputParams")) {
                                val mOutputParams = JSONObject(body.data).getString("OutputParams")
                                if (!TextUtils.isEmpty(mOutputParams)) {
                                    val jsonObject = JSONObject(mOutputParams)
                                    // retCode takes priority over ret; if neither key exists
                                    // retCode stays 0 and the write counts as a success, as it
                                    // does when OutputParams is empty.
                                    if (jsonObject.has("retCode")) {
                                        retCode = jsonObject.getInt("retCode")
                                    } else if (jsonObject.has("ret")) {
                                        retCode = jsonObject.getInt("ret")
                                    }
                                    if (retCode != 0) {
                                        if (null != listener) {
                                            listener.onError(retCode, mOutputParams)
                                        }
                                        return
                                    }
                                }
                            }
                            if (null != listener) {
                                // Unlike PropertyWriteObserver, no written value is parsed back;
                                // the result carries only the device id and property name.
                                listener.onSuccess(PropertyData(deviceId, propertyName))
                            }
                        } else {
                            if (null != listener) {
                                // A status without "success" forwards the whole un-escaped body as
                                // the error message with code -1.
                                listener.onError(-1, body.data!!)
                            }
                        }
                    } catch (e: Exception) {
                        UtilLog.logError(NIot::class.java.simpleName, e.toString())
                        if (null != listener) {
                            listener.onError(-1, e.toString())
                        }
                    }
                } else {
                    if (null != listener) {
                        listener.onError(-1, "response data is null")
                    }
                }
            }

            -401 -> {
            }
            else -> if (null != listener) {
                listener.onError(body.code, body.msg)
            }
        }
    }

    /**
     * Transport failures reach the listener as code -1 with the throwable's text.
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        if (null != listener) {
            listener.onError(-1, throwable.toString())
        }
    }
}
