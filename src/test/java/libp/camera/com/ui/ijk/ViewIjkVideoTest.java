/*
 * Checks ViewIjkVideo, the event player that drives two IjkVideoView instances from one set of
 * controls. Each video is a small temp file whose duration is reported by
 * ShadowMediaMetadataRetriever. Time moves only when the test idles the main looper, so playback
 * progress depends on looper time alone. The tests cover the shared play button (pause, resume,
 * restart after the end) and the seek bar when the two videos have different lengths.
 */
package libp.camera.com.ui.ijk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.test.core.app.ApplicationProvider;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import libp.camera.com.R;
import libp.camera.com.ui.ijk.media.IjkVideoView;
import libp.camera.com.ui.ijk.view.ViewIjkVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class ViewIjkVideoTest {

    private static void runFor(long millis) {
        // idleFor moves the looper clock forward and runs every task due in that span, so playback
        // timers fire as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** An event video file that the media reader gives the duration (ms). */
    private static Uri video(String duration) throws IOException {
        File file = File.createTempFile("event", ".mp4");
        // The file only needs to exist with some content; its duration comes from the metadata
        // registered for its path on the next line.
        Files.write(file.toPath(), new byte[16]);
        // Keyed by file path, so a retriever opened on the Uri built from this same file reports
        // the given duration string.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return Uri.fromFile(file);
    }

    /** The event player with both of its videos started. */
    private static ViewIjkVideo playing(String duration, String duration2) throws IOException {
        Utils.init(ApplicationProvider.getApplicationContext());
        ViewIjkVideo view = new ViewIjkVideo(ApplicationProvider.getApplicationContext());
        view.reset();
        view.getIjkVideoView().setVideoUri(video(duration), 1.0f, true);
        view.getIjkVideoView2().setVideoUri(video(duration2), 1.0f, true);
        view.getIjkVideoView().start();
        view.getIjkVideoView2().start();
        return view;
    }

    @Test
    public void playButtonPausesAndResumesBothVideosAndAfterTheEndStartsThemFromTheBeginning() throws Exception {
        ViewIjkVideo view = playing("3000", "3000");
        IjkVideoView video = view.getIjkVideoView();
        IjkVideoView video2 = view.getIjkVideoView2();
        runFor(1000);
        assertTrue(video.isPlaying() && video2.isPlaying());
        assertEquals(3000, video.getDuration());

        // One press of the shared start button pauses both videos together.
        view.findViewById(R.id.play_control_start).performClick();
        runFor(500);
        assertFalse(video.isPlaying() || video2.isPlaying());
        int pausedAt = video.getCurrentPosition();

        // A second press resumes both from the paused position, not from zero.
        view.findViewById(R.id.play_control_start).performClick();
        assertTrue(video.isPlaying() && video2.isPlaying());
        assertEquals(pausedAt, video.getCurrentPosition());

        // 3000 ms more runs past the 3000 ms duration, so both videos stop and the position stays
        // at the end, 3000.
        runFor(3000);
        assertFalse(video.isPlaying() || video2.isPlaying());
        assertEquals(3000, video.getCurrentPosition());

        // Pressing play after the end restarts from the beginning: 400 ms later the position is
        // still under 1000.
        view.findViewById(R.id.play_control_start).performClick();
        runFor(400);
        assertTrue(video.isPlaying() && video2.isPlaying());
        assertTrue(video.getCurrentPosition() < 1000);
    }

    @Test
    public void whenTheSecondVideoEndsFirstTheBarKeepsFollowingTheFirstVideo() throws Exception {
        // The first video lasts 3000 ms and the second 1000 ms, so at 2000 ms the second has ended
        // while the first is still playing.
        ViewIjkVideo view = playing("3000", "1000");
        IjkVideoView video = view.getIjkVideoView();

        runFor(2000);
        assertTrue(video.isPlaying());
        SeekBar seekBar = view.findViewById(R.id.play_control_seek);
        // Progress below 3000 means the bar still tracks the first video instead of jumping to the
        // end when the second one finishes.
        assertTrue(seekBar.getProgress() < 3000);
    }
}
