/*
 * Wraps two stacked IjkVideoView players in one layout with a shared control bar: play/pause and
 * mute buttons, a seek bar with position and duration text, a loading spinner and a cover image.
 * Callbacks from both players update the shared controls, but the seek bar, the position text and
 * the duration are read only from the first player. A main-looper handler runs a once-a-second
 * progress tick (what 1) and a five-second auto-hide of the control bar (what 2). layoutVideo
 * sizes the container from the players' video sizes and rebuilds the gesture binder; it runs after
 * each prepare and after a configuration change.
 */
package libp.camera.com.ui.ijk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Locale;

import libp.camera.com.R;
import libp.camera.com.ui.ijk.media.IjkVideoView;
import libp.camera.tool.UtilLog;
import libp.camera.tool.UtilTime;
import libp.camera.tool.UtilToast;
import libp.camera.tool.desture.GestureViewBinder;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ViewIjkVideo extends ConstraintLayout implements View.OnClickListener {
    private final Context context;
    private final IjkVideoView videoView;
    private final IjkVideoView videoView2;
    private final ConstraintLayout bottomControl;
    private final ConstraintLayout videoContainer;

    private final AppCompatImageView playButton;
    private final AppCompatImageView muteButton;
    private final AppCompatImageView playControlFull;
    private final AppCompatImageView coverImage;
    private final ProgressBar loadingBar;

    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar seekBar;
    private final ConstraintLayout contentLayout;

    /**
     * Set by the completion callbacks and cleared by the prepared callbacks; play() reads it to
     * replay both players from their URIs instead of just starting them.
     */
    private boolean completed = false;
    /**
     * Gate for play(): it only starts playback when this is true, and pauseBoth() leaves it false
     * if nothing was playing.
     */
    private boolean resumePlay = false;
    /**
     * Passed to every UtilTime.formatMediaTime call; setRound changes it only for text formatted
     * afterwards.
     */
    private boolean round = true;
    private GestureViewBinder gestureBinder;

    /**
     * Runs on the main looper so its messages can touch views directly;
     * removeCallbacksAndMessages(null) in reset and releaseHandler stops both the tick and the
     * auto-hide.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Progress tick: copies the first player's position into the text and seek bar,
                // then queues itself again one second later, so it keeps running until message 1
                // is removed.
                case 1: {
                    int position = videoView.getCurrentPosition();
                    positionText.setText(UtilTime.formatMediaTime(position, round));
                    seekBar.setProgress(position);
                    handler.sendEmptyMessageDelayed(1, 1000);
                    break;
                }
                // Auto-hide of the control bar, queued five seconds ahead by the prepared
                // callbacks and by a tap that shows the bar.
                case 2: {
                    bottomControl.setVisibility(GONE);
                    break;
                }
            }
        }
    };

    public ViewIjkVideo(Context context) {
        this(context, null);
    }

    public ViewIjkVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewIjkVideo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View parent = View.inflate(context, R.layout.nplayer_ijk, this);
        contentLayout = parent.findViewById(R.id.ijk_content);
        videoView = parent.findViewById(R.id.ijk_video);
        videoView2 = parent.findViewById(R.id.ijk_video2);
        videoContainer = parent.findViewById(R.id.clIjk);
        bottomControl = parent.findViewById(R.id.play_control_bottom);
        playButton = parent.findViewById(R.id.play_control_start);
        muteButton = parent.findViewById(R.id.play_control_mute);
        playControlFull = parent.findViewById(R.id.play_control_full);
        coverImage = parent.findViewById(R.id.ijk_image);
        positionText = parent.findViewById(R.id.play_control_position);
        durationText = parent.findViewById(R.id.play_control_duration);
        seekBar = parent.findViewById(R.id.play_control_seek);
        loadingBar = parent.findViewById(R.id.ijk_loading);

        // Only the first player's listeners are set here; the second player's are set in
        // initListeners().
        videoView.setOnPreparedListener(this::onVideo1Prepared);

        videoView.setOnCompletionListener(this::onVideo1Completed);

        videoView.setOnErrorListener((mp, what, extra) -> {
            UtilLog.logError(ViewIjkVideo.class.getSimpleName(), String.format(Locale.ENGLISH, " ijk error : %d , i1 : %d", what, extra));
            UtilToast.show(Utils.getApp().getString(R.string.cloud_loading_err));
            return false;
        });

        // This listener is replaced when initListeners() later sets another seek bar listener with
        // the same behaviour.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                positionText.setText(UtilTime.formatMediaTime(seekBar.getProgress(), round));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only the first player, then restarts the tick that was removed when the
                // drag began.
                videoView.seekTo(seekBar.getProgress());
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });

        playButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        bottomControl.setOnClickListener(this);
        videoContainer.setOnClickListener(this);

        initListeners();
        // Built after the views are found, because it needs both contentLayout and videoContainer.
        gestureBinder = GestureViewBinder.create(getContext(), contentLayout, videoContainer);
        gestureBinder.setEnabled(true);
    }

    /**
     * 暫停播放
     */
    public void pauseBoth() {
        // 3: target state is playing
        boolean isPlaying = videoView.getTargetState() == 3;
        // Both players pause only when the first one targets playing; the second player's state is
        // not checked.
        if (isPlaying) {
            videoView.pause();
            videoView2.pause();
            playButton.setImageResource(R.drawable.vector_ijk_play);
        }
        // Example: if nothing was playing, resumePlay becomes false, so the next play() does
        // nothing but set it back to true.
        resumePlay = isPlaying;
    }

    /**
     * Drops every pending tick and auto-hide message.
     */
    public void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 停止播放
     */
    public void reset() {
        // Returns the controls to their pre-prepare look: zero times, empty seek range, bar
        // hidden, spinner showing, mute icon on.
        handler.removeCallbacksAndMessages(null);
        playButton.setImageResource(R.drawable.vector_ijk_play);
        positionText.setText(UtilTime.formatMediaTime(0, round));
        durationText.setText(UtilTime.formatMediaTime(0, round));
        seekBar.setMax(0);
        seekBar.setProgress(0);
        bottomControl.setVisibility(GONE);
        loadingBar.setVisibility(VISIBLE);
        muteButton.setImageResource(R.mipmap.mip_stream_full_mute_on);
    }

    /**
     * 繼續播放
     */
    public void play() {
        // Example: right after pauseBoth() while playing, resumePlay is true and both players
        // restart; after pauseBoth() while stopped it is false and this call only re-arms it.
        if (resumePlay) {
            new ArrayList<>();
            // After completion both players are replayed from their stored URIs, but only when
            // each has a URI and a media player.
            if (completed) {
                if (videoView.getUri() != null && videoView.getMediaPlayer() != null) {
                    videoView.replay(videoView.getUri());
                }
                if (videoView2.getUri() != null && videoView2.getMediaPlayer() != null) {
                    videoView2.replay(videoView2.getUri());
                }
            }
            videoView.start();
            videoView2.start();
            playButton.setImageResource(R.drawable.vector_ijk_pause);
            int position = videoView.getCurrentPosition();
            positionText.setText(UtilTime.formatMediaTime(position, round));
            seekBar.setProgress(position);
            // The removal comes first so the tick is never queued twice.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        resumePlay = true;
    }

    public IjkVideoView getIjkVideoView() {
        return videoView;
    }

    public IjkVideoView getIjkVideoView2() {
        return videoView2;
    }

    public AppCompatImageView getPlayControlFull() {
        return playControlFull;
    }

    @Override
    public void onClick(View v) {
        // The button's action depends only on whether the first player is playing.
        if (v == playButton) {
            if (!videoView.isPlaying()) {
                play();
            } else {
                pauseBoth();
            }
        } else if (v == muteButton) {
            // The icon is chosen from the first player's state before it toggles, so it shows the
            // state that results.
            boolean muteOn = !videoView.isMute();
            muteButton.setImageResource(muteOn ? R.mipmap.mip_stream_full_mute_off : R.mipmap.mip_stream_full_mute_on);
            videoView.setMute(context, !videoView.isMute());
            videoView2.setMute(context, !videoView2.isMute());
        } else if (v == videoContainer) {
            // A tap on the video toggles the bar; showing it also restarts the five-second
            // auto-hide.
            if (bottomControl.getVisibility() != VISIBLE) {
                bottomControl.setVisibility(VISIBLE);
                // 重設底部顯示控制列的排程
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5000);
            } else {
                bottomControl.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Defers the relayout by two posts on the main looper, so contentLayout's width is read on
        // a later turn of the queue than the configuration callback.
        handler.post(this::onConfigChangedRelayout);
    }

    public void layoutVideo(int orientation, int parentWidth) {
        // 防呆
        if (videoView.getMediaPlayer() == null || videoView2.getMediaPlayer() == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        int screenHeight = ScreenUtils.getScreenHeight();
        int videoHeight = videoView.getMediaPlayer().getVideoHeight();
        int videoWidth = videoView.getMediaPlayer().getVideoWidth();
        int videoHeight2 = videoView2.getMediaPlayer().getVideoHeight();
        videoView2.getMediaPlayer().getVideoWidth();

        // Stacked height more than the width counts as tall; example: 1920 by 1080 plus a second
        // height of 1080 gives 2160 > 1920.
        boolean isSquare = videoHeight + videoHeight2 > videoWidth;
        // Exact match only; example: heights 300 + 300 times 32 / 10 gives 1920, matching a width
        // of 1920, while 301 + 300 gives 1923 and does not match.
        boolean isWide = (videoHeight + videoHeight2) * 32 / 10 == videoWidth;

        // 直式
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = parentWidth;
            if (videoView.getMediaPlayer() != null) {
                // 直的
                if (isSquare) {
                    // Integer maths; example: a parent width of 1080 gives 1215, the wide case
                    // 337, and the normal case 607.
                    layoutParams.height = parentWidth * 18 / 16;
                } else { // 横的
                    // 超寬的
                    if (isWide) {
                        layoutParams.height = parentWidth * 10 / 32;
                    } else { // 一般寬的
                        layoutParams.height = parentWidth * 9 / 16;
                    }
                }
            }
        } else { // 橫式
            if (videoView.getMediaPlayer() != null) {
                // 雙畫面
                if (videoView2.getVisibility() == VISIBLE
                        && ((ConstraintLayout.LayoutParams) videoView2.getLayoutParams()).matchConstraintPercentHeight > 0F) {
                    layoutParams.width = parentWidth;
                    layoutParams.height = screenHeight * 2;
                } else {
                    // 直的
                    if (isSquare) {
                        // Width is sixteen eighteenths of the screen height; example: a screen
                        // height of 1080 gives 960 by 1080.
                        layoutParams.width = (screenHeight * 16) / 18;
                        layoutParams.height = screenHeight;
                    } else { // 横的
                        // 超寬的
                        if (isWide) {
                            layoutParams.width = parentWidth;
                            layoutParams.height = parentWidth * 10 / 32;
                        } else { // 一般寬的
                            // Example: a screen height of 1080 gives 1920; with a parent width of
                            // 2340 the result is 1920 by 1080, with 1800 it is 1800 by 1012.
                            int wide = screenHeight * 16 / 9;
                            // 寬度大於父容器寬的
                            if (wide > parentWidth) {
                                layoutParams.width = parentWidth;
                                layoutParams.height = parentWidth * 9 / 16;
                            } else { // 寬高比健康的
                                layoutParams.width = wide;
                                layoutParams.height = screenHeight;
                            }
                        }
                    }
                }
            }
        }
        videoContainer.setLayoutParams(layoutParams);
        // Clears any scale and offset left from earlier gestures before a new gesture binder is
        // made for the resized container.
        videoContainer.setScaleX(1f);
        videoContainer.setScaleY(1f);
        videoContainer.setTranslationX(0f);
        videoContainer.setTranslationY(0f);
        gestureBinder = GestureViewBinder.create(getContext(), contentLayout, videoContainer);
        gestureBinder.setEnabled(true);
    }

    public void setRound(boolean round) {
        this.round = round;
    }

    /**
     * Showing gives each player half the height; hiding gives the first player all of it and the
     * second none, leaving the second view's visibility as it was.
     */
    public void setVideoViewLayout(boolean show) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        ConstraintLayout.LayoutParams params2 = (ConstraintLayout.LayoutParams) videoView2.getLayoutParams();
        if (show) {
            params.matchConstraintPercentHeight = 0.5F;
            params2.matchConstraintPercentHeight = 0.5F;
            videoView2.setVisibility(VISIBLE);
        } else {
            params.matchConstraintPercentHeight = 1F;
            params2.matchConstraintPercentHeight = 0F;
        }
        videoView.setLayoutParams(params);
        videoView2.setLayoutParams(params2);
    }

    private void relayoutVideo() {
        layoutVideo(getResources().getConfiguration().orientation, contentLayout.getWidth());
    }

    /**
     * First of the two posts; relayoutVideo then runs on the following message.
     */
    private void onConfigChangedRelayout() {
        handler.post(this::relayoutVideo);
    }

    private void relayoutAfterVideo1Prepared() {
        layoutVideo(getResources().getConfiguration().orientation, contentLayout.getWidth());
    }

    private void hideCover() {
        coverImage.setVisibility(GONE);
    }

    /**
     * Resets the shared controls for a newly prepared first player and starts both the progress
     * tick and the auto-hide.
     */
    private void onVideo1Prepared(IMediaPlayer player) {
        // Posted so the layout runs after this callback returns rather than inside it.
        handler.post(this::relayoutAfterVideo1Prepared);
        completed = false;
        bottomControl.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        playButton.setImageResource(R.drawable.vector_ijk_pause);
        int allTime = videoView.getDuration();
        positionText.setText(UtilTime.formatMediaTime(0, round));
        durationText.setText(UtilTime.formatMediaTime(allTime, round));
        seekBar.setMax(allTime);
        seekBar.setProgress(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
        handler.sendEmptyMessageDelayed(2, 5000);
        handler.post(this::hideCover);
    }

    private void onVideo1Completed(IMediaPlayer player) {
        // resumePlay is forced true so the next play() goes through and, since completed is set,
        // replays from the start.
        completed = true;
        resumePlay = true;
        // Stops the tick and pins the text and seek bar at the full duration.
        handler.removeMessages(1);
        bottomControl.setVisibility(VISIBLE);
        int allTime = videoView.getDuration();
        positionText.setText(UtilTime.formatMediaTime(allTime, round));
        seekBar.setProgress(allTime);
        playButton.setImageResource(R.drawable.vector_ijk_play);
    }

    private void relayoutAfterVideo2Prepared() {
        layoutVideo(getResources().getConfiguration().orientation, contentLayout.getWidth());
    }

    private void hideCoverOnPrepared() {
        coverImage.setVisibility(GONE);
    }

    /**
     * Same steps as the first player's prepared callback; the duration and seek range still come
     * from the first player.
     */
    private void onVideo2Prepared(IMediaPlayer player) {
        handler.post(this::relayoutAfterVideo2Prepared);
        completed = false;
        bottomControl.setVisibility(VISIBLE);
        loadingBar.setVisibility(GONE);
        playButton.setImageResource(R.drawable.vector_ijk_pause);
        int allTime = videoView.getDuration();
        positionText.setText(UtilTime.formatMediaTime(0, round));
        durationText.setText(UtilTime.formatMediaTime(allTime, round));
        seekBar.setMax(allTime);
        seekBar.setProgress(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
        handler.sendEmptyMessageDelayed(2, 5000);
        handler.post(this::hideCoverOnPrepared);
    }

    private void onVideo2Completed(IMediaPlayer player) {
        // While the first player is still playing, the second player's completion leaves the
        // controls untouched.
        if (videoView.isPlaying()) {
            return;
        }
        completed = true;
        resumePlay = true;
        handler.removeMessages(1);
        bottomControl.setVisibility(VISIBLE);
        int allTime = videoView.getDuration();
        positionText.setText(UtilTime.formatMediaTime(allTime, round));
        seekBar.setProgress(allTime);
        playButton.setImageResource(R.drawable.vector_ijk_play);
    }

    private void initListeners() {
        videoView2.setOnPreparedListener(this::onVideo2Prepared);
        videoView2.setOnCompletionListener(this::onVideo2Completed);
        videoView2.setOnErrorListener((mp, what, extra) -> {
            UtilLog.logError(ViewIjkVideo.class.getSimpleName(), String.format(Locale.ENGLISH, " ijk error : %d , i1 : %d", what, extra));
            UtilToast.show(Utils.getApp().getString(R.string.cloud_loading_err));
            return false;
        });
        // Replaces the constructor's seek bar listener; seeking still moves only the first player.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                positionText.setText(UtilTime.formatMediaTime(seekBar.getProgress(), round));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                handler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.seekTo(seekBar.getProgress());
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }
}
