// Stand-in for the camera IoT SDK (not served): the live and SD-card playback player of one camera
// channel, and the player of a recording at an address (cloud playback: an HLS playlist whose length is
// read from it, HlsPlaylist). It decodes no video: it connects to the stand-in camera, reports states (2 connecting,
// 3 playing, 4 paused, 7 stopped, 8 playback finished) and the playback time, passes commands (user data,
// talk, the count of users talking) to the camera and writes snapshots (a blank frame of the stream's
// size), shows that frame in its render view while playing, and writes recordings of placeholder bytes
// (1 KiB a second recorded, as StandInCamera.recordBytes).
package com.fenrevo.iotvideo.iotvideoplayer.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.fenrevo.iotvideo.StandInCamera;
import com.fenrevo.iotvideo.iotvideoplayer.iotview.IoTVideoRenderView;
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage;
import com.fenrevo.iotvideo.utils.Utils;
import com.fenrevo.iotvideo.utils.rxjava.IResultListener;

import libp.camera.stub.cloud.HlsPlaylist;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IoTVideoPlayer {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECTING = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_STOPPED = 7;
    public static final int STATUS_FINISHED = 8;

    public interface Listener {
        void onStatus(int status);

        void onError(int errorCode);

        /** Playback position: seconds since the epoch on the SD card, seconds into the recording at an address. */
        void onTime(long timeSec);
    }

    public interface IResult {
        void onResult(int code, String msg);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private String tid;
    private int channel;
    private IoTVideoRenderView videoView;
    private Listener listener;
    private int status = STATUS_IDLE;
    private boolean mute;
    private boolean playback;
    private long playbackTime;
    private long playbackEnd;
    private String recordPath;
    private long recordStart;
    private boolean talking;

    public void setDataResource(String tid, int channel) {
        this.tid = tid;
        this.channel = channel;
    }

    public String getTid() {
        return tid;
    }

    public int getChannel() {
        return channel;
    }

    public void setVideoView(IoTVideoRenderView view) {
        videoView = view;
        if (view != null) view.setPlayer(this);
    }

    public IoTVideoRenderView getVideoView() {
        return videoView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public boolean isPlaying() {
        return status == STATUS_PLAYING;
    }

    public boolean isConnecting() {
        return status == STATUS_CONNECTING;
    }

    public boolean isPlayback() {
        return playback;
    }

    public int getVideoWidth() {
        StandInCamera camera = StandInCamera.get(tid);
        return isPlaying() && camera != null ? camera.videoWidth : 0;
    }

    public int getVideoHeight() {
        StandInCamera camera = StandInCamera.get(tid);
        return isPlaying() && camera != null ? camera.videoHeight : 0;
    }

    /** Bytes a second received: no video arrives, so 0. */
    public long getAvBytesPerSec() {
        return 0L;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    /** Live view. */
    public void play() {
        connect(false, 0L, 0L, null);
    }

    /** SD-card playback from a recording's start time, plus an offset, both in seconds. */
    public void playback(long startSec, long offsetSec) {
        connect(true, startSec, offsetSec, null);
    }

    /** Playback of the recording at an address (an HLS playlist), from its start; the camera need not be online. */
    public void playUrl(String url) {
        connect(true, 0L, 0L, url);
    }

    private void connect(boolean isPlayback, long startSec, long offsetSec, String url) {
        main.removeCallbacks(tick);
        playback = isPlayback;
        report(STATUS_CONNECTING);
        main.post(() -> {
            if (status != STATUS_CONNECTING) return;
            StandInCamera camera = StandInCamera.get(tid);
            int code = url == null ? reachable(camera) : 0;
            if (url != null) {
                long lengthMs = HlsPlaylist.lengthMs(url);
                if (lengthMs < 0) {
                    code = Utils.StandInCodes.BAD_REQUEST;
                } else {
                    playbackTime = 0;
                    playbackEnd = (lengthMs + 999) / 1000;
                }
            } else if (code == 0 && isPlayback) {
                PlaybackMessage.PlaybackNode record = recordAt(camera, startSec + offsetSec);
                if (record == null) {
                    code = Utils.StandInCodes.BAD_REQUEST;
                } else {
                    playbackTime = startSec + offsetSec;
                    playbackEnd = record.endTime;
                }
            }
            if (code != 0) {
                status = STATUS_IDLE;
                if (listener != null) listener.onError(code);
                return;
            }
            report(STATUS_PLAYING);
            if (isPlayback) main.postDelayed(tick, 1000L);
        });
    }

    private static PlaybackMessage.PlaybackNode recordAt(StandInCamera camera, long timeSec) {
        for (PlaybackMessage.PlaybackNode node : camera.records) {
            if (timeSec >= node.startTime && timeSec < node.endTime) return node;
        }
        return null;
    }

    private void tick() {
        if (!playback || status != STATUS_PLAYING) return;
        playbackTime++;
        if (listener != null) listener.onTime(playbackTime);
        if (playbackTime >= playbackEnd) {
            report(STATUS_FINISHED);
        } else {
            main.postDelayed(tick, 1000L);
        }
    }

    /** The camera's SD-card recordings that overlap a time span, in seconds. */
    public void getPlaybackList(long startSec, long endSec, IResultListener<List<PlaybackMessage.PlaybackNode>> result) {
        result.onStart();
        main.post(() -> {
            StandInCamera camera = StandInCamera.get(tid);
            int code = reachable(camera);
            if (code != 0) {
                result.onError(code, Utils.getErrorDescription(code));
                return;
            }
            List<PlaybackMessage.PlaybackNode> list = new ArrayList<>();
            for (PlaybackMessage.PlaybackNode node : camera.records) {
                if (node.endTime > startSec && node.startTime < endSec) list.add(node);
            }
            result.onSuccess(list);
        });
    }

    public long getPlaybackTime() {
        return playbackTime;
    }

    public void pause() {
        if (status != STATUS_PLAYING) return;
        main.removeCallbacks(tick);
        report(STATUS_PAUSED);
    }

    public void resume() {
        if (status != STATUS_PAUSED) return;
        report(STATUS_PLAYING);
        if (playback) main.postDelayed(tick, 1000L);
    }

    /** Moves SD-card playback to a time, in seconds, inside the recording being played. */
    public void seek(long timeSec) {
        if (playback) playbackTime = Math.min(timeSec, playbackEnd);
    }

    public void stop() {
        main.removeCallbacks(tick);
        stopRecord();
        if (talking) stopTalk(null);
        if (status != STATUS_IDLE) report(STATUS_STOPPED);
        status = STATUS_IDLE;
    }

    public void release() {
        stop();
        listener = null;
    }

    public void changeDefinition(byte definition) {
        StandInCamera camera = StandInCamera.get(tid);
        if (camera != null) camera.commandState.put("hd_sd", definition == 0 ? "sd" : "hd");
    }

    /**
     * Sends a command ({"data":{key:value}}) over the live connection. The answer echoes the
     * command's "data" with the camera's "result" and the fields it adds; get_tf_status also
     * carries the SD card's storage.
     */
    public void sendUserData(String json, IResult result) {
        main.post(() -> {
            StandInCamera camera = StandInCamera.get(tid);
            int code = status == STATUS_PLAYING || status == STATUS_PAUSED ? reachable(camera) : Utils.StandInCodes.NOT_CONNECTED;
            JSONObject answer = code == 0 ? camera.answer(json) : null;
            if (code == 0 && answer == null) code = Utils.StandInCodes.BAD_REQUEST;
            if (code != 0) {
                if (result != null) result.onResult(code, Utils.getErrorDescription(code));
                return;
            }
            try {
                JSONObject reply = new JSONObject().put("data", new JSONObject(json).getJSONObject("data"));
                Iterator<String> keys = answer.keys();
                if (keys.hasNext()) reply.put("result", answer.get(keys.next()));
                // fields the camera adds beside its result (a zoom reply's version, ...)
                JSONObject command = reply.getJSONObject("data");
                for (Iterator<String> it = answer.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (!command.has(key)) reply.put(key, answer.get(key));
                }
                if (answer.has("get_tf_status")) {
                    JSONObject storage = camera.storage();
                    for (Iterator<String> it = storage.keys(); it.hasNext(); ) {
                        String key = it.next();
                        reply.put(key, storage.get(key));
                    }
                }
                if (result != null) result.onResult(0, reply.toString());
            } catch (JSONException e) {
                if (result != null) result.onResult(Utils.StandInCodes.BAD_REQUEST, e.toString());
            }
        });
    }

    /** Writes the current frame (blank: no video is decoded) as a PNG. */
    public void snapShot(String path, IResult result) {
        main.post(() -> {
            if (status != STATUS_PLAYING && status != STATUS_PAUSED) {
                result.onResult(Utils.StandInCodes.NOT_CONNECTED, Utils.getErrorDescription(Utils.StandInCodes.NOT_CONNECTED));
                return;
            }
            StandInCamera camera = StandInCamera.get(tid);
            Bitmap frame = Bitmap.createBitmap(camera.videoWidth, camera.videoHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
            try (FileOutputStream out = new FileOutputStream(path)) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                result.onResult(0, path);
            } catch (IOException e) {
                result.onResult(-1, e.toString());
            } finally {
                frame.recycle();
            }
        });
    }

    /** Starts writing the stream to a file; the file stays empty since no video arrives. */
    public boolean startRecord(String path) {
        if (status != STATUS_PLAYING || recordPath != null) return false;
        try {
            new FileOutputStream(path).close();
        } catch (IOException e) {
            return false;
        }
        recordPath = path;
        recordStart = android.os.SystemClock.uptimeMillis();
        return true;
    }

    /** Ends the recording, writing 1 KiB a second recorded (at least 1 KiB), and answers its file's path, null when none was running. */
    public String stopRecord() {
        String path = recordPath;
        recordPath = null;
        if (path != null) {
            byte[] bytes = new byte[(int) Math.max(1, (android.os.SystemClock.uptimeMillis() - recordStart) / 1000L) * 1024];
            java.util.Arrays.fill(bytes, (byte) (channel + 1));
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(bytes);
            } catch (IOException e) {
                return null;
            }
        }
        return path;
    }

    public boolean isRecording() {
        return recordPath != null;
    }

    public void startTalk(IResult result) {
        main.post(() -> {
            StandInCamera camera = StandInCamera.get(tid);
            int code = status == STATUS_PLAYING ? reachable(camera) : Utils.StandInCodes.NOT_CONNECTED;
            if (code == 0 && !talking) {
                talking = true;
                camera.talkers++;
            }
            if (result != null) result.onResult(code, code == 0 ? "" : Utils.getErrorDescription(code));
        });
    }

    public void stopTalk(IResult result) {
        StandInCamera camera = StandInCamera.get(tid);
        if (talking && camera != null) camera.talkers--;
        talking = false;
        if (result != null) main.post(() -> result.onResult(0, ""));
    }

    /** Answers the number of users talking to the camera as the message. */
    public void getTalkerNumber(IResult result) {
        main.post(() -> {
            StandInCamera camera = StandInCamera.get(tid);
            int code = status == STATUS_PLAYING ? reachable(camera) : Utils.StandInCodes.NOT_CONNECTED;
            result.onResult(code, code == 0 ? String.valueOf(camera.talkers) : Utils.getErrorDescription(code));
        });
    }

    public boolean isTalking() {
        return talking;
    }

    private static int reachable(StandInCamera camera) {
        return camera == null ? Utils.StandInCodes.NO_DEVICE : camera.online ? 0 : Utils.StandInCodes.OFFLINE;
    }

    private void report(int newStatus) {
        status = newStatus;
        if (listener != null) listener.onStatus(newStatus);
    }
}
