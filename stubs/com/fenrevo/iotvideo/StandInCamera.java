// Stand-in for the cameras that the camera IoT SDK (not served) reaches: each camera keeps its property
// model (the SDK's JSON tree of ProReadonly/ProWritable/ProConst/Action nodes), answers reads and writes
// with it, takes commands sent as JSON and plays no real video. A test or the start command registers them.
package com.fenrevo.iotvideo;

import android.os.SystemClock;

import com.fenrevo.iotvideo.messagemgr.PlaybackMessage;

import org.json.JSONArray;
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
    private static final long MOVE_TICK_MS = 100;
    private static final long AUTO_CALIBRATION_MS = 30_000;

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
    /**
     * PTZ calibration: for each grid point (0..8) the wide picture's point {px, py} and where the
     * head pointed {pan, tilt} when it was saved; calibrated once the nine are ended or the
     * automatic calibration is through.
     */
    public final Map<Integer, int[]> calibrationPoints = new HashMap<>();
    public boolean ptzCalibrated = false;
    private final JSONObject model;
    /** The command being answered, for keys sent beside the command's own (px, py, pos). */
    private JSONObject command = new JSONObject();
    /** The rocker move under way: axis (1 pan, 2 tilt; 0 none), sign, steps a tick, ticked up to. */
    private int moveAxis = 0;
    private int moveSign = 0;
    private int moveSpeed = 0;
    private long movedAt = 0;
    /** When the automatic calibration under way ends (uptime ms); -1 when none runs. */
    private long autoCalibrationEnds = -1;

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
            command = data;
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
            case "mt_data":
                return motion(new JSONObject(value));
            case "ptz_cali":
                commandState.put(key, value);
                return calibrate(value);
            case "ptz_cali_auto":
                return calibrateAutomatically(value);
            case "ptz_finger_track":
                return track(new JSONObject(value));
            case "zoom":
                return zoomCommand(Integer.parseInt(value));
            case "zoom_go":
                zoom = clampZoom(Integer.parseInt(value));
                return 0;
            default:
                if (value.equals("get") || value.isEmpty()) return state(key, "0");
                commandState.put(key, value);
                return "0";
        }
    }

    /**
     * PTZ motion (mt_data): msg_type 4 with data [axis, direction, speed] starts the head turning
     * (axis 1 pans, 2 tilts; direction 1 right or down, 2 left or up), a step of speed at once and
     * one a tick (100 ms) until data [0] or msg_type 3 stops it; msg_type 2 sets (action 1) or
     * clears (action 3) the guard position where the head points; msg_type 1 runs the presets.
     */
    private Object motion(JSONObject mt) throws JSONException {
        JSONArray args = mt.optJSONArray("data");
        switch (mt.optString("msg_type")) {
            case "4":
                settleMove();
                moveAxis = args == null || args.length() < 3 ? 0 : args.optInt(0);
                if (moveAxis != 0) {
                    moveSign = args.optInt(1) == 1 ? 1 : -1;
                    moveSpeed = Math.max(1, args.optInt(2));
                    movedAt = SystemClock.uptimeMillis();
                    turn(1);
                }
                return "0";
            case "3":
                settleMove();
                moveAxis = 0;
                return "0";
            case "1":
                settleMove();
                return presetCommand(mt.optString("action"), args.getInt(0));
            case "2":
                int guardPos = "1".equals(mt.optString("action")) ? 1 : 0;
                write("ProWritable.presetPosInfo", new JSONObject().put("setVal", new JSONObject().put("guardPos", guardPos)).toString());
                return "0";
            default:
                commandState.put("mt_data", mt.toString());
                return "0";
        }
    }

    /** Brings a rocker move up to now: a step of its speed for each whole tick since the last. */
    private void settleMove() {
        if (moveAxis == 0) return;
        long ticks = (SystemClock.uptimeMillis() - movedAt) / MOVE_TICK_MS;
        movedAt += ticks * MOVE_TICK_MS;
        turn((int) ticks);
    }

    private void turn(int ticks) {
        int steps = moveSign * moveSpeed * ticks;
        if (moveAxis == 1) pan += steps;
        else tilt += steps;
    }

    /** Manual calibration: set saves where the head points for a grid point, end closes the grid, cancel drops it. */
    private Object calibrate(String value) {
        switch (value) {
            case "set":
                calibrationPoints.put(command.optInt("pos"), new int[]{command.optInt("px"), command.optInt("py"), pan, tilt});
                return "0";
            case "end":
                ptzCalibrated = calibrationPoints.size() == 9;
                return ptzCalibrated ? "0" : "-1";
            case "cancel":
                calibrationPoints.clear();
                return "0";
            default:
                return "-1";
        }
    }

    /**
     * Automatic calibration: start sweeps the head for AUTO_CALIBRATION_MS; inquire answers 0 once
     * it is through (the grid is then its own: points a fixed turn apart, the head back home), 1
     * while it runs, -1 when the head was never calibrated.
     */
    private Object calibrateAutomatically(String value) {
        long now = SystemClock.uptimeMillis();
        if (value.equals("start")) {
            calibrationPoints.clear();
            ptzCalibrated = false;
            autoCalibrationEnds = now + AUTO_CALIBRATION_MS;
            return "0";
        }
        if (autoCalibrationEnds >= 0 && now >= autoCalibrationEnds) {
            for (int pos = 0; pos < 9; pos++) {
                int col = pos % 3 - 1;
                int row = pos / 3 - 1;
                calibrationPoints.put(pos, new int[]{1280 + col * 852, 760 + row * 360, col * 30, row * 15});
            }
            ptzCalibrated = true;
            pan = 0;
            tilt = 0;
            autoCalibrationEnds = -1;
        }
        return autoCalibrationEnds >= 0 ? "1" : ptzCalibrated ? "0" : "-1";
    }

    /**
     * Tap to track: turns the head to a point of the wide picture, interpolated between the first
     * and the last grid point of the calibration; refused (-1) before the head is calibrated.
     */
    private Object track(JSONObject point) {
        int[] first = calibrationPoints.get(0);
        int[] last = calibrationPoints.get(8);
        if (!ptzCalibrated || first == null || last == null || first[0] == last[0] || first[1] == last[1]) return "-1";
        moveAxis = 0;
        pan = first[2] + (point.optInt("px") - first[0]) * (last[2] - first[2]) / (last[0] - first[0]);
        tilt = first[3] + (point.optInt("py") - first[1]) * (last[3] - first[3]) / (last[1] - first[1]);
        return "0";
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
