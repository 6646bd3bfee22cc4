// Stand-in for ijkplayer (not served, native): loading its native libraries and setting their log level,
// which have nothing to do here, and a player that decodes and shows nothing. It takes a data source, "prepares"
// on the main looper (a local file that is missing fails; the length and picture size of a local file are read with
// MediaMetadataRetriever; an http(s) address must serve an HLS playlist, whose length is its segments' durations
// (HlsPlaylist), else it fails; otherwise they stay 0), then plays on the clock: start, pause and seek move its position, and it
// reports completion when the position reaches a known length.
package tv.danmaku.ijk.media.player;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;

import libp.camera.stub.cloud.HlsPlaylist;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_WARN = 5;

    private static int logLevel;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private Context context;
    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    // the position at startedAt (uptime); while playing it moves on with the clock
    private long position;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    public void prepareAsync() {
        handler.post(this::prepare);
    }

    private void prepare() {
        String scheme = uri.getScheme();
        boolean local = scheme == null || ContentResolver.SCHEME_FILE.equals(scheme);
        if ("http".equals(scheme) || "https".equals(scheme)) {
            duration = HlsPlaylist.lengthMs(uri.toString());
        }
        if (local && !new File(uri.getPath()).exists() || duration < 0) {
            duration = 0;
            if (onErrorListener != null) {
                onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            }
            return;
        }
        if (local || ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (local) {
                    retriever.setDataSource(uri.getPath());
                } else {
                    retriever.setDataSource(context, uri);
                }
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (RuntimeException e) {
                // not readable as media: its length stays unknown
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        prepared = true;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        // a finished stream starts again from its beginning
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        startedAt = SystemClock.uptimeMillis();
        playing = true;
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completion);
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void seekTo(long msec) {
        // ijkplayer seeks asynchronously and reports back through a seek-complete listener. Here
        // the position changes at once, clamped to 0 and, when the length is known, to that
        // length: seekTo(90000) on a 60000 ms stream gives 60000, and seekTo(-5) gives 0.
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            // The end comes from a timer rather than from running out of decoded data. For
            // example, with a length of 60000 and a position of 15000, completion is posted 45000
            // ms later. seekTo and start post it again, and pause removes it.
            handler.postDelayed(completion, duration - position);
        }
    }

    private void complete() {
        position = duration;
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // plays no sound
    }

    @Override
    public void setSurface(Surface surface) {
        // draws no picture
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        uri = null;
        prepared = false;
        playing = false;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
