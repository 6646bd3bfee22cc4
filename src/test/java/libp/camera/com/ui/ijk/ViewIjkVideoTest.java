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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playButtonPausesAndResumesBothVideosAndAfterTheEndStartsThemFromTheBeginning() throws Exception {
        File file = File.createTempFile("event", ".mp4");
        Files.write(file.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        Utils.init(ApplicationProvider.getApplicationContext());
        ViewIjkVideo view = new ViewIjkVideo(ApplicationProvider.getApplicationContext());
        IjkVideoView video = view.getIjkVideoView();
        IjkVideoView video2 = view.getIjkVideoView2();
        view.reset();
        video.setVideoUri(Uri.fromFile(file), 1.0f, true);
        video2.setVideoUri(Uri.fromFile(file), 1.0f, true);
        video.start();
        video2.start();
        runFor(1000);
        assertTrue(video.isPlaying() && video2.isPlaying());
        assertEquals(3000, video.getDuration());

        view.findViewById(R.id.play_control_start).performClick();
        runFor(500);
        assertFalse(video.isPlaying() || video2.isPlaying());
        int pausedAt = video.getCurrentPosition();

        view.findViewById(R.id.play_control_start).performClick();
        assertTrue(video.isPlaying() && video2.isPlaying());
        assertEquals(pausedAt, video.getCurrentPosition());

        runFor(3000);
        assertFalse(video.isPlaying() || video2.isPlaying());
        assertEquals(3000, video.getCurrentPosition());

        view.findViewById(R.id.play_control_start).performClick();
        runFor(400);
        assertTrue(video.isPlaying() && video2.isPlaying());
        assertTrue(video.getCurrentPosition() < 1000);
    }

    @Test
    public void whenTheSecondVideoEndsFirstTheBarKeepsFollowingTheFirstVideo() throws Exception {
        File file = File.createTempFile("event", ".mp4");
        File file2 = File.createTempFile("event2", ".mp4");
        Files.write(file.toPath(), new byte[16]);
        Files.write(file2.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(file2.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        Utils.init(ApplicationProvider.getApplicationContext());
        ViewIjkVideo view = new ViewIjkVideo(ApplicationProvider.getApplicationContext());
        IjkVideoView video = view.getIjkVideoView();
        view.reset();
        video.setVideoUri(Uri.fromFile(file), 1.0f, true);
        view.getIjkVideoView2().setVideoUri(Uri.fromFile(file2), 1.0f, true);
        video.start();
        view.getIjkVideoView2().start();

        runFor(2000);
        assertTrue(video.isPlaying());
        SeekBar seekBar = view.findViewById(R.id.play_control_seek);
        assertTrue(seekBar.getProgress() < 3000);
    }
}
