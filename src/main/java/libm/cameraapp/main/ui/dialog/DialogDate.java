/*
 * Shows a bottom sheet with three linked wheels for choosing a year, month and day from a nested
 * list: each year entry holds its months, and each month holds its days. The caller passes that
 * list and a starting timestamp, attaches a confirm listener, and reads the result through
 * formatDate. The fields year, month and day hold the chosen values, not wheel indexes. Each wheel
 * callback maps the index it gets back to a value through the list, then points the other wheels
 * at matching entries so they stay consistent.
 */
package libm.cameraapp.main.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogDateBinding;

import libp.camera.com.ComDialogFragment;
import libp.camera.ui.wheel.data.DataWheelDate;

public class DialogDate extends ComDialogFragment {


    MasterDialogDateBinding binding;

    private int year,month,day;
    /**
     * Elements are DataWheelDate; every lookup casts them, so any other element type throws
     * ClassCastException.
     */
    private ArrayList dates;
    private View.OnClickListener viewClick;

    public DialogDate() {
        super(true);
    }

    public DialogDate(boolean z) {
        super(z);
    }

    /**
     * Only this year's entry and this month's entry are searched, so the day index is read from
     * the current month's day list. If the year or month is not found, day keeps its old value.
     */
    private void onDaySelected(int value) {
        for (Object o : dates) {
            DataWheelDate data = (DataWheelDate) o;
            if (year == data.year) {
                ArrayList months = data.months;
                for (int j = 0; j < months.size(); j++) {
                    if (month == (((DataWheelDate.DataWheelMonth) months.get(j)).month)) {
                        binding.wheelMonth.setMonths(data.months, j);
                        ArrayList days = ((DataWheelDate.DataWheelMonth) months.get(j)).days;
                        day = ((DataWheelDate.DataWheelDay) days.get(value)).day;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * value indexes the current year's month list. The day wheel stays on the same day number if
     * the new month has it; otherwise it starts at the first entry, and the day field is left
     * unchanged.
     */
    private void onMonthSelected(int value) {
        for (Object o : dates) {
            DataWheelDate data = (DataWheelDate) o;
            if (year == data.year) {
                month = ((DataWheelDate.DataWheelMonth) data.months.get(value)).month;

                ArrayList days = ((DataWheelDate.DataWheelMonth)  data.months.get(value)).days;
                int selectedIndex = 0;
                for (int i = 0; i < days.size(); i++) {
                    if (day == ((DataWheelDate.DataWheelDay) days.get(i)).day) {
                        selectedIndex = i;
                        break;
                    }
                }
                binding.wheelDay.setDays(days, selectedIndex);
                break;
            }
        }
    }

    /**
     * Unlike the other two callbacks, value indexes the top-level list directly. If the new year
     * has no entry for the current month, neither the month wheel nor the day wheel is reset.
     */
    private void onYearSelected(int value) {
        DataWheelDate data = (DataWheelDate) dates.get(value);
        year = data.year;
        ArrayList months = data.months;
        int selectedMonthIndex = 0;
        int selectedDayIndex = 0;
        for (int i = 0; i < months.size(); i++) {
            if (month == (((DataWheelDate.DataWheelMonth) months.get(i)).month)) {
                selectedMonthIndex = i;
                binding.wheelMonth.setMonths(data.months, selectedMonthIndex);

                ArrayList days = ((DataWheelDate.DataWheelMonth) months.get(i)).days;
                for (int j = 0; j < days.size(); j++) {
                    if (day == ((DataWheelDate.DataWheelDay) days.get(j)).day) {
                        selectedDayIndex = j;
                        break;
                    }
                }
                binding.wheelDay.setDays(days, selectedDayIndex);
                break;
            }

        }
    }
    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Fields print without zero padding, so month 3 and day 9 appear as 3 and 9, not 03 and 09.
     */
    public String formatDate() {
        // An Arabic UI keeps the digits of the default locale
        if (this.getString(R.string.save).equals("حفظ"))
            return String.format(Locale.getDefault(), "%d.%d.%d", year, month, day);
        else
        return String.format(Locale.ENGLISH, "%d.%d.%d", year, month, day);
    }

    /**
     * Must be called before the view is created, because onCreateView reads dates and the three
     * fields only once. A timestamp of 0 leaves the fields as they were, which is 0 on a new
     * instance.
     */
    public void setDataAndTimestamp(ArrayList dates, long timestamp) {
        if (timestamp != 0) {
        // The timestamp is in seconds, hence the factor of 1000. SimpleDateFormat formats in the
        // default time zone, so the day can differ between zones. parseInt turns a padded "07"
        // into 7, matching the plain numbers the wheels compare against.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String[] symbols = f.format(timestamp * 1000).split("-");
            year = Integer.parseInt(symbols[0]);
            month = Integer.parseInt(symbols[1]);
            day = Integer.parseInt(symbols[2]);
        }
        this.dates = dates;
    }

    public void setViewClick(View.OnClickListener viewClick) {
        this.viewClick = viewClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_date, container, false);

        binding = DataBindingUtil.bind(view);
        // Without data there is nothing to show, so the dialog closes itself and returns the bare
        // view.
        if (binding == null || dates == null) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }
        int selectedTimeIndex = 0;
        int selectedDateIndex = 0;
        // Finds the wheel indexes for the stored year, month and day. If the year is absent, the
        // year wheel starts at index 0 and the month and day wheels get no data here.
        for (int i = 0; i < dates.size(); i++) {
            DataWheelDate data = (DataWheelDate) dates.get(i);
            if (data.year == year) {
                selectedTimeIndex = i;
                ArrayList months = data.months;
                int selectedMonthIndex = 0;
                for (int j = 0; j < months.size(); j++) {
                    if (month == (((DataWheelDate.DataWheelMonth) months.get(j)).month)) {
                        selectedMonthIndex = j;
                        binding.wheelMonth.setMonths(data.months, selectedMonthIndex);
                        ArrayList days = ((DataWheelDate.DataWheelMonth) months.get(j)).days;
                        for (int i1 = 0; i1 < days.size(); i1++) {
                            if (day == ((DataWheelDate.DataWheelDay) days.get(i1)).day) {
                                selectedDateIndex = i1;
                                break;
                            }
                        }
                        binding.wheelDay.setDays(days, selectedDateIndex);
                        break;
                    }
                }
                break;
            }
        }
        binding.wheelYear.setYears(dates, selectedTimeIndex);
        // The listeners are attached only after the wheels have their initial positions.
        binding.wheelDay.setListener(value -> onDaySelected(value));
        binding.wheelMonth.setListener(value -> onMonthSelected(value));
        binding.wheelYear.setListener(value -> onYearSelected(value));

        // Without a listener the confirm button does nothing from this class, not even close the
        // dialog.
        if (viewClick != null)
            binding.tvConfirm.setOnClickListener(viewClick);
        binding.tvCancel.setOnClickListener(v -> onCloseClick(v));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Anchors the dialog to the bottom of the screen and sizes it to the current window's full
        // width, with height following its content.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowMetrics bounds =WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        int width = bounds.getBounds().width();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
