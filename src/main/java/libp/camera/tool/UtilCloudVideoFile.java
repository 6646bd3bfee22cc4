/*
 * Builds path names for cloud video downloads from a device id, a start time, an end time and an
 * index. Final MP4s go in the cloud folder, while merge and m3u8 temporary files go under the
 * album folder.
 */
package libp.camera.tool;

import java.io.File;
import java.util.Locale;

public class UtilCloudVideoFile {

    /**
     * An index of 0 or below adds nothing. For device 7, start 100 and end 200, index 0 gives
     * 7_100_200.mp4 and index 2 gives 7_100_200_2.mp4.
     */
    public static String indexSuffix(int index) {
        if (index <= 0) return "";
        return "_" + index;
    }

    public static File cloudVideoFile(long deviceId, long startTime, long endTime, int index) {
        return new File(cloudVideoPath(deviceId, startTime, endTime, index));
    }

    public static String cloudVideoPath(long deviceId, long startTime, long endTime, int index) {
        return String.format(Locale.ENGLISH, "%s%s%d_%d_%d%s%s",
                UtilFile.getCloudDir(), File.separator,
                deviceId, startTime, endTime,
                indexSuffix(index),
                ".mp4");
    }

    public static String mergedTsPath(long deviceId, long startTime, long endTime, int index) {
        // Unlike cloudVideoPath, this always writes the index, so index 0 gives
        // 7_100_200_0.merge.ts.
        return String.format(Locale.ENGLISH, "%s%s%d_%d_%d_%d.merge.ts",
                UtilFile.getAlbumDir(), File.separator,
                deviceId, startTime, endTime,
                index);
    }

    public static File m3u8TempFile(long deviceId, long startTime, long endTime, int index, int splitIndex) {
        return new File(m3u8TempPath(deviceId, startTime, endTime, index, splitIndex));
    }

    public static String m3u8TempPath(long deviceId, long startTime, long endTime, int index, int splitIndex) {
        // splitIndex is appended last with no extension, inside an m3u8_temp subfolder of the
        // album folder.
        return String.format(Locale.ENGLISH, "%s%sm3u8_temp%s%d_%d_%d_%d_%d",
                UtilFile.getAlbumDir(), File.separator,
                File.separator,
                deviceId, startTime, endTime,
                index,
                splitIndex);
    }

}
