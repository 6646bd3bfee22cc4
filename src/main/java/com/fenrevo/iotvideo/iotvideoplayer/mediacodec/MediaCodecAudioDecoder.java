/*
 * Decodes audio packets with an Android MediaCodec in synchronous buffer mode and reports to an
 * optional listener whether decoding works. init builds the codec from the stream header and
 * starts it. Callers then push compressed packets through send_packet and pull decoded audio
 * through receive_frame, and each of these waits up to 10 ms for a codec buffer. Both calls return
 * 0 on success and a negative code otherwise, and both return a failure code instead of throwing
 * when the codec is null. The listener gets at most one result per init/release cycle: a failure
 * code from init or a later exception, or 0 after the first decoded frame.
 */
package com.fenrevo.iotvideo.iotvideoplayer.mediacodec;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.fenrevo.iotvideo.iotvideoplayer.codec.AVData;
import com.fenrevo.iotvideo.iotvideoplayer.codec.AVHeader;
import com.fenrevo.iotvideo.iotvideoplayer.codec.IAudioDecoder;
import com.fenrevo.iotvideo.utils.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecAudioDecoder implements IAudioDecoder {

    private static final String TAG = "MediaCodecAudioDecoder";
    private static final boolean VERBOSE = false;
    /**
     * In microseconds, as the MediaCodec dequeue calls expect, so each wait is at most 10 ms.
     */
    private static final long DEFAULT_TIMEOUT_US = 10000;
    private MediaCodec codec;
    private MediaFormat mMediaFormat;
    private IMediaCodecListener codecListener;
    /**
     * Set after the first report so later errors or successes are not reported again; release
     * clears it for the next init.
     */
    private boolean hasNotifyCodecSupportState = false;

    /**
     * Codes used here are 100 when no MIME type or codec can be had, 101 when configure fails, 102
     * for any other exception, and 0 for the first decoded frame.
     */
    private void notifyMediaCodecSupportState(int error_code, String error_msg) {
        if (codecListener != null && !hasNotifyCodecSupportState) {
            codecListener.onInitResult(error_code, error_msg);
            hasNotifyCodecSupportState = true;
        }
    }

    @Override
    public void init(AVHeader header) {
        try {
            // Cleared before any step can fail, so an early return leaves no codec from an earlier
            // init behind this decoder.
            codec = null;
            String type;
            try {
                type = MediaConstant.getAudioMineByAVHeader(header);
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "getAudioMineByAVHeader exception:" + e.getMessage());
                notifyMediaCodecSupportState(100, e.getMessage());
                return;
            }
            try {
                codec = MediaCodec.createDecoderByType(type);
            } catch (IOException e) {
                LogUtils.e(TAG, "init create codec exception:" + e.getMessage());
                notifyMediaCodecSupportState(100, e.getMessage());
                return;
            }

            // The sample rate defaults to 8000 Hz; audio-mode 0, which is also the default, gives
            // 1 channel and any other value gives 2.
            MediaFormat format = MediaFormat.createAudioFormat(
                    type,
                    header.getInteger("audio-sample-rate", 8000),
                    header.getInteger("audio-mode", 0) == 0 ? 1 : 2);
            // Profile 2, the ADTS flag and the csd-0 config built from the header describe an
            // ADTS-framed AAC stream to the decoder.
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
            format.setInteger(MediaFormat.KEY_PROFILE, 2);
            format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
            format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
            format.setByteBuffer("csd-0", MediaConstant.getAacCsd0(header));

            try {
                codec.configure(format, null, null, 0);
            } catch (Exception e) {
                LogUtils.e(TAG, "init configure exception:" + e.getMessage());
                notifyMediaCodecSupportState(101, e.getMessage());
                return;
            }
            LogUtils.i(TAG, "init format = " + format.toString());
            // Cached before start; receive_frame replaces it when the codec signals an output
            // format change.
            mMediaFormat = codec.getOutputFormat();
            codec.start();
        } catch (Exception e) {
            LogUtils.e(TAG, "init exception:" + e.getMessage());
            codec = null;
            notifyMediaCodecSupportState(102, e.getMessage());
        }
    }

    public void setCodecListener(IMediaCodecListener codecListener) {
        this.codecListener = codecListener;
    }

    @Override
    public int receive_frame(AVData avData) {
        try {
            if (codec == null) {
                LogUtils.e(TAG, "receive_frame failure:codec is null");
                return -11;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, DEFAULT_TIMEOUT_US);
            ByteBuffer outputBuffer = null;
            // A non-negative index owns a decoded buffer that the code below hands back with
            // releaseOutputBuffer once it has been checked or copied.
            if (outputBufferIndex >= 0) {
                outputBuffer = codec.getOutputBuffer(outputBufferIndex);
            } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                LogUtils.e(TAG, "try again later");
                return -11;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mMediaFormat = codec.getOutputFormat();
                LogUtils.e(TAG, "mMediaFormat changed " + mMediaFormat.toString());
            }

            if (outputBuffer == null) {
                LogUtils.e(TAG, "receive_frame error, outputBuffer is null");
                return -11;
            }
            // On entry avData.size is the capacity of avData.data. For example, with size 4096 a
            // 2048-byte output fits and size becomes 2048, while an 8192-byte output is dropped
            // and its buffer released.
            if (avData.size < outputBuffer.remaining()) {
                LogUtils.e(TAG, "receive_frame error, outputBuffer size > dataMaxSize");
                codec.releaseOutputBuffer(outputBufferIndex, false);
                return -11;
            }
            avData.size = outputBuffer.remaining();
            avData.dts = avData.pts = bufferInfo.presentationTimeUs;
            // Writing starts at position 0, and the position is reset afterwards so the caller
            // reads the decoded bytes from the start.
            avData.data.position(0);
            // The buffer is released once the copy ends, whether or not the copy succeeds.
            try {
                avData.data.put(outputBuffer);
            } finally {
                codec.releaseOutputBuffer(outputBufferIndex, false);
            }
            avData.data.position(0);
        } catch (Exception e) {
            LogUtils.e(TAG, "send_packet exception:" + e.getMessage());
            notifyMediaCodecSupportState(102, e.getMessage());
            return -11;
        }
        if (!hasNotifyCodecSupportState) {
            notifyMediaCodecSupportState(0, "");
        }
        return 0;
    }

    @Override
    public void release() {
        LogUtils.i(TAG, "release");
        // Allows the one-time result to be reported again after a following init.
        hasNotifyCodecSupportState = false;
        if (codec != null) {
            codec.stop();
            codec.release();
        }
    }

    @Override
    public int send_packet(AVData avData) {
        try {
            if (codec == null) {
                LogUtils.e(TAG, "send_packet failure:codec is null");
                return -1;
            }
            // -1 means the codec is null or no input buffer freed up within 10 ms, and the packet
            // was not queued; -11 marks a null buffer or an exception.
            int inputBufferIndex = codec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
                if (inputBuffer == null) {
                    LogUtils.e(TAG, "send_packet error, inputBuffer is null");
                    return -11;
                }
                inputBuffer.clear();
                // Copies avData.data from its current position to its limit. The queued length is
                // avData.size rather than the copied count, and pts is the timestamp.
                inputBuffer.put(avData.data);
                codec.queueInputBuffer(inputBufferIndex, 0, avData.size, avData.pts, 0);
            } else {
                LogUtils.e(TAG, "send_packet error, try again later " + avData.pts);
                return -1;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "send_packet exception:" + e.getMessage());
            notifyMediaCodecSupportState(102, e.getMessage());
            return -11;
        }
        return 0;
    }
}
