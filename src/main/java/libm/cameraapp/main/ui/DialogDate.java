/*
 * Date picker at the bottom of the screen with year, month and day wheels, fed from a list of
 * DateYear groups. initDate sets the starting date and the groups, and must run before the view is
 * created because onCreateView reads both to place the wheels. Each wheel's listener updates its
 * field and refreshes the wheels below it, keeping the current month and day where the new data
 * has them. formatDate returns the current fields, and the confirm action comes from the caller.
 */
package libm.cameraapp.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;

import datepicker.DateYear;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogDateBinding;

import libp.camera.com.ComDialogFragment;

public class DialogDate extends ComDialogFragment {

    /**
     * These fields hold the picked date. They stay 0 until initDate gets a non-zero timestamp or a
     * wheel changes them.
     */
    private int year;//年
    private int month;//月
    private int day;//日
    private ArrayList<DateYear> dateGroups;
    MasterDialogDateBinding binding;

    private View.OnClickListener confirmClickListener;

    public DialogDate(boolean isPortrait) {
        super(isPortrait);

    }

    public void initDate(ArrayList<DateYear> years, long timeStamp) {
        // The timestamp is in seconds and is formatted in the device's default time zone, then
        // split on "-" into year, month and day numbers. A timestamp of zero leaves the fields as
        // they were.
        if (timeStamp != 0) {
            String time =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(timeStamp * 1000L);
            String[] dateArray = time.split("-");
            year = Integer.parseInt(dateArray[0]);
            month = Integer.parseInt(dateArray[1]);
            day = Integer.parseInt(dateArray[2]);
        }
        dateGroups = years;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TranslateDialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_date, container, false);
        binding = DataBindingUtil.bind(view);

        int yearPosition = 0;
        int dayPosition = 0;
        // If no group matches the year, the year wheel starts at index 0 and the month and day
        // wheels are not filled here. If the year matches but the month does not, only the year
        // wheel is positioned. A missing day falls back to index 0.
        for (int i = 0; i < dateGroups.size(); i++) {
            DateYear dateYear = dateGroups.get(i);
            if (dateYear.year == year) {
                ArrayList<DateYear.Month> months = dateYear.months;
                for (int j = 0; j < months.size(); j++) {
                    if (month == months.get(j).month) {
                        binding.wheelMonth.setMonths(dateYear.months, j);
                        ArrayList<DateYear.Day> days = months.get(j).days;
                        for (int k = 0; k < days.size(); k++) {
                            if (day == days.get(k).day) {
                                dayPosition = k;
                                break;
                            }
                        }
                        binding.wheelDay.setDays(days, dayPosition);
                        break;
                    }
                }
                yearPosition = i;
                break;
            }
        }
        binding.wheelYear.setYears(dateGroups, yearPosition);

        binding.wheelDay.setListener(this::onDaySelected);
        binding.wheelMonth.setListener(this::onMonthSelected);
        binding.wheelYear.setListener(this::onYearSelected);
        if (confirmClickListener != null) {
            binding.tvConfirm.setOnClickListener(confirmClickListener);
        }
        binding.tvCancel.setOnClickListener(this::onCancelClick);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void onCancelClick(@NonNull View view) {
        dismiss();
    }

    private void onYearSelected(int index) {
        DateYear a = dateGroups.get(index);
        year = a.year;
        ArrayList<DateYear.Month> months = a.months;
        // Keeps the current month if the new year has it, and the current day if that month has
        // it, otherwise day index 0. If the month is absent, the month field and both lower wheels
        // stay unchanged.
        for (int j = 0; j < months.size(); j++) {
            if (month == months.get(j).month) {
                binding.wheelMonth.setMonths(a.months, j);
                int dayPosition = 0;
                ArrayList<DateYear.Day> days = months.get(j).days;
                for (int k = 0; k < days.size(); k++) {
                    if (day == days.get(k).day) {
                        dayPosition = k;
                        break;
                    }
                }
                binding.wheelDay.setDays(days, dayPosition);
                break;
            }
        }
    }

    private void onMonthSelected(int index) {
        for (DateYear a : dateGroups) {
            if (a.year == year) {
                // An index past the end of the current year's months ends the handler with no
                // changes.
                if (index >= a.months.size()) {
                    break;
                }
                DateYear.Month b = a.months.get(index);
                month = b.month;
                // Only the day wheel's position is set here. The day field itself changes only in
                // onDaySelected.
                int dayPosition = 0;
                ArrayList<DateYear.Day> days = b.days;
                for (int k = 0; k < days.size(); k++) {
                    if (day == days.get(k).day) {
                        dayPosition = k;
                        break;
                    }
                }
                binding.wheelDay.setDays(days, dayPosition);
                break;
            }
        }
    }

    private void onDaySelected(int index) {
        for (DateYear a : dateGroups) {
            if (a.year == year) {
                ArrayList<DateYear.Month> months = a.months;
                for (int monthIndex = 0; monthIndex < months.size(); monthIndex++) {
                    if (month == months.get(monthIndex).month) {
                        // Sets the month wheel to the current month again, then reads the day at
                        // index from that month's list.
                        binding.wheelMonth.setMonths(a.months, monthIndex);
                        day = months.get(monthIndex).days.get(index).day;
                        break;
                    }
                }
                break;
            }
        }
    }

    public String formatDate() {
        // No zero padding, so month 3 and day 7 print as "3" and "7".
        return String.format(Locale.ENGLISH, "%d.%d.%d", year, month, day);
    }

    /**
     * Must be set before the view is created, because it becomes tvConfirm's click listener then.
     * tvCancel always just dismisses.
     */
    public void setViewClick(View.OnClickListener listener) {
        this.confirmClickListener = listener;
    }

}
