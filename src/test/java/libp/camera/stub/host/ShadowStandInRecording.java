/*
 * Two shadows share bytesOf, which treats any existing non-empty file as a recording. Extractor
 * rebuilds Robolectric's registered tracks from the file's bytes in setDataSource, then counts
 * samples per track so the sample time grows a second per advance(). Retriever publishes a
 * duration derived from the file length and answers frame requests with a small grey bitmap. Paths
 * that do not qualify fall through to Robolectric's own behaviour.
 */
package libp.camera.stub.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * Host stand-in (Robolectric shadows of the phone's media framework) for reading the stand-in camera's
 * recordings, which hold 1 KiB of placeholder bytes a second: a recording file reads as a video and an
 * audio track of its bytes, in 1 KiB samples one second apart, its length as one second a KiB, and its
 * pictures as the plain grey frames the stand-in camera shows.
 * Robolectric's own shadows read only what a test registered, as one sample without a time.
 */
public final class ShadowStandInRecording {

    /**
     * Size in bytes of one sample and of one second of recording; both the extractor's read buffer
     * and the duration division use it.
     */
    private static final int SAMPLE = 1024;

    private ShadowStandInRecording() {
    }

    private static byte[] bytesOf(String path) {
        File file = new File(path);
        try {
            // Missing or empty files (length 0) and unreadable ones give null, which leaves the
            // caller on Robolectric's default handling.
            return file.length() > 0 ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        /**
         * Index of the track last selected; -1 until selectTrack runs, so selectTrack must come
         * before advance() or getSampleTime().
         */
        private int selected = -1;
        /**
         * Samples advanced so far: one counter for each of the two tracks, video at 0 and audio at
         * 1, in the order they are added.
         */
        private final int[] samples = new int[2];

        @Implementation
        @Override
        protected void setDataSource(String path) {
            byte[] bytes = bytesOf(path);
            if (bytes != null) {
                DataSource source = DataSource.toDataSource(path);
                // Clears Robolectric's static table of registered sources first, so tracks added
                // for an earlier path or an earlier call are not kept beside these.
                ShadowMediaExtractor.reset();
                // Both tracks take the whole file as their data.
                addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080), bytes);
                addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 8000, 1), bytes);
            }
            // Runs in every case: a non-recording path gets Robolectric's plain behaviour, and a
            // recording path finds the two tracks just added.
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected void selectTrack(int index) {
            super.selectTrack(index);
            selected = index;
        }

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Reads into a fresh SAMPLE-byte buffer, so at most 1 KiB comes back per call whatever
            // the caller's buffer can hold. That many bytes are then copied in at the caller's
            // buffer position.
            ByteBuffer sample = ByteBuffer.allocate(SAMPLE);
            int size = super.readSampleData(sample, offset);
            if (size > 0) buffer.put(sample.array(), 0, size);
            return size;
        }

        @Implementation
        @Override
        protected boolean advance() {
            // The counter moves before delegating, so it also moves on the call that reaches the
            // end.
            samples[selected]++;
            return super.advance();
        }

        @Implementation
        protected long getSampleTime() {
            // Sample n of the selected track is at n seconds: after two advance() calls the time
            // is 2,000,000 µs.
            return samples[selected] * 1_000_000L;
        }
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private boolean recording;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            byte[] bytes = bytesOf(path);
            // Remembered so that getFrameAtTime gives the grey frame only for recordings.
            recording = bytes != null;
            if (bytes != null) {
                // Whole KiB only, in ms: a 3,072-byte file gives 3 × 1000 = 3000, a 1,500-byte
                // file gives 1000, and a file under 1 KiB gives 0.
                addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(bytes.length / SAMPLE * 1000L));
            }
            super.setDataSource(path);
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            if (!recording) return super.getFrameAtTime(timeUs, option);
            // Every time and option gives the same 16×16 grey bitmap, created anew on each call.
            Bitmap frame = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            return frame;
        }
    }
}
