/*
 * Holds one recorded camera clip as public fields: start and end times in epoch seconds, playback
 * and thumbnail URLs, event details, and click, check and download flags. Its methods turn the
 * start and end seconds into display text using the device's default time zone and locale. The
 * class implements Serializable.
 */
package libp.camera.player.data;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CloudData implements Serializable {
    /**
     * Both selection flags start false; within this class only toString reads them.
     */
    public boolean isClicked = false;
    public boolean isChecked = false;
    /**
     * Start and end of the clip in seconds since the epoch; the formatters multiply by 1000 to get
     * the milliseconds Calendar expects.
     */
    public int startTime;
    public int endTime;
    public int startTime2;
    public int endTime2;
    public String m3u8Url;
    public List<String> m3u8UrlList;
    public String thumbnail;
    public int channel = 0;
    public String videoURL = "";
    public String eventType = "";
    public String videoURL2 = "";

    public String eventId;
    public String data;
    public long alarmType;
    public String context;

    //本地视频下载用到的属性
    public String downloadTag = "";
    /**
     * Starts at -1, and the download tag at an empty string, until a caller assigns them.
     */
    public int downloadPosition = -1;

    public String getDuration() {
        // The difference is in seconds and is split into hours, minutes and seconds.
        long dura = endTime - startTime;
        int hour = (int) (dura / 3600);
        int minute = (int) (dura % 3600 / 60);
        int second = (int) (dura % 60);
        // Clips of an hour or more show the hour field; a 90 second clip formats as "01:30".
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * 获取开始时间
     */
    public String getFormattedStartTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The cast to long comes before the multiply, so the int result cannot overflow:
        // 1,700,000,000 s becomes 1,700,000,000,000 ms, far past the int range.
        calendar.setTimeInMillis((long) startTime * 1000);
        // Hour is read in 24-hour form in the device time zone, so a clip starting at 14:05 local
        // time shows "14:05".
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public String getM3u8Url() {
        return this.m3u8Url;
    }

    public String getVideoURL() {
        return this.videoURL;
    }

    public String getVideoURL2() {
        return this.videoURL2;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime2() {
        return startTime2;
    }

    public int getEndTime2() {
        return endTime2;
    }

    public String getHourGroup() {
        // A zero or negative start counts as unset and yields an empty label instead of an hour
        // worked out from the epoch itself.
        if (startTime <= 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis((long) startTime * 1000);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Minutes are dropped, so starts at 09:05 and 09:59 both fall in group "09:00".
        return String.format(Locale.getDefault(), "%02d:00", hour);
    }

    @NonNull
    @Override
    public String toString() {
        return "CloudData{" +
                "isClicked=" + isClicked +
                ", isChecked=" + isChecked +
                ", m3u8Url='" + m3u8Url + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", eventId='" + eventId + '\'' +
                ", data='" + data + '\'' +
                ", alarmType=" + alarmType +
                ", context='" + context + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", startTime2=" + startTime2 +
                ", endTime2=" + endTime2 +
                ", channel=" + channel +
                ", videoURL='" + videoURL + '\'' +
                ", eventType='" + eventType + '\'' +
                ", videoURL2='" + videoURL2 + '\'' +
                ", downloadTag='" + downloadTag + '\'' +
                ", downloadPosition=" + downloadPosition +
                '}';
    }
}
