/*
 * Turns one JSON text string into a single NPlayerUserDataEvent. parse builds the root object,
 * reads its optional "data" child and tries an ordered list of key tests where the first match
 * wins. The "zoom" family goes to parseZoomEvent, and the sensor list of a wiper status reply goes
 * to parseWiperStates. Any exception, including malformed JSON, and any message that matches no
 * test gives Unknown carrying the raw text. The object holds no state, so calls can come in any
 * order.
 */
package libm.cameraapp.main.stream.data

import org.json.JSONObject
import java.util.Locale

object NPlayerEventParser {
    /**
     * Returns null when the key is absent, so callers can tell a missing sensor id from a present
     * 0; a present but non-numeric value still gives optInt's default of 0.
     */
    private fun JSONObject.optIntOrNull(name: String): Int? = takeIf { has(name) }?.optInt(name)

    /**
     * Accepts "stat" either as an array of sensor objects or as a single object. Entries without
     * "s_id", or whose status is not idle, unsupported or running, are dropped, so the list may be
     * empty.
     */
    private fun parseWiperStates(rootJson: JSONObject): List<WiperSensorState> {
        val result = mutableListOf<WiperSensorState>()

        fun addWiperSensorState(json: JSONObject?) {
            json ?: return
            if (!json.has("s_id")) {
                return
            }
            // Locale.US keeps lowercasing stable under locales such as Turkish, where "I" would
            // not become "i"; "RUNNING" and "Running" both map to RUNNING.
            val state = when (json.optString("status").lowercase(Locale.US)) {
                "idle" -> WiperState.IDLE
                "unsupported" -> WiperState.UNSUPPORTED
                "running" -> WiperState.RUNNING
                else -> return
            }
            result += WiperSensorState(sensorId = json.optInt("s_id"), state = state)
        }

        // When "stat" is not an array, optJSONArray gives null and the elvis falls back to reading
        // it as one object; a missing "stat" leaves the list empty.
        rootJson.optJSONArray("stat")?.let { array ->
            for (index in 0 until array.length()) {
                addWiperSensorState(array.optJSONObject(index))
            }
        } ?: addWiperSensorState(rootJson.optJSONObject("stat"))

        return result
    }

    /**
     * Branch order decides the event. For example, a message carrying both "playback_speed" and a
     * "data" object with "zoom" is reported as PlaybackSpeed, because that test comes first.
     */
    fun parse(data: String): NPlayerUserDataEvent {
        return runCatching {
            val rootJson = JSONObject(data)
            val dataJson = rootJson.optJSONObject("data")
            when {
                // Both the "tf_format" msg and a "result" key are required; without "result" the
                // message falls through to the later tests.
                rootJson.optString("msg") == "tf_format" && rootJson.has("result") -> {
                    NPlayerUserDataEvent.TfFormat(result = rootJson.optString("result"))
                }

                rootJson.has("playback_speed") -> {
                    // The key is known to exist here, so the default of 1 only applies when its
                    // value is not numeric.
                    NPlayerUserDataEvent.PlaybackSpeed(speed = rootJson.optInt("playback_speed", 1))
                }

                // If there is no "data" object, the safe call compares null with the string and
                // the branch is skipped. ptz_cali values other than start, end or set fall through
                // to later tests.
                dataJson?.optString("ptz_cali") == "start" -> {
                    NPlayerUserDataEvent.PtzCaliStart(result = rootJson.optInt("result"))
                }

                dataJson?.optString("ptz_cali") == "end" -> {
                    NPlayerUserDataEvent.PtzCaliEnd(result = rootJson.optInt("result"))
                }

                dataJson?.has("ptz_cali") == true && dataJson.optString("ptz_cali") == "set" -> {
                    NPlayerUserDataEvent.PtzCaliSet(result = rootJson.optInt("result"))
                }

                // Only the presence of the key matters; its value is never read.
                dataJson?.has("ptz_finger_track") == true -> {
                    NPlayerUserDataEvent.PtzFingerTrack(result = rootJson.optInt("result"))
                }

                dataJson?.optString("ptz_cali_auto") == "start" -> {
                    NPlayerUserDataEvent.PtzCaliAutoStart(result = rootJson.optInt("result"))
                }

                dataJson?.optString("ptz_cali_auto") == "inquire" -> {
                    NPlayerUserDataEvent.PtzCaliAutoInquire(result = rootJson.optInt("result"))
                }

                // Any "zoom" value, even a non-numeric one, goes to parseZoomEvent, so the zoom_go
                // and later tests are reached only when "zoom" is absent.
                dataJson?.has("zoom") == true -> parseZoomEvent(rootJson, dataJson)

                dataJson?.has("zoom_go") == true -> {
                    NPlayerUserDataEvent.ZoomGo(
                        result = rootJson.optInt("result"),
                        sensorId = dataJson.optIntOrNull("s_id"),
                    )
                }

                dataJson?.optString("hd_sd") == "get" -> {
                    NPlayerUserDataEvent.HdSdGet(result = rootJson.optString("result"))
                }

                dataJson?.optString("hd_sd") == "set" -> {
                    NPlayerUserDataEvent.HdSdSet(
                        result = rootJson.optInt("result"),
                        value = dataJson.optString("val"),
                    )
                }

                dataJson?.has("wled_ctrl") == true -> {
                    NPlayerUserDataEvent.LightControl(
                        type = LightControlType.WHITE,
                        command = dataJson.optString("wled_ctrl"),
                        result = rootJson.optString("result"),
                    )
                }

                dataJson?.has("laser_ctrl") == true -> {
                    NPlayerUserDataEvent.LightControl(
                        type = LightControlType.LASER,
                        command = dataJson.optString("laser_ctrl"),
                        result = rootJson.optString("result"),
                    )
                }

                // The sensor mask and the per-sensor states are read from the root object, not
                // from "data".
                dataJson?.optString("wiper") == "status" -> {
                    NPlayerUserDataEvent.WiperStatus(
                        result = rootJson.optString("result"),
                        sensorMask = rootJson.optIntOrNull("sensor"),
                        sensorStates = parseWiperStates(rootJson),
                    )
                }

                // A missing "data" object makes the left side null, which is not in the set, so
                // only the commands once and stop reach this branch.
                dataJson?.optString("wiper") in setOf("once", "stop") -> {
                    NPlayerUserDataEvent.WiperControl(
                        result = rootJson.optString("result"),
                        command = dataJson?.optString("wiper").orEmpty(),
                        sensorId = dataJson?.optIntOrNull("s_id"),
                    )
                }

                // Here the result is the data object's own "mt_data" value rather than the root's
                // "result"; zoom_pos stays null when absent.
                dataJson?.has("mt_data") == true -> {
                    NPlayerUserDataEvent.MtData(
                        result = dataJson.optInt("mt_data"),
                        zoomPos = if (rootJson.has("zoom_pos")) rootJson.optDouble("zoom_pos") else null,
                    )
                }

                // Only the presence of all three root keys is checked. p0 or p1 becomes null when
                // it is not an array, and a one-element array such as [5] gives the point (5, 0)
                // through optInt's default.
                rootJson.has("pts") && rootJson.has("p0") && rootJson.has("p1") -> {
                    NPlayerUserDataEvent.SpliceTracking(
                        points = rootJson.optString("pts"),
                        point0 = rootJson.optJSONArray("p0")?.let { point ->
                            IntPoint(x = point.optInt(0), y = point.optInt(1))
                        },
                        point1 = rootJson.optJSONArray("p1")?.let { point ->
                            IntPoint(x = point.optInt(0), y = point.optInt(1))
                        },
                    )
                }

                else -> NPlayerUserDataEvent.Unknown(raw = data)
            }
        }.getOrElse {
            // JSONObject's constructor throws on malformed text such as an unclosed brace; that
            // failure ends up here as Unknown.
            NPlayerUserDataEvent.Unknown(raw = data)
        }
    }

    private fun parseZoomEvent(
        rootJson: JSONObject,
        dataJson: JSONObject,
    ): NPlayerUserDataEvent {
        // A non-numeric zoom value reads as 0 and is handled as Zoom0; codes other than 0, 100,
        // 101, 200 and 300 become ZoomControl.
        return when (dataJson.optInt("zoom")) {
            0 -> {
                NPlayerUserDataEvent.Zoom0(
                    result = rootJson.optDouble("result", -1.0),
                    sensorId = dataJson.optIntOrNull("s_id"),
                )
            }

            // caliTimeout is non-null only for a positive "cali_timeout" inside "more_info", so 0
            // or -5 both give null; version is null when absent, and a missing result reads as
            // -1.0.
            200 -> {
                NPlayerUserDataEvent.Zoom200(
                    version = if (rootJson.has("version")) rootJson.optInt("version") else null,
                    result = rootJson.optDouble("result", -1.0),
                    caliTimeout = rootJson.optJSONObject("more_info")
                        ?.takeIf { it.has("cali_timeout") }
                        ?.optInt("cali_timeout")
                        ?.takeIf { it > 0 },
                )
            }

            300 -> {
                val infoArray = rootJson.optJSONArray("info")
                // A missing "info" array gives a null list, which differs from the empty list
                // produced when every entry is skipped.
                val zoomList = infoArray?.let { jsonArray ->
                    buildList {
                        for (index in 0 until jsonArray.length()) {
                            val item = jsonArray.optJSONObject(index) ?: continue
                            if (!item.has("id")) {
                                continue
                            }
                            // Entries with a non-numeric id (default -1) or a negative id such as
                            // -2 are skipped, so every kept sensorId is 0 or more.
                            val sensorId = item.optInt("id", -1)
                            if (sensorId < 0) {
                                continue
                            }
                            add(
                                ZoomSensorInfo(
                                    sensorId = sensorId,
                                    result = item.optDouble("result", -1.0),
                                    version = item.optInt("version", -1),
                                    caliTimeout = item.optJSONObject("more_info")
                                        ?.takeIf { it.has("cali_timeout") }
                                        ?.optInt("cali_timeout")
                                        ?.takeIf { it > 0 },
                                ),
                            )
                        }
                    }
                }
                NPlayerUserDataEvent.Zoom300(sensorInfos = zoomList)
            }

            // Unlike Zoom0, result is read as an int here, so a fractional result of 2.7 becomes
            // 2.
            100 -> {
                NPlayerUserDataEvent.Zoom100(
                    result = rootJson.optInt("result"),
                    sensorId = dataJson.optIntOrNull("s_id"),
                )
            }

            101 -> {
                NPlayerUserDataEvent.Zoom101(
                    result = rootJson.optInt("result"),
                    sensorId = dataJson.optIntOrNull("s_id"),
                )
            }

            else -> {
                NPlayerUserDataEvent.ZoomControl(
                    result = rootJson.optInt("result"),
                    sensorId = dataJson.optIntOrNull("s_id"),
                )
            }
        }
    }
}
