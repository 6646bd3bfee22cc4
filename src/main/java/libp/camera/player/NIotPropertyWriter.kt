/*
 * Turns NIot's callback-based device calls into suspend functions. Each method starts one NIot
 * request with an OnResult1Listener, then resumes the suspended coroutine with the result or with
 * an exception built from NIot's error code and message. writeSlAlarm sends a JSON body and
 * converts the raw reply into an AlarmState through parseAlarmState. The other methods each write
 * one named property with the caller's tVersion and return the PropertyData as received. No state
 * is kept between calls.
 */
package libp.camera.player

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import libp.camera.player.data.PropertyData
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog
import org.json.JSONObject

internal class NIotPropertyWriter {
    /**
     * n+ 类型发送声告警
     */
    suspend fun writeSlAlarm(tid: String, value: String): AlarmState {
        // Nothing is registered for cancellation, so cancelling the caller only ends the wait;
        // NIot may still call the listener afterwards.
        return suspendCancellableCoroutine { cont ->
            // {"data":{"do_s_l_alarm":"<value>"}}
            val body = JSONObject().put("data", JSONObject().put("do_s_l_alarm", value)).toString()
            NIot.sendSlAlarm(tid, body, object : OnResult1Listener<SendResponseData> {
                override fun onStart() = Unit

                override fun onSuccess(data2: SendResponseData) {
                    // A null reply becomes "", which JSONObject cannot parse. parseAlarmState then
                    // logs, leaves ret empty and throws, so the caller gets an exception.
                    val rawRet = data2.data ?: ""
                    UtilLog.logDebug("NIotPropertyWriter", "sendSlAlarm value=$body raw=$rawRet");

                    // The guard skips resuming once the continuation is cancelled or already
                    // resumed, because a second resume would throw IllegalStateException.
                    if (cont.isActive) {
                        try {
                            // Version 1 selects the nested data.do_s_l_alarm reply field. The sent
                            // value is passed along so that a "0" acknowledgement can be mapped by
                            // the command that was sent.
                            val psRes = parseAlarmState(1, value, rawRet)
                            cont.resume(psRes)
                        } catch (e: Exception) {
                            // An unparseable or unknown reply reaches the caller as the exception
                            // thrown by parseAlarmState.
                            cont.resumeWithException(e)
                        }
                    }
                }

                override fun onError(code: Int, msg: String) {
                    UtilLog.logError(
                        "NIotPropertyWriter",
                        "sendSlAlarm error value=$body code=$code msg=$msg"
                    )

                    if (cont.isActive) {
                        // Error replies become IotSlAlarmException, carrying NIot's code and
                        // message unchanged.
                        cont.resumeWithException(IotSlAlarmException(code, msg))
                    }
                }
            })
        }
    }

    /**
     * stl 设备清空 stVal
     */
    suspend fun writeEmptyOtaVersion(tid: String, tVersion: Int): PropertyData {
        // Writes Action._otaVersion as a JSON string whose stVal is empty. The null argument and
        // tVersion are passed to NIot unchanged. On success the PropertyData is returned without
        // checking its content.
        return suspendCancellableCoroutine { cont ->
            NIot.writeProperty(
                tid,
                "Action._otaVersion",
                "{\"stVal\":\"\"}",
                null,
                object : OnResult1Listener<PropertyData> {
                    override fun onStart() = Unit

                    override fun onSuccess(data2: PropertyData) {
                        UtilLog.logDebug(
                            "NIotPropertyWriter",
                            "writeEmptyOtaVersion onSuccess: $data2"
                        )

                        if (cont.isActive) {
                            cont.resume(data2)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        UtilLog.logError(
                            "NIotPropertyWriter",
                            "writeEmptyOtaVersion error code=$code content=$msg"
                        )

                        if (cont.isActive) {
                            // All property writers fail with IotPropertyWriteException, so callers
                            // can handle them with one catch.
                            cont.resumeWithException(IotPropertyWriteException(code, msg))
                        }
                    }

                }, tVersion
            )
        }
    }

    /**
     * N+ 升级为最新版本
     */
    suspend fun writeOtaUpgrade(tid: String, tVersion: Int): PropertyData {
        // Writes otaUpgrade as the Int 1; unlike writeSlAlarm, the reply is not parsed into a
        // state.
        return suspendCancellableCoroutine { cont ->
            NIot.writeProperty(
                tid,
                "otaUpgrade",
                1,
                null,
                object : OnResult1Listener<PropertyData> {
                    override fun onStart() = Unit

                    override fun onSuccess(data2: PropertyData) {
                        UtilLog.logDebug("NIotPropertyWriter", "writeOtaUpgrade onSuccess: $data2")

                        if (cont.isActive) {
                            cont.resume(data2)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        UtilLog.logError(
                            "NIotPropertyWriter",
                            "writeOtaUpgrade error code=$code msg=$msg"
                        )

                        if (cont.isActive) {
                            cont.resumeWithException(IotPropertyWriteException(code, msg))
                        }
                    }

                }, tVersion
            )
        }
    }

    /**
     * 设备 sd 卡格式化
     */
    suspend fun writeFormatSdCard(tid: String, tVersion: Int): PropertyData {
        // Writes tfFormat as the Int 1; success only means NIot reported the write, and the
        // PropertyData is returned as received.
        return suspendCancellableCoroutine { cont ->
            NIot.writeProperty(
                tid,
                "tfFormat",
                1,
                null,
                object : OnResult1Listener<PropertyData> {
                    override fun onStart() = Unit

                    override fun onSuccess(data2: PropertyData) {
                        UtilLog.logDebug("NIotPropertyWriter", "writeSdFormat onSuccess data=$data2")

                        if (cont.isActive) {
                            cont.resume(data2)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        UtilLog.logError(
                            "NIotPropertyWriter",
                            "writeSdFormat error code=$code msg=$msg"
                        )

                        if (cont.isActive) {
                            cont.resumeWithException(IotPropertyWriteException(code, msg))
                        }
                    }

                }, tVersion
            )
        }
    }

    /**
     * 写入时区
     */
    suspend fun writeTimezone(tid: String, timezone: String, tVersion: Int): PropertyData {
        // The timezone string is written as given; nothing here checks its format.
        return suspendCancellableCoroutine { cont ->
            NIot.writeProperty(
                tid,
                "timezone",
                timezone,
                null,
                object : OnResult1Listener<PropertyData> {
                    override fun onStart() = Unit

                    override fun onSuccess(data2: PropertyData) {
                        UtilLog.logDebug(
                            "NIotPropertyWriter",
                            "writeTimezone onSuccess timezone=$timezone data=$data2"
                        )

                        if (cont.isActive) {
                            cont.resume(data2)
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        UtilLog.logError(
                            "NIotPropertyWriter",
                            "writeTimezone error code=$code msg=$msg"
                        )

                        if (cont.isActive) {
                            cont.resumeWithException(IotPropertyWriteException(code, msg))
                        }
                    }

                }, tVersion
            )
        }
    }

    /**
     * Lives in the companion object so that replies can be parsed without a writer instance.
     */
    companion object {
        /**
         * 告警新老版本解析
         */
        fun parseAlarmState(version: Int, data: String, rawJson: String): AlarmState {
            // ret stays "" if the JSON cannot be parsed, which leads to the throw at the end.
            var ret = ""

            UtilLog.logError(
                "NIotPropertyWriter",
                "parseSlAlarmResponse version=$version data=$data rawJson=$rawJson"
            )

            try {
                val root = JSONObject(rawJson)
                // Version 1 reads data.do_s_l_alarm, and any other version reads the top-level
                // result. For example, version 1 with {"data":{"do_s_l_alarm":"running"}} gives
                // "running".
                if (version == 1) {
                    val value: JSONObject? = root.optJSONObject("data")
                    ret =
                        value?.optString("do_s_l_alarm")?.takeIf { it.isNotEmpty() } ?: ""
                } else {
                    // For a missing key, optString returns "", which later causes the throw.
                    ret = root.optString("result") ?: ""
                }
            } catch (e: Exception) {
                UtilLog.logError(
                    "NIotPropertyWriter",
                    "parseSlAlarmResponse error raw=$rawJson e=$e"
                )
            }
            UtilLog.logError("NIotPropertyWriter", "parseSlAlarmResponse ret=$ret")
            // A "0" reply counts as an acknowledgement, and the command sent decides the state.
            // With "start_s" and "0" the result is Running; with "stop" and "0" it is Idle. With
            // "get_status" and "0", or an unlisted command, the code falls through and throws.
            if (ret == "0" && data != "get_status") {
                when (data) {
                    "start_sl",
                    "start_l",
                    "start_s"
                    ->
                        return AlarmState.Running

                    "stop" -> return AlarmState.Idle

                    else -> Unit
                }
            }

            // Only "idle", "running" and "-100" (LOW_POWER) are accepted here. Any other ret,
            // including "" from a failed parse, throws.
            return when (ret) {
                "idle" -> AlarmState.Idle
                "running" -> AlarmState.Running
                "-100" -> AlarmState.LOW_POWER
                else -> throw Exception("未知参数 解析错误")

            }
        }
    }


}
