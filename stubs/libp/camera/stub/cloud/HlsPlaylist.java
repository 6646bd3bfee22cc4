package libp.camera.stub.cloud;

// Part of the stand-in players (the camera SDK's IoTVideoPlayer and ijkplayer's IjkMediaPlayer), which decode no
// video: the length of a recording at an address that serves an HLS playlist (as CloudServer serves each cloud
// recording), the sum of its segments' durations (#EXTINF).

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HlsPlaylist {

    private HlsPlaylist() {
    }

    /** The playlist's length in milliseconds; -1 when the address answers no playlist. */
    public static long lengthMs(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                if (!"#EXTM3U".equals(String.valueOf(reader.readLine()).trim())) return -1;
                double seconds = 0;
                for (String line; (line = reader.readLine()) != null; ) {
                    // A master playlist lists variant playlists rather than #EXTINF segments, so
                    // it gives 0 here, whereas ijkplayer would follow a variant to its segments.
                    if (line.startsWith("#EXTINF:")) seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                }
                return Math.round(seconds * 1000);
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }
}
