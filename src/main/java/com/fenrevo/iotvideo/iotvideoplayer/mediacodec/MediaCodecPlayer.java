/*
 * Connects the player to asynchronous MediaCodec video and audio decoders that draw into a
 * TextureView or GLSurfaceView, and runs the loop that renders their output. The constructor
 * rejects other view types and turns on the player's async media codec option. init then waits for
 * the view's surface; once it exists, initDecoder creates both decoders, hands them to the player
 * and registers this object for their state changes. A video onInit starts PlayThread, which
 * renders audio and then video buffers while mIsPlaying holds, and a video onRelease clears the
 * flag to end it.
 */
package com.fenrevo.iotvideo.iotvideoplayer.mediacodec;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.fenrevo.iotvideo.iotvideoplayer.player.IIoTVideoPlayer;
import com.fenrevo.iotvideo.utils.LogUtils;

public class MediaCodecPlayer implements MediaConstant.OnMediaCodecStateChangedListener {

    private static final String TAG = "MediaCodecPlayer";
    private Context mContext;
    private View mVideoView;
    private IIoTVideoPlayer mIoTVideoPlayer;
    private PlayThread mPlayThread;
    /**
     * Created in the constructor and passed to the audio decoder; its last written timestamp
     * serves as the clock read by getNowUs.
     */
    private MediaCodecAudioRender mAudioRender;

    private ASyncMediaCodecVideoDecoder mVideoDecoder;
    private ASyncMediaCodecAudioDecoder mAudioDecoder;
    private IMediaCodecListener codecListener;

    /**
     * Set by start and cleared by stop; PlayThread checks it before every loop pass.
     */
    private boolean mIsPlaying;

    public MediaCodecPlayer(Context context, View contentView, IIoTVideoPlayer player) {
        this(context, contentView, player, false);
    }

    private MediaCodecPlayer(Context context, View contentView, IIoTVideoPlayer player, boolean openDebug) throws IllegalArgumentException {
        if (!(contentView instanceof TextureView) && !(contentView instanceof GLSurfaceView)) {
            throw new IllegalArgumentException("videoView must be TextureView or GLSurfaceView");
        }
        LogUtils.i(TAG, "MediaCodecPlayer created");
        this.mContext = context;
        this.mIoTVideoPlayer = player;
        this.mVideoView = contentView;
        this.mAudioRender = new MediaCodecAudioRender();
        // Sets the named option on the player to 1 before any decoder is attached.
        this.mIoTVideoPlayer.setOption(1,
                "mediacodec_use_async_media_codec",
                1L);
    }

    private void initDecoder(Surface surface) {
        LogUtils.i(TAG, "----------initDecoder----------");
        mVideoDecoder = new ASyncMediaCodecVideoDecoder(surface, this);
        mAudioDecoder = new ASyncMediaCodecAudioDecoder(mAudioRender);
        mIoTVideoPlayer.setVideoDecoder(mVideoDecoder);
        mIoTVideoPlayer.setAudioDecoder(mAudioDecoder);

        mVideoDecoder.setOnMediaCodecStateChangedListener(this);
        mAudioDecoder.setOnMediaCodecStateChangedListener(this);
        // The listener is read at this moment, so a setCodecListener call made after the surface
        // appears does not reach these decoders.
        mVideoDecoder.setCodecListener(codecListener);
        mAudioDecoder.setCodecListener(codecListener);
    }

    private void start() {
        LogUtils.i(TAG, "----------start----------");
        mPlayThread = new PlayThread();
        // Set before the thread starts, so its first loop check already sees true.
        mIsPlaying = true;
        mPlayThread.start();
    }

    private void stop() {
        // Only clears the flag: PlayThread ends after its current pass, and stop does not wait for
        // it.
        mIsPlaying = false;
        LogUtils.i(TAG, "----------stop----------");
    }

    public void setCodecListener(IMediaCodecListener codecListener) {
        this.codecListener = codecListener;
    }

    // playback clock: audio render position if available, otherwise system time
    long getNowUs() {
        // mAudioRender is assigned in the constructor and not reassigned here, and the render
        // itself falls back to system time until audio is written.
        if (mAudioRender == null) {
            return System.nanoTime() / 1000;
        } else {
            return mAudioRender.getAudioTimeUs();
        }
    }

    public void init() {
        if (mVideoView instanceof TextureView) {
            ((TextureView) mVideoView).setSurfaceTextureListener(new TextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    initDecoder(new Surface(surface));
                }
            });
        } else if (mVideoView instanceof GLSurfaceView) {
            // The GL renderer passes back its SurfaceTexture once created, and the decoders are
            // built on that.
            MediaCodecGLRenderer mediaCodecGLRenderer = new MediaCodecGLRenderer(mContext, new MediaCodecGLRenderer.OnSurfaceCreatedListener() {
                @Override
                public void onSurfaceCreated(SurfaceTexture surfaceTexture) {
                    initDecoder(new Surface(surfaceTexture));
                }
            });
            ((GLSurfaceView) (mVideoView)).setRenderer(mediaCodecGLRenderer);
        }
    }

    @Override
    public void onInit(MediaConstant.MediaType mediaType) {
        LogUtils.i(TAG, mediaType + " onInit");
        // Audio onInit is only logged; playback starts with the video decoder.
        if (mediaType == MediaConstant.MediaType.Video) {
            start();
        }
    }

    @Override
    public void onReady(MediaConstant.MediaType mediaType) {
        LogUtils.i(TAG, mediaType + " onReady");
    }

    @Override
    public void onRelease(MediaConstant.MediaType mediaType) {
        LogUtils.i(TAG, mediaType + " onRelease");
        if (mediaType == MediaConstant.MediaType.Video) {
            stop();
        }
    }

    /**
     * No-op base whose destroyed callback returns false, which tells TextureView not to release
     * the SurfaceTexture itself.
     */
    private static class TextureListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    }

    private class PlayThread extends Thread {

        public PlayThread() {
        }

        @Override
        public void run() {
            super.run();
            LogUtils.i(TAG, "PlayThread init");
            while (mIsPlaying) {
                // Each pass renders pending audio before video.
                mAudioDecoder.renderBuffer();
                mVideoDecoder.renderBuffer();
            }
            LogUtils.i(TAG, "PlayThread end");
        }
    }
}
