/*
 * Shows a bottom sheet with one wheel for choosing an event from a list the caller supplies,
 * starting at a given index. Turning the wheel only updates selectedIndex. The caller's confirm
 * listener reads the choice through getSelectedIndex and must close the dialog itself. Cancel just
 * dismisses it.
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

import java.util.ArrayList;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogEventBinding;

import libp.camera.com.ComDialogFragment;

public class DialogEvent extends ComDialogFragment {

    MasterDialogEventBinding binding;
    private View.OnClickListener clickListener;
    private ArrayList events;
    /**
     * Holds a wheel index, not an event. It starts at the value passed to setData and changes only
     * through the wheel callback.
     */
    private int selectedIndex;

    public DialogEvent() {
        super(true);
    }

    public DialogEvent(boolean z) {
        super(z);
    }

    private void setSelectedIndex(int value) {
        selectedIndex = value;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Must be called before the view is created. Without events the dialog closes itself as soon
     * as it is built.
     */
    public void setData(ArrayList events, int selectedIndex) {
        this.events = events;
        this.selectedIndex = selectedIndex;
    }

    public void setViewClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_event, container, false);

        binding = DataBindingUtil.bind(view);
        if (binding == null || events == null) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }
        // The wheel starts at the given index. Whether an index outside the list is accepted
        // depends on the wheel view.
        binding.wheelEvent.setEvents(events, selectedIndex);

        binding.wheelEvent.setListener(value -> setSelectedIndex(value));
        if (clickListener != null)
            binding.btnConfirm.setOnClickListener(clickListener);

        binding.btnCancel.setOnClickListener(v -> onCloseClick(v));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Anchors the sheet to the bottom at the full current window width, with height following
        // its content.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowMetrics bounds =WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        int width = bounds.getBounds().width();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
