/*
 * Wraps an IjkVideoView with a bottom control bar, seek bar, loading spinner and cover image, and
 * keeps those controls in step with playback. Player callbacks for prepared, completion and error
 * set up the controls. A main-thread handler drives a once-per-second position refresh (message 1)
 * and hides the control bar after five seconds (message 2). The completed and wasPlaying flags are
 * shared by pause, play and the callbacks: play only starts the player once wasPlaying is already
 * set, and it reopens the same URI after completion. adjustLayout sizes the video for the
 * orientation on prepare and on each configuration change, and reset restores the pre-load
 * controls without touching the player.
 */
package libp.camera.ijk.view;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;

import util.LogHelper;
import util.TimeFormatter;
import util.ToastHelper;

import helper.VideoContainerHelper;

import java.util.Locale;

import libp.camera.ijk.R;
import libp.camera.ijk.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class ViewIjkVideo extends  ConstraintLayout  implements
											View.OnClickListener
{

	private final Context						context	;
	/**
	 * Set by onCompletion and cleared by onPrepared; play reads it to decide whether the stream
	 * must be reopened before starting.
	 */
	private boolean							completed=false;
	/**
	 * Gate for play: while false, the next play call only sets this flag and does not start the
	 * player. pause stores whether it actually paused, and onCompletion sets it to true.
	 */
	private boolean							wasPlaying=false;
	/**
	 * Replaced with a fresh attachment each time adjustLayout runs.
	 */
	private			VideoContainerHelper		displayHelper;
	private					IjkVideoView		videoView;
	private 	ConstraintLayout 					bottomControl;
	private 	AppCompatImageView 					startButton;
	private 	AppCompatImageView 					muteButton;
	private 	AppCompatImageView 					fullButton;
	private AppCompatImageView coverImage;
	private TextView 						       	positionText;
	private TextView 						       	durationText;
	private SeekBar								 	seekBar;
	private ProgressBar							loadingBar;
	/**
	 * Passed to every TimeFormatter.format call; changing it through setRound only affects text
	 * written afterwards.
	 */
	private boolean                         round	= true;
	/**
	 * Bound to the main looper so messages may touch views. Message 1 is the repeating progress
	 * tick and message 2 hides the bottom control bar.
	 */
	private final Handler                       handler =
			new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(@NonNull Message msg){
					super.handleMessage(msg);
					switch (msg.what){
						case 1:{
							// Each tick copies the player position into the text and seek bar,
							// then re-posts itself a second later, so the loop runs until message
							// 1 is removed (seek drag, completion, reset).
							int position = videoView.getCurrentPosition();
							positionText.setText(TimeFormatter.format(position,round));
							seekBar.setProgress(position);
							handler.sendEmptyMessageDelayed(1, 1000);
						}break;
						case 2:{
							bottomControl.setVisibility(GONE);
						}break;
						default:break;
					}
				}
			};

	public ViewIjkVideo(Context context){
		this(context, null);
	}

	public ViewIjkVideo(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public ViewIjkVideo(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Inflating with this as the root attaches ijk_layout to this view, so the lookups below
		// find its children.
		final View view = inflate(context, R.layout.ijk_layout, this);

		videoView = view.findViewById(R.id.ijk_video);
		bottomControl = view.findViewById(R.id.play_control_bottom);
		startButton = view.findViewById(R.id.play_control_start);
		muteButton = view.findViewById(R.id.play_control_mute);
		fullButton = view.findViewById(R.id.play_control_full);

		coverImage = view.findViewById(R.id.ijk_image);
		positionText = view.findViewById(R.id.play_control_position);
		durationText = view.findViewById(R.id.play_control_duration);
		seekBar = view.findViewById(R.id.play_control_seek);
		loadingBar = view.findViewById(R.id.ijk_loading);

		videoView.setOnPreparedListener(	this::onPrepared	);
		videoView.setOnCompletionListener(	this::onCompletion	);
		videoView.setOnErrorListener(ViewIjkVideo::onError);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b)
			{
				// Fires for programmatic setProgress from the tick as well as for user drags, so
				// the position text follows both.
				positionText.setText(TimeFormatter.format(seekBar.getProgress(),round));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Stops the tick while dragging so its periodic setProgress does not fight the
				// thumb.
				handler.removeMessages(1);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Seeks only on release, then restarts the tick one second later.
				videoView.seekTo(seekBar.getProgress());
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		});

		startButton.setOnClickListener(		this	);
		muteButton.setOnClickListener(		this	);

		// fullButton gets no listener here; callers reach it through getPlayControlFull. Clicks on
		// bottomControl match none of onClick's branches.
		bottomControl.setOnClickListener(		this	);
		videoView.setOnClickListener(			this	);

		displayHelper = VideoContainerHelper.attach(getContext(),findViewById(R.id.ijk_content),videoView);
		displayHelper.setEnabled(true);
	}

	private void onPrepared(IMediaPlayer iMediaPlayer){
		// The player's video dimensions are available at this point, so the layout is sized now.
		adjustLayout(getResources().getConfiguration().orientation);
		completed = false;
		bottomControl.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		startButton.setImageResource(R.drawable.vector_ijk_pause);
		int duration = videoView.getDuration();
		positionText.setText(TimeFormatter.format(0L, round));
		durationText.setText(TimeFormatter.format(duration, round));

		seekBar.setMax(duration);
		seekBar.setProgress(0);
		// Removing before re-sending keeps a single tick loop if preparation happens again.
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1000);
		handler.sendEmptyMessageDelayed(2, 5000);
		// Posted, so the cover hides on a later main-loop pass after the other updates.
		handler.post(this::hideCover);
	}

	private void onCompletion(IMediaPlayer iMediaPlayer){
		completed = true;
		// Together with completed, this makes the next play call reopen the URI and start.
		wasPlaying = true;
		handler.removeMessages(1);
		bottomControl.setVisibility(VISIBLE);
		int duration = videoView.getDuration();
		positionText.setText(TimeFormatter.format(duration, round));
		seekBar.setProgress(duration);
		startButton.setImageResource(R.drawable.vector_ijk_play);
	}

	/**
	 * Logs both error codes and shows the loading-error toast.
	 */
	private static boolean onError(IMediaPlayer iMediaPlayer, int i, int i1){
		LogHelper.log(ViewIjkVideo.class.getName(),
				String.format(Locale.ENGLISH, " ijk error : %d , i1 : %d", i, i1));
		ToastHelper.show(Utils.getApp().getString(R.string.cloud_loading_err));
		return false;
	}

	/**
	 * Portrait uses the screen width, with height at 18/16 of it for tall videos and 9/16
	 * otherwise; width 1080 gives 1215 or 607. Landscape gives tall videos the full height and
	 * width sh*16/18. Other videos get 16:9 at full height unless that is wider than the screen;
	 * sw 2340, sh 1080 gives 1920x1080, while sw 1920, sh 1200 gives w 2133, which is too wide, so
	 * 1920x1080. Without a media player only the portrait width changes.
	 */
	public void adjustLayout(int orientation)
	{

		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		int sw = ScreenUtils.getScreenWidth();
		int sh = ScreenUtils.getScreenHeight();
		boolean high = videoView.getMediaPlayer() != null
				&& videoView.getMediaPlayer().getVideoHeight() > videoView.getMediaPlayer().getVideoWidth();
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			params.width = sw;
			if(videoView.getMediaPlayer() != null)
			{
				//视频高大于宽时按照18/16 计算
				if (high)
				{
					params.height = sw * 18 / 16;
				}
				else
				{
					params.height = sw * 9 / 16;
				}
			}
		}
		//全屏
		else
		{

			if(videoView.getMediaPlayer() != null)
			{
				if(high)
				{
					params.width = sh * 16 / 18;
					params.height = sh;
				}
				else
				{
					int w = sh * 16 / 9;
					if(w>sw)
					{
						params.width = sw;
						params.height = sw * 9 / 16;
					}
					else
					{
						params.width = sh * 16 / 9;
						params.height = sh;
					}
				}
			}
		}
		videoView.setLayoutParams(params);
		// Scale and translation are reset to identity before the helper is re-attached to the
		// container.
		videoView.setScaleX(1.0f);
		videoView.setScaleY(1.0f);
		videoView.setTranslationX(0.0f);
		videoView.setTranslationY(0.0f);
		displayHelper = VideoContainerHelper.attach(getContext(),findViewById(R.id.ijk_content),videoView);
		displayHelper.setEnabled(true);
	}

	@Override
	public void onClick(View view)
	{
		if(view == startButton){
			if(!videoView.isPlaying()){
				play();
			}else {
				pause();
			}
		}else if(view == muteButton) {
			// The icon is chosen from the mute state read before setMute flips it.
			muteButton.setImageResource(!videoView.isMute() ? R.mipmap.mip_stream_full_mute_off : R.mipmap.mip_stream_full_mute_on);
			videoView.setMute(context, !videoView.isMute());
		}else if(view == videoView) {
			// Tapping the video shows the bar and restarts the five-second hide timer; tapping
			// while it is shown hides it at once.
			if(bottomControl.getVisibility() != VISIBLE){
				bottomControl.setVisibility(VISIBLE);
				handler.removeMessages(2);
				handler.sendEmptyMessageDelayed(2,5000);
			}else {
				bottomControl.setVisibility(GONE);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		// The layout is adjusted before the superclass handles the change.
		adjustLayout(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	public void pause(){
		// Pauses only when the target state equals 3. If it does not, wasPlaying becomes false and
		// the next play call will not start playback.
		boolean playing = videoView.getTargetState() == 3;
		if(playing){
			videoView.pause();
			startButton.setImageResource(R.drawable.vector_ijk_play);
		}
		wasPlaying = playing;
	}

	public void reset(){
		// A null token clears every pending message and runnable: the tick, the auto-hide and any
		// queued hideCover.
		handler.removeCallbacksAndMessages(null);
		startButton.setImageResource(R.drawable.vector_ijk_play);
		positionText.setText(TimeFormatter.format(0L,round));
		durationText.setText(TimeFormatter.format( 0L,round));
		seekBar.setMax(0);
		seekBar.setProgress(0);
		bottomControl.setVisibility(GONE);
		loadingBar.setVisibility(VISIBLE);
		muteButton.setImageResource(R.mipmap.mip_stream_full_mute_on);
	}

	public void play(){
		if (wasPlaying){
			// After completion, the stored URI is reopened before start, but only when both the
			// URI and the player exist.
			if(completed && videoView.getUri() != null && videoView.getMediaPlayer() != null){
				videoView.reopen(videoView.getUri());

			}
			videoView.start();
			startButton.setImageResource(R.drawable.vector_ijk_pause);
			// The position is read right after start so the controls refresh immediately instead
			// of waiting for the first tick.
			int currentPosition = videoView.getCurrentPosition();
			positionText.setText(TimeFormatter.format(currentPosition,round));
			seekBar.setProgress(currentPosition);
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 1000);
		}
		wasPlaying = true;
	}

	private void hideCover(){
		coverImage.setVisibility(GONE);
	}

	/**
	 * Exposes the handler so callers can post or remove messages 1 and 2.
	 */
	public Handler getHander()
	{
		return handler;
	}

	public IjkVideoView getIjkVideoView() { return videoView;}

	public AppCompatImageView getPlayControlFull()
	{
		return fullButton;
	}
	public void setRound(boolean r){
		round = r;
	}
}
