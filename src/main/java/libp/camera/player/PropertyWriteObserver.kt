/*
 * Handles the server's reply to a property write and turns a successful one into updated property
 * data. On code 0 it un-escapes the body text into parseable JSON and checks the result's Sent and
 * pushResult fields. It then updates the caller's cached propertyData and builds a JSON fragment
 * for the written property, which NIot.parseIot2PropertyData turns into the PropertyData given to
 * onSuccess. Grouped settings (SmdCfg, PowerMode, MsgPushCfg) are rebuilt from the new value plus
 * the sibling values already cached in propertyData, so only siblings present in that cache appear
 * in the fragment. Each failure (empty data, parse exception, other codes, transport error) goes
 * to the listener's onError, except code -401, which returns without notifying anyone.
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
 * 写入属性观察者，成功后返回更新后的属性数据
 */
class PropertyWriteObserver(private val propertyName: String,
                            private val propertyData: PropertyData?,
                            private val value: Any?,
                            private val params: HashMap<String, String>,
                            private val deviceId: String, private val listener: OnResult1Listener<PropertyData>?) : HttpObserver<HttpBody<String?>>(null, false) {

    /**
     * Answers false for every response, so failures surface only through the listener callbacks
     * below.
     */
    override fun shouldShowErrorToast(): Boolean {
        return false
    }

    /**
     * super.onNext runs first, then the reply is dispatched on body.code: 0 is parsed, -401 ends
     * quietly, and any other code is forwarded unchanged to onError.
     */
    override fun onNext(body: HttpBody<String?>) {
        super.onNext(body)
        when (body.code) {
            0 -> {
                if (!TextUtils.isEmpty(body.data)) {
                    try {
                        // Collapses escaped quotes of four, three, two and one backslash into a
                        // plain quote, longest first, because running the one-backslash rule first
                        // would turn a two-backslash quote into a stray backslash plus quote. It
                        // then drops the quotes around embedded arrays and objects, so JSON that
                        // was sent as a string value parses as nested JSON.
                        body.data = body.data!!.replace("\\\\\\\\\"", "\"")
                                .replace("\\\\\\\"", "\"")
                                .replace("\\\\\"", "\"")
                                .replace("\\\"", "\"")
                                .replace("\"[", "[")
                                .replace("]\"", "]")
                                .replace("\"{", "{")
                                .replace("}\"", "}")
                        UtilLog.logDebug(NIot::class.java.simpleName, "2.0 writeProperty data :" + body.data)
                        UtilLog.logDebug("bing4G", "2.0 writeProperty  success")
                        // A missing "result" object or a missing or non-numeric Sent or pushResult
                        // throws a JSONException, which the catch below reports through onError.
                        val result = JSONObject(body.data).getJSONObject("result")
                        val sent = result.getInt("Sent")
                        val pushResult = result.getInt("pushResult")
                        // Only a write that was sent (Sent == 1) and pushed without error
                        // (pushResult == 0) updates the cached data or reaches onSuccess; any
                        // other pair is reported to the listener through onError.
                        if (sent != 1 || pushResult != 0) {
                            if (null != listener) {
                                listener.onError(-1, "Sent=$sent pushResult=$pushResult")
                            }
                            return
                        }
                        // Holds the JSON fragment for the written property; each branch below
                        // fills it, and only the PresetPos and guard branch can leave it null.
                        var setProperty: String? = null
                        // PresetPos is matched by substring, so any property name containing it
                        // takes this branch; guard must match exactly.
                        if (propertyName.contains("PresetPos") || "guard" == propertyName) {
                            if (propertyName.contains("PresetPos")) {
                                if (null != propertyData?.presetDataList) {
                                    var index = -1
                                    if (propertyName.contains("PresetPos")) {
                                        // Strips the prefix and parses the rest, so "PresetPos3"
                                        // gives index 3; a remainder that is not an integer throws
                                        // NumberFormatException, which ends in onError.
                                        index = propertyName.replace("PresetPos", "").toInt()
                                    }
                                    val presetDataList = propertyData.presetDataList
                                    // Renames every cached preset whose pos equals the index; a
                                    // non-String value or no matching pos leaves the list
                                    // unchanged.
                                    for (presetData in presetDataList!!) {
                                        if (index == presetData.pos) {
                                            if (value is String) {
                                                presetData.name = value
                                            }
                                        }
                                    }
                                }
                            } else if (value is Int) {
                                // The guard value is cached only when it is an Int and a cache
                                // object was supplied.
                                if (null != propertyData) {
                                    propertyData.guard = value
                                }
                            }
                            // For presets and guard the fragment is not built here but taken as-is
                            // from the request's "data" parameter; if that key is absent, null is
                            // passed on to the parser.
                            setProperty = params["data"] as String?
                        } else if ("smdActive" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.smdActive = value
                                }
                            }
                            // The new value goes unquoted when it is an Int and quoted otherwise;
                            // with value 1 and a cached humanIndicator of 0 the result is
                            // {"SmdCfg":{"Value":{"on_off":1,"osd":0}}}.
                            val sb = StringBuilder("{\"SmdCfg\":{\"Value\":{\"on_off\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                val humanIndicator = propertyData.humanIndicator
                                if (null != humanIndicator) {
                                    // The sibling osd value is appended unquoted and is left out
                                    // entirely when not cached.
                                    sb.append(",\"osd\":" + humanIndicator)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else if ("humanIndicator" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.humanIndicator = value
                                }
                            }
                            // Mirror of the smdActive branch with the keys swapped: value 0 and a
                            // cached smdActive of 1 give
                            // {"SmdCfg":{"Value":{"osd":0,"on_off":1}}}.
                            val sb = StringBuilder("{\"SmdCfg\":{\"Value\":{\"osd\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                val smdActive = propertyData.smdActive
                                if (null != smdActive) {
                                    sb.append(",\"on_off\":" + smdActive)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else if ("powerMode" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.powerMode = value
                                }
                            }
                            // With value 2 and a cached lpProtect of 1 this yields
                            // {"PowerMode":{"Value":{"mode":2,"lp_proect":1}}}.
                            val sb = StringBuilder("{\"PowerMode\":{\"Value\":{\"mode\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                val lpProtect = propertyData.lpProtect
                                if (null != lpProtect) {
                                    sb.append(",\"lp_proect\":" + lpProtect)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else if ("lpProtect" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.lpProtect = value
                                }
                            }
                            // Mirror of the powerMode branch: the new lp_proect value first, then
                            // the cached mode if present.
                            val sb = StringBuilder("{\"PowerMode\":{\"Value\":{\"lp_proect\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                val powerMode = propertyData.powerMode
                                if (null != powerMode) {
                                    sb.append(",\"mode\":" + powerMode)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else if ("keyPostCfg" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.keyPostCfg = value
                                }
                            }
                            // MsgPushCfg carries four switches; the written one goes first and the
                            // three cached ones follow, each omitted when null. With value 1,
                            // alarmCall 0, lowpowerPostCfg 1 and no cached pirPostCfg the fragment
                            // is
                            // {"MsgPushCfg":{"Value":{"user_call":1,"alarm_call":0,"lowpower_call":1}}}.
                            val sb = StringBuilder("{\"MsgPushCfg\":{\"Value\":{\"user_call\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                // alarmCall is only read in this observer; no branch here writes
                                // it.
                                val alarmCall = propertyData.alarmCall
                                if (null != alarmCall) {
                                    sb.append(",\"alarm_call\":" + alarmCall)
                                }
                            }
                            if (null != propertyData) {
                                val lowpowerPostCfg = propertyData.lowpowerPostCfg
                                if (null != lowpowerPostCfg) {
                                    sb.append(",\"lowpower_call\":" + lowpowerPostCfg)
                                }
                            }
                            if (null != propertyData) {
                                val pirPostCfg = propertyData.pirPostCfg
                                if (null != pirPostCfg) {
                                    sb.append(",\"mov_call\":" + pirPostCfg)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else if ("lowpowerPostCfg" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.lowpowerPostCfg = value
                                }
                            }
                            // Same four keys as the keyPostCfg branch, with lowpower_call written
                            // first and the others taken from the cache.
                            val sb = StringBuilder("{\"MsgPushCfg\":{\"Value\":{\"lowpower_call\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                val alarmCall = propertyData.alarmCall
                                if (null != alarmCall) {
                                    sb.append(",\"alarm_call\":" + alarmCall)
                                }
                            }
                            if (null != propertyData) {
                                val pirPostCfg = propertyData.pirPostCfg
                                if (null != pirPostCfg) {
                                    sb.append(",\"mov_call\":" + pirPostCfg)
                                }
                            }
                            if (null != propertyData) {
                                val keyPostCfg = propertyData.keyPostCfg
                                if (null != keyPostCfg) {
                                    sb.append(",\"user_call\":" + keyPostCfg)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else if ("pirPostCfg" == propertyName) {
                            if (value is Int) {
                                if (null != propertyData) {
                                    propertyData.pirPostCfg = value
                                }
                            }
                            // Same four keys again, with mov_call written first and the others
                            // taken from the cache.
                            val sb = StringBuilder("{\"MsgPushCfg\":{\"Value\":{\"mov_call\":" + if (value is Int) "$value" else "\"$value\"")
                            if (null != propertyData) {
                                val alarmCall = propertyData.alarmCall
                                if (null != alarmCall) {
                                    sb.append(",\"alarm_call\":" + alarmCall)
                                }
                            }
                            if (null != propertyData) {
                                val lowpowerPostCfg = propertyData.lowpowerPostCfg
                                if (null != lowpowerPostCfg) {
                                    sb.append(",\"lowpower_call\":" + lowpowerPostCfg)
                                }
                            }
                            if (null != propertyData) {
                                val keyPostCfg = propertyData.keyPostCfg
                                if (null != keyPostCfg) {
                                    sb.append(",\"user_call\":" + keyPostCfg)
                                }
                            }
                            sb.append("}}}")
                            setProperty = sb.toString()
                        } else {
                            // Any other property becomes a single-key fragment: name X with value
                            // 2 gives {"X":{"Value":2}}, while value "on" gives
                            // {"X":{"Value":"on"}}.
                            setProperty = "{\"" + propertyName + "\":{\"Value\":" + (if (value is Int) "$value" else "\"$value\"") + "}}"
                        }
                        // This local val shadows the propertyData field, so onSuccess receives the
                        // parser's result, not the cache object updated above.
                        val propertyData = NIot.parseIot2PropertyData(deviceId, propertyName, setProperty)
                        val propertyDataString = propertyData.toString()
                        UtilLog.logDebug(NIot::class.java.simpleName, "2.0 writeProperty returnPropertyData :$propertyDataString")
                        if (null != listener) {
                            // Only reached after Sent == 1, pushResult == 0 and a parse without
                            // exception.
                            listener.onSuccess(propertyData)
                        }
                    } catch (e: Exception) {
                        // Catches JSON errors, the preset index parse and anything the parser
                        // throws, and reports each as code -1 with the exception text.
                        UtilLog.logError(NIot::class.java.simpleName, e.toString())
                        if (null != listener) {
                            listener.onError(-1, e.toString())
                        }
                    }

                } else {
                    // Code 0 with null or empty data is still a failure for the listener.
                    if (null != listener) {
                        listener.onError(-1, "response data is null")
                    }
                }
                return
            }

            -401 -> return
            else -> if (null != listener) {
                // Any code other than 0 and -401 is passed through with the server's own code and
                // message.
                listener.onError(body.code, body.msg)
            }
        }
    }

    /**
     * Transport or conversion failures reach the listener as code -1 with the throwable's text,
     * after the base class has handled them.
     */
    override fun onError(throwable: Throwable) {
        super.onError(throwable)
        if (null != listener) {
            listener.onError(-1, throwable.toString())
        }
    }
}
