/*
 * Wraps one IjkMediaPlayer at a time in a FrameLayout whose only child is a TextureView. Opening a
 * uri releases any old player and builds a new one wired to three internal listeners, then
 * prepares it asynchronously. When preparing finishes, the prepared listener applies a pending
 * seek and starts playback if that was asked for. The Surface made from the texture is handed to
 * the player by whichever of the two appears second, and it is released when the texture goes
 * away. onMeasure sizes the view from the video's dimensions, or from the ratio passed in until
 * those are known.
 */
package libp.camera.com.ui.ijk.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.IOException;

import libp.camera.tool.UtilLog;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one uri with an IMediaPlayer on a TextureView. The state the player is in (currentState) is kept apart from
 * the state asked for (targetState): start() before the player is prepared starts it once it is, and a seek before
 * then is made once it is.
 */
public class IjkVideoView extends FrameLayout {

    /**
     * currentState and targetState take these values. Only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED let calls reach the player; see isInPlaybackState.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri uri;
    // width to height of the picture, used until the player knows the video's own size
    private float ratio = 1f;
    /**
     * Kept apart from the player, so each new player gets the same volume through applyVolume in
     * prepare.
     */
    private boolean mute;
    private IMediaPlayer mediaPlayer;
    private TextureView renderView;
    private Surface surface;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Position in ms that is held until the player is prepared; 0 means no seek is pending.
     */
    private int seekWhenPrepared;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    /**
     * Runs when prepareAsync finishes. The state is set first so that seekTo and start below find
     * a playable player, and the caller's listener is told before either runs.
     */
    private final IMediaPlayer.OnPreparedListener preparedListener = mp -> {
        currentState = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (seekWhenPrepared != 0) {
            // On a prepared player, seekTo also resets seekWhenPrepared to 0.
            seekTo(seekWhenPrepared);
        }
        if (targetState == STATE_PLAYING) {
            start();
        }
        // The video's size is now known, so onMeasure can use it in place of the fallback ratio.
        requestLayout();
    };

    private final IMediaPlayer.OnCompletionListener completionListener = mp -> {
        // Both states move to completed, so start must be called again to play. isInPlaybackState
        // still holds here, so seekTo and start act at once.
        currentState = STATE_PLAYBACK_COMPLETED;
        targetState = STATE_PLAYBACK_COMPLETED;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = (mp, what, extra) -> {
        UtilLog.logError(IjkVideoView.class.getSimpleName(), "error " + what + ", " + extra + " : " + uri);
        // Both states become ERROR, which keeps start, pause and seekTo away from the player until
        // a new uri is opened. prepare also calls this listener directly when the data source
        // can't be set.
        currentState = STATE_ERROR;
        targetState = STATE_ERROR;
        if (onErrorListener != null) {
            onErrorListener.onError(mp, what, extra);
        }
        return true;
    };

    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            // If the player already exists, it gets the surface now; otherwise prepare hands it
            // over later.
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback returns.
            releaseSurface();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The render view exists from construction, so the surface can be ready before any uri is
        // opened.
        addRenderView();
    }

    private void addRenderView() {
        renderView = new TextureView(getContext());
        renderView.setSurfaceTextureListener(surfaceListener);
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Opens uri on a new player.
     *
     * @param ratio width to height of the picture until the video's own size is known
     * @param start whether it plays as soon as it is prepared
     */
    public void setVideoUri(Uri uri, float ratio, boolean start) {
        this.uri = uri;
        this.ratio = ratio;
        seekWhenPrepared = 0;
        // With start false the target is IDLE rather than PAUSED, so the prepared listener leaves
        // the player waiting for start().
        targetState = start ? STATE_PLAYING : STATE_IDLE;
        openVideo();
        // The new ratio may change the measured size before the player reports its own.
        requestLayout();
    }

    /**
     * Switches the player that is there to uri; with none yet, opens a new one.
     */
    public void changeVideoUri(Uri uri) {
        this.uri = uri;
        seekWhenPrepared = 0;
        if (mediaPlayer == null) {
            openVideo();
            return;
        }
        // reset returns the same player to idle so setDataSource can be called again. targetState
        // is left as it was.
        mediaPlayer.reset();
        prepare(mediaPlayer);
    }

    /**
     * Opens uri again on a new player, from its beginning.
     */
    public void replay(Uri uri) {
        // Unlike setVideoUri, this keeps the ratio and targetState.
        this.uri = uri;
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        // Without a uri nothing is opened, and any current player is kept.
        if (uri == null) {
            return;
        }
        // Frees any previous player but keeps targetState, which setVideoUri may have just set.
        release(false);
        // Brings back a render view that releaseRender took away.
        if (renderView == null) {
            addRenderView();
        }
        mediaPlayer = new IjkMediaPlayer();
        // The listeners are set before prepare, so the end of prepareAsync reaches
        // preparedListener.
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        prepare(mediaPlayer);
    }

    private void prepare(IMediaPlayer player) {
        try {
            player.setDataSource(getContext(), uri);
            // surface is still null if the texture isn't ready yet; onSurfaceTextureAvailable
            // hands it over later.
            player.setSurface(surface);
            applyVolume();
            player.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException e) {
            // A bad uri or a failed setDataSource goes down the same path as a player error, so
            // the caller's error listener hears of it.
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean isInPlaybackState() {
        // A player exists and has finished preparing without error; PAUSED and PLAYBACK_COMPLETED
        // count as playable too.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // Recorded even when the player isn't ready, so preparedListener starts it later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        // Also recorded early, so a player that finishes preparing waits instead of starting.
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Held until preparedListener applies it: seekTo(5000) while PREPARING makes the
            // player seek to 5 s once it is prepared.
            seekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Returns 0 until prepared; the player's long ms are narrowed to int, which holds up to
        // about 24 days.
        return isInPlaybackState() ? (int) mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getTargetState() {
        return targetState;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * Mutes or unmutes this player; with the sound on it holds the audio focus, muted it gives it back.
     */
    public void setMute(Context context, boolean mute) {
        this.mute = mute;
        applyVolume();
        // Audio focus is requested and abandoned with no listener, so a focus change elsewhere is
        // not reported here.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            audioManager.abandonAudioFocus(null);
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // The volume is either full or silent, and prepare applies it again to each new
            // player.
            float volume = mute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            // Unlike release(false), both states go back to IDLE, so a later prepare does not
            // start on its own.
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    /**
     * Frees the player but keeps the state asked for.
     */
    public void suspendPlayback() {
        // targetState survives, so replay can restart in the state that was asked for.
        release(false);
    }

    /**
     * openVideo calls this with false, so the target chosen just before survives; with true the
     * view forgets that play was asked for.
     */
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Takes the picture off the player, which goes on playing.
     */
    public void releaseWithoutStop() {
        if (mediaPlayer != null) {
            // The surface is kept, so a later prepare can hand it to a player again.
            mediaPlayer.setSurface(null);
        }
    }

    /**
     * Removes the render view; the next uri opened gets a new one.
     */
    public void releaseRender() {
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
            // Safe to run after the texture's destroy callback has already released the surface:
            // surface is then null, and only setSurface(null) runs.
            releaseSurface();
        }
    }

    private void releaseSurface() {
        if (mediaPlayer != null) {
            // The player lets go of the surface before the surface is released.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a side the layout leaves open follows the picture's width to height
        int videoWidth = mediaPlayer != null ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = mediaPlayer != null ? mediaPlayer.getVideoHeight() : 0;
        // The player's size is used once both sides are known; before that the ratio from
        // setVideoUri is used. A ratio of 0 or less leaves measuring to FrameLayout unchanged.
        float aspect = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : ratio;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (aspect > 0 && widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // Width is fixed, so height follows: 1200 wide at 4:3 gives 1200 / 1.333 = 900, capped
            // by an AT_MOST limit.
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / aspect);
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else if (aspect > 0 && heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            // Height is fixed, so width follows: 900 high at 4:3 gives 900 × 1.333 = 1200, again
            // capped under AT_MOST.
            int width = Math.round(MeasureSpec.getSize(heightMeasureSpec) * aspect);
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        // When both sides are fixed, or both are open, the specs pass through unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
