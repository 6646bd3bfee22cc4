// Stand-in for the cameras that the camera IoT SDK (not served) reaches: each camera keeps its property
// model (the SDK's JSON tree of ProReadonly/ProWritable/ProConst/Action nodes), answers reads and writes
// with it, takes commands sent as JSON and plays no real video. A test or the start command registers them.
package com.fenrevo.iotvideo;

import com.fenrevo.iotvideo.messagemgr.PlaybackMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInCamera {

    private static final Map<String, StandInCamera> CAMERAS = new ConcurrentHashMap<>();

    public final String tid;
    public boolean online = true;
    public int videoWidth = 1920;
    public int videoHeight = 1080;
    /** Users talking to the camera at the moment. */
    public int talkers = 0;
    /** Recordings on the SD card, oldest first. */
    public final List<PlaybackMessage.PlaybackNode> records = new ArrayList<>();
    /** Where the PTZ head points (pan and tilt steps from its start) and the lens's zoom position. */
    public int pan = 0;
    public int tilt = 0;
    public int zoom = 0;
    /** Major steps of the zoom lens (1x to zoomLevels x); zoom runs from 0 to (zoomLevels - 1) * 10. */
    public int zoomLevels = 5;
    /** Preset positions saved on the camera: slot -> {pan, tilt, zoom}. */
    public final Map<Integer, int[]> presets = new HashMap<>();
    // fields an answer adds beside "result" at the top of the reply (the zoom version, ...)
    private final JSONObject replyExtras = new JSONObject();
    /** Commands taken over the data channel: last value set for each key ("hd_sd" -> "hd", ...). */
    public final Map<String, String> commandState = new HashMap<>();
    private final JSONObject model;

    private StandInCamera(String tid, JSONObject model) {
        this.tid = tid;
        this.model = model;
    }

    /** Registers a camera with a small default model; an existing camera of that tid is replaced. */
    public static StandInCamera add(String tid) {
        try {
            JSONObject model = new JSONObject()
                    .put("ProReadonly", new JSONObject()
                            .put("_online", new JSONObject().put("stVal", 1))
                            .put("funcList", new JSONObject().put("stVal", 0x10002000L))
                            .put("NID", new JSONObject().put("stVal", tid))
                            .put("batteryInfo", new JSONObject().put("stVal", new JSONObject().put("BatteryStat", 0).put("BatteryPercent", 100)))
                            .put("storage", new JSONObject().put("stVal", new JSONObject().put("state", 1).put("total", 32768).put("remain", 16384)))
                            .put("fwVerInfo", new JSONObject().put("stVal", "1.0.0")))
                    .put("ProWritable", new JSONObject()
                            .put("timezone", new JSONObject().put("setVal", "UTC"))
                            .put("ledIndicator", new JSONObject().put("setVal", 1))
                            .put("videoFlip", new JSONObject().put("setVal", 0))
                            .put("presetPosInfo", new JSONObject().put("setVal", new JSONObject().put("guardPos", 0))))
                    .put("ProConst", new JSONObject()
                            .put("_versionInfo", new JSONObject().put("swVer", "1.0.0")))
                    .put("hostState", 0)
                    .put("lowBatteryProtectval", 20);
            return add(tid, model);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static StandInCamera add(String tid, JSONObject model) {
        StandInCamera camera = new StandInCamera(tid, model);
        CAMERAS.put(tid, camera);
        return camera;
    }

    public static StandInCamera get(String tid) {
        return tid == null ? null : CAMERAS.get(tid);
    }

    public static void remove(String tid) {
        CAMERAS.remove(tid);
    }

    public static void clear() {
        CAMERAS.clear();
    }

    /** The node at a dotted path as JSON text; the whole model for an empty path; null when absent. */
    public synchronized String read(String path) {
        if (path == null || path.isEmpty()) return model.toString();
        Object node = model;
        for (String key : path.split("\\.")) {
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(key)) return null;
            node = ((JSONObject) node).opt(key);
        }
        return node.toString();
    }

    /**
     * Writes a value (JSON text, or a plain value) at a dotted path; objects are merged into the
     * object already there, so {"setVal":{"pos3":...}} keeps the other presets.
     */
    public synchronized void write(String path, String value) throws JSONException {
        String[] keys = path.split("\\.");
        JSONObject parent = model;
        for (int i = 0; i < keys.length - 1; i++) {
            JSONObject child = parent.optJSONObject(keys[i]);
            if (child == null) {
                child = new JSONObject();
                parent.put(keys[i], child);
            }
            parent = child;
        }
        String last = keys[keys.length - 1];
        Object parsed = parse(value);
        Object old = parent.opt(last);
        if (parsed instanceof JSONObject && old instanceof JSONObject) {
            merge((JSONObject) old, (JSONObject) parsed);
        } else {
            parent.put(last, parsed);
        }
    }

    private static Object parse(String value) {
        String text = value == null ? "" : value.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (JSONException ignored) {
                return value;
            }
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return value;
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = from.get(key);
            Object old = into.opt(key);
            if (value instanceof JSONObject && old instanceof JSONObject) {
                merge((JSONObject) old, (JSONObject) value);
            } else {
                into.put(key, value);
            }
        }
    }

    /**
     * Answers a command sent as {"data":{key:value}}: each key is answered in "data" with the
     * value it reads ("get" forms, get_* keys) or "0" once set; null for text that is no command.
     */
    public synchronized JSONObject answer(String json) {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONObject reply = new JSONObject();
            for (Iterator<String> it = replyExtras.keys(); it.hasNext(); ) {
                it.next();
                it.remove();
            }
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                String value = data.optString(key);
                reply.put(key, answer(key, value));
            }
            for (Iterator<String> it = replyExtras.keys(); it.hasNext(); ) {
                String key = it.next();
                reply.put(key, replyExtras.get(key));
            }
            return reply;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    private Object answer(String key, String value) throws JSONException {
        switch (key) {
            case "get_host_state":
                return model.optInt("hostState");
            case "getBatteryProtectPercent":
                return model.optInt("lowBatteryProtectval");
            case "do_s_l_alarm":
                if (value.startsWith("start")) commandState.put(key, "running");
                else if (value.equals("stop")) commandState.put(key, "idle");
                else if (!value.isEmpty() && !value.equals("get_status")) commandState.put(key, value);
                return value.equals("get_status") || value.isEmpty() ? state(key, "idle") : "0";
            case "zoom":
                return zoomCommand(Integer.parseInt(value));
            case "zoom_go":
                zoom = clampZoom(Integer.parseInt(value));
                return 0;
            case "mt_data":
                JSONObject mt = new JSONObject(value);
                if ("1".equals(mt.optString("msg_type"))) return presetCommand(mt.optString("action"), mt.getJSONArray("data").getInt(0));
                commandState.put(key, value);
                return "0";
            default:
                if (value.equals("get") || value.isEmpty()) return state(key, "0");
                commandState.put(key, value);
                return "0";
        }
    }

    /**
     * zoom: a step (+-n ticks), 0 reports the magnification (1 + zoom / 10), 100 recalibrates the
     * lens back to 1x, 101 stops, 200 and 300 report it with the lens's version (300 per sensor).
     */
    private Object zoomCommand(int value) throws JSONException {
        double ratio = 1 + zoom / 10.0;
        switch (value) {
            case 0:
                return ratio;
            case 100:
                zoom = 0;
                return 0;
            case 101:
                return 0;
            case 200:
                replyExtras.put("version", zoomLevels);
                replyExtras.put("more_info", new JSONObject().put("cali_timeout", 120));
                return ratio;
            case 300:
                replyExtras.put("info", new org.json.JSONArray().put(new JSONObject()
                        .put("id", 0).put("result", ratio).put("version", zoomLevels)
                        .put("more_info", new JSONObject().put("cali_timeout", 120))));
                return 0;
            default:
                zoom = clampZoom(zoom + value);
                return 0;
        }
    }

    private int clampZoom(int value) {
        return Math.max(0, Math.min(value, (zoomLevels - 1) * 10));
    }

    /** Presets (mt_data msg_type 1): action 2 saves where the head and lens are, 1 goes there, 3 deletes. */
    private Object presetCommand(String action, int slot) {
        switch (action) {
            case "2":
                presets.put(slot, new int[]{pan, tilt, zoom});
                return 0;
            case "1":
                int[] at = presets.get(slot);
                if (at == null) return -1;
                pan = at[0];
                tilt = at[1];
                zoom = at[2];
                return 0;
            case "3":
                presets.remove(slot);
                return 0;
            default:
                return -1;
        }
    }

    private String state(String key, String fallback) {
        String value = commandState.get(key);
        return value == null ? fallback : value;
    }

    /** The SD card's storage node (state, total, remain), empty when the model has none. */
    public synchronized JSONObject storage() {
        JSONObject readonly = model.optJSONObject("ProReadonly");
        JSONObject storage = readonly == null ? null : readonly.optJSONObject("storage");
        JSONObject value = storage == null ? null : storage.optJSONObject("stVal");
        return value == null ? new JSONObject() : value;
    }

    /** Sets the SD card's state (storage node); emptied, its free space is its whole size. */
    public synchronized void setSdState(int state, boolean emptied) {
        try {
            JSONObject storage = storage();
            storage.put("state", state);
            if (emptied) storage.put("remain", storage.optLong("total"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Placeholder bytes standing for a recording's file: 1 KiB a second. */
    public static byte[] recordBytes(PlaybackMessage.PlaybackNode node) {
        return new byte[(int) Math.max(1, node.endTime - node.startTime) * 1024];
    }
}
