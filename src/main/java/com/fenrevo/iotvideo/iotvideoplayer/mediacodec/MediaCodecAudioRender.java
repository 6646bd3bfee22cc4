/*
 * Plays decoded PCM through a streaming AudioTrack and keeps the presentation time of the last
 * buffer written as an audio clock. init maps the header's sample rate, channel mode and bit width
 * to AudioTrack settings, then opens the track and starts it before any data arrives. write then
 * feeds each decoder output buffer in blocking mode, and release flushes, stops and frees the
 * track.
 */
package com.fenrevo.iotvideo.iotvideoplayer.mediacodec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;

import androidx.annotation.NonNull;

import com.fenrevo.iotvideo.iotvideoplayer.codec.AVHeader;
import com.fenrevo.iotvideo.utils.LogUtils;

class MediaCodecAudioRender {

    private static final String TAG = "MediaCodecAudioRender";
    private AudioTrack mAudioTrack;
    private long mCurrentSampleTimeUs;

    private void openAudioTrack(AVHeader header) {
        int sampleRate = getSampleRate(header);
        int channelConfig = getChannelLayout(header);
        int audioFormat = getSampleFormat(header);
        try {
            // The track gets twice the platform minimum buffer size for these settings. Any
            // failure is only logged, so mAudioTrack is not set if construction throws.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig, audioFormat, bufferSize * 2, AudioTrack.MODE_STREAM);
            LogUtils.i(TAG, "openAudioTrack Audio Track min buffer size:" + bufferSize);
            mAudioTrack.play();
        } catch (Exception e) {
            LogUtils.e(TAG, "error: " + e.getMessage());
        }
    }

    private void stopAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private int getSampleRate(AVHeader header) {
        // Only the listed rates pass through; an absent or unlisted rate, such as 50000, falls
        // back to 8000.
        switch (header.getInteger("audio-sample-rate", 8000)) {
            case 8000:
                return 8000;
            case 11025:
                return 11025;
            case 12000:
                return 12000;
            case 16000:
                return 16000;
            case 22050:
                return 22050;
            case 24000:
                return 24000;
            case 32000:
                return 32000;
            case 44100:
                return 44100;
            case 48000:
                return 48000;
            case 64000:
                return 64000;
            case 96000:
                return 96000;
            default:
                return 8000;
        }
    }

    private int getChannelLayout(AVHeader header) {
        // Mode 0 gives mono, 1 gives stereo, and any other value gives front center only.
        switch (header.getInteger("audio-mode", 0)) {
            case 0:
                return AudioFormat.CHANNEL_OUT_MONO;
            case 1:
                return AudioFormat.CHANNEL_OUT_STEREO;
            default:
                return AudioFormat.CHANNEL_OUT_FRONT_CENTER;
        }
    }

    private int getSampleFormat(AVHeader header) {
        // Bit width 0 selects 8-bit PCM; the default of 1 and every other value select 16-bit.
        switch (header.getInteger("audio-bit-width", 1)) {
            case 0:
                return AudioFormat.ENCODING_PCM_8BIT;
            default:
                return AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    public long getAudioTimeUs() {
        // Zero means nothing has been written since init, so a monotonic system clock in
        // microseconds stands in until the first write.
        return mCurrentSampleTimeUs == 0 ? System.nanoTime() / 1000 : mCurrentSampleTimeUs;
    }

    public AudioTrack getAudioTrack() {
        return mAudioTrack;
    }

    public void init(AVHeader avHeader) {
        LogUtils.i(TAG, "init " + avHeader.toString());
        openAudioTrack(avHeader);
        // Reset after opening, so the clock uses system time until the new track gets data.
        mCurrentSampleTimeUs = 0;
    }

    public void release() {
        LogUtils.i(TAG, "release");
        stopAudioTrack();
    }

    public int write(@NonNull MediaConstant.MediaCodecOutputBuffer buffer, int asyncMediaPlayStrategy) {
        // Strategy 0 plays at normal speed; any other value doubles it.
        mAudioTrack.setPlaybackParams(new PlaybackParams().setSpeed(asyncMediaPlayStrategy == 0 ? 1.0f : 2.0f));
        // Blocks until the given size is queued or an error occurs, and the timestamp below is
        // updated even when retval is a negative error code.
        int retval = mAudioTrack.write(buffer.outputBuffer, buffer.bufferInfo.size, AudioTrack.WRITE_BLOCKING);
        mCurrentSampleTimeUs = buffer.bufferInfo.presentationTimeUs;
        return retval;
    }
}
