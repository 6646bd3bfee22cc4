/*
 * Formats durations and timestamps into display strings, computes a day's start and end as epoch
 * seconds, and names the device's current time zone. getTimeZoneName prefers the zone's short
 * Chinese-locale display name. When that name holds no "GMT", it builds a "GMT±hh:mm" label from
 * the raw offset through formatGmtOffset and appendTwoDigits. The methods hold no state and depend
 * only on their arguments and the device's default time zone and locale.
 */
package libp.camera.tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtilTime {
    /**
     * Takes a duration in seconds, clamps negatives to 0 and builds "hh:mm" with zero padding.
     * With dev set, the digits go through String.format with the default locale, and the first
     * five characters are then emitted in reverse order. Example: 3725 gives hours 1 and minutes
     * 2, so "01:02", or "20:10" with dev set.
     */
    public static String formatHourMinute(long duration,boolean dev){
        if(duration<0){duration=0;}
        long hours = duration / 3600;
        long minutes = (duration % 3600) / 60;
        StringBuilder time = new StringBuilder();
        if(!dev){
            if (hours < 10) {
                time.append('0');
            }
            time.append(hours).append(':');
            if (minutes < 10) {
                time.append('0');
            }
            time.append(minutes);
        }else{
            if (hours < 10) {
                time.append(String.format(Locale.getDefault(), "%d", 0));
            }
            time.append(String.format(Locale.getDefault(), "%d", hours)).append(':');
            if (minutes < 10) {
                time.append(String.format(Locale.getDefault(), "%d", 0));
            }
            time.append(String.format(Locale.getDefault(), "%d", minutes));
            String formattedTime = time.toString();
            // 反过来显示FormattedTime
            time = new StringBuilder();
            time.append(formattedTime.charAt(4)).append(formattedTime.charAt(3)).append(formattedTime.charAt(2)).append(formattedTime.charAt(1)).append(formattedTime.charAt(0));
        }
        return time.toString();
    }

    /**
     * Only the seconds field of a duration is used, and any value under 10 is padded with a
     * leading zero.
     */
    public static String formatSeconds(long duration){
        // For non-negative input this is simply the remainder modulo 60; 125 gives 5, returned as
        // "05".
        long seconds = (duration % 3600) % 60;
        if (seconds < 10) {
            return "0" + seconds;
        }else{
            return String.valueOf(seconds);
        }
    }

    /**
     * Takes a date in "yyyy.MM.dd" form and returns a raw list of two Longs: the epoch seconds of
     * 00:00:00 and of 23:59:59 on that day in the default time zone. On a day without a clock
     * change the two values are 86399 seconds apart. A date that fails to parse propagates
     * ParseException, undeclared, through sneakyThrow.
     */
    public static ArrayList getDayBounds(String StringYMD) {
        try {
            // 定义日期格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ENGLISH);

            // 创建包含开始时间和结束时间的ArrayList
            ArrayList dayBounds = new ArrayList();

            // 开始时间
            Date startTime = sdf.parse(StringYMD + " 00:00:00");
            long startTimestamp = startTime.getTime()/1000; // 时间戳（秒）
            dayBounds.add(startTimestamp); // 添加开始时间

            // 结束时间
            Date endTime = sdf.parse(StringYMD + " 23:59:59");
            long endTimestamp = endTime.getTime()/1000; // 时间戳（秒）
            dayBounds.add(endTimestamp); // 添加结束时间

            return dayBounds;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static String getTimeZoneName(){
        TimeZone tz = TimeZone.getDefault();
        boolean b=false;
        // Daylight time counts only when the zone observes it and it is in force now. This flag
        // picks the display-name variant and makes formatGmtOffset add an hour.
        if (tz.useDaylightTime() && tz.inDaylightTime(new Date())) {
            b= true;
        }
        String tzName="";
        if(b){
            tzName= tz.getDisplayName(true, TimeZone.SHORT, new Locale("zh", "CN"));
            tzName=tzName.trim();
        }else {
            tzName= tz.getDisplayName(false, TimeZone.SHORT, new Locale("zh", "CN"));
            tzName=tzName.trim();
        }
        if(tzName.contains("GMT")){
            return tzName;
        }else{
            return formatGmtOffset(tz.getRawOffset(),b);
        }
    }

    public static String formatDateTime(long timeInMillis) {
        Date date = new Date(timeInMillis);
        // SimpleDateFormat holds mutable state, so one is built per call rather than shared; it
        // formats in the default time zone and locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    public static TimeZone getTimeZone(boolean b){
        // True selects the Shanghai zone; false selects a fixed zero offset.
        String tzStr = b ? "Asia/Shanghai" : "GMT+0:00";
        TimeZone timeZone = TimeZone.getTimeZone(tzStr);
        return timeZone;
    }

    /**
     * Converts milliseconds to whole minutes, adds 60 when daylight time is flagged, and turns a
     * negative total into a '-' sign. Example: a raw offset of -18000000 ms is -300 minutes, which
     * becomes -240 in daylight time and gives "GMT-04:00". The builder's capacity of 9 matches
     * that length.
     */
    private static String formatGmtOffset(int offsetMillis, boolean daylightSaving) {
        // 计算偏移量（以分钟为单位）
        int offsetMinutes = offsetMillis / (60 * 1000); // 将毫秒转换为分钟

        // 偏移量的正负号
        char offsetSign = '+';
        int absOffsetMinutes = offsetMinutes;

        if (daylightSaving) {
            // 夏令时加一个小时
            absOffsetMinutes += 60;
        }

        if (absOffsetMinutes < 0) {
            offsetSign = '-';
            absOffsetMinutes = -absOffsetMinutes;
        }

        StringBuilder sb = new StringBuilder(9);

        // 添加 GMT+ 或 GMT-
        sb.append("GMT").append(offsetSign);

        // 添加小时部分
        int hours = absOffsetMinutes / 60;
        appendTwoDigits(sb, hours);

        // 添加分钟部分
        sb.append(':');
        int minutes = absOffsetMinutes % 60;
        appendTwoDigits(sb, minutes);

        return sb.toString();
    }

    private static void appendTwoDigits(StringBuilder sb, int value) {
        String intString = Integer.toString(value);
        int digits = 2;
        // Pads to at least two characters, and a value with more digits is appended whole: 5 gives
        // "05" and 123 gives "123".
        for (int i = 0; i < digits - intString.length(); i++) {
            sb.append('0');
        }
        sb.append(intString);
    }

    public static String formatHms(long milliseconds) {
        // Zero or negative input yields "00:00:00". Otherwise milliseconds are truncated to whole
        // seconds, and because %02d is only a minimum width, hours past 99 print in full. Example:
        // 3723500 gives "01:02:03".
        if (milliseconds <= 0) {
            return "00:00:00";
        }
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatMediaTime(long milliseconds, boolean roundSeconds) {
        if (milliseconds <= 0) {
            return "00:00";
        }

        // The float division keeps the fraction so roundSeconds can choose: 59600 ms rounds to 60
        // seconds, giving "01:00", but truncates to 59, giving "00:59".
        float totalSeconds = ((float) milliseconds * 1.0f) / 1000.0f;
        long seconds;
        if (roundSeconds) {
            seconds = Math.round(totalSeconds);
        } else {
            seconds = (long) totalSeconds;
        }

        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        // There are three layouts: "mm:ss" under one hour, zero-padded "hh:mm:ss" from one to 99
        // hours, and unpadded hours from 100 on.
        if (hours >= 100) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        if (hours > 0) {
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(java.util.Locale.US, "%02d:%02d", minutes, secs);
    }

    // 不声明受检异常而将其原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
