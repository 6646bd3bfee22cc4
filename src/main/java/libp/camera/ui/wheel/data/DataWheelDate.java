/*
 * Builds one year of date-wheel data: twelve month entries, each holding one day entry per real
 * day of that month in the given year. The enabled flags start false; callers set them, and reset
 * clears them all.
 */
package libp.camera.ui.wheel.data;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日期滚轮的一年：12 个月，每月按当年实际天数列出各天；enabled 标记有数据（录像/事件）的月和日。
 */
public class DataWheelDate {

    public int year;
    public ArrayList<DataWheelMonth> months = new ArrayList<>();

    public DataWheelDate(int year) {
        this.year = year;
        Calendar calendar = Calendar.getInstance();
        for (int month = 1; month <= 12; month++) {
            // clear() drops the fields left from the previous pass, so getActualMaximum works from
            // the year, the month and day 1 alone. Calendar months are 0-based, so month 2 becomes
            // index 1, and February gives 29 days in a leap year and 28 otherwise.
            calendar.clear();
            calendar.set(year, month - 1, 1);
            months.add(new DataWheelMonth(month, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
    }

    /** 清除所有月、日的 enabled 标记。 */
    public void reset() {
        for (DataWheelMonth month : months) {
            month.enabled = false;
            for (DataWheelDay day : month.days) {
                day.enabled = false;
            }
        }
    }

    public static class DataWheelMonth {
        public int month;
        public boolean enabled;
        public ArrayList<DataWheelDay> days = new ArrayList<>();

        public DataWheelMonth(int month, int dayCount) {
            this.month = month;
            for (int day = 1; day <= dayCount; day++) {
                days.add(new DataWheelDay(day));
            }
        }
    }

    public static class DataWheelDay {
        public int day;
        public boolean enabled;

        public DataWheelDay(int day) {
            this.day = day;
        }
    }
}
