/*
 * NumberPicker column whose values are always indexes 0..n-1 into a label array built from a
 * DataWheelDate list. Every setter funnels into setLabels, and the listener receives the new index
 * for the caller to map back into the same list.
 */
package libp.camera.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

import libp.camera.ui.wheel.data.DataWheelDate;

/**
 * 日期滚轮：一列年、月或日（DataWheelDate 的各级），选中项变化时把下标交给 listener。
 * 有数据的月、日（enabled）在文字后带一个点。
 */
public class ViewWheelDate extends NumberPicker {

    public interface OnWheelListener {
        void onSelected(int index);
    }

    public ViewWheelDate(Context context) {
        super(context);
    }

    public ViewWheelDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setYears(List<DataWheelDate> years, int index) {
        String[] labels = new String[years.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(years.get(i).year);
        }
        setLabels(labels, index);
    }

    public void setMonths(List<DataWheelDate.DataWheelMonth> months, int index) {
        String[] labels = new String[months.size()];
        for (int i = 0; i < labels.length; i++) {
            // Only months and days can carry the " •" suffix; year labels are the bare number.
            labels[i] = months.get(i).month + (months.get(i).enabled ? " •" : "");
        }
        setLabels(labels, index);
    }

    public void setDays(List<DataWheelDate.DataWheelDay> days, int index) {
        String[] labels = new String[days.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = days.get(i).day + (days.get(i).enabled ? " •" : "");
        }
        setLabels(labels, index);
    }

    public void setListener(OnWheelListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onSelected(newVal));
    }

    private void setLabels(String[] labels, int index) {
        // 先清掉旧文字，再改范围，避免新范围比旧文字数组长
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still leaves a range of 0..0, and no labels are set for it.
        setMaxValue(Math.max(labels.length - 1, 0));
        if (labels.length > 0) {
            setDisplayedValues(labels);
        }
        // The index is clamped into range: -1 becomes 0, and 9 with five labels becomes 4.
        setValue(Math.min(Math.max(index, 0), Math.max(labels.length - 1, 0)));
    }
}
