/*
 * Shows a bottom action menu with up to four items, where the third and fourth rows and a footer
 * can be hidden. The caller sets the visibility flags and click listeners before showing it,
 * because onCreateView reads them only once. Cancel closes the menu, while item actions are left
 * entirely to the caller's listeners.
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

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogDeviceMenuBinding;

import libp.camera.com.ComDialogFragment;

public class DialogDeviceMenu extends ComDialogFragment {

    MasterDialogDeviceMenuBinding binding;

    private View.OnClickListener firstClick, secondClick, thirdClick, fourthClick;
    // Instances made by the no-argument constructor dismiss themselves instead of showing
    private boolean suppressed, topVisible, bottomVisible;
    /**
     * The footer is hidden unless setFooterVisibility is called. It takes a View visibility
     * constant such as VISIBLE or GONE.
     */
    private int footerVisibility = View.GONE;

    public DialogDeviceMenu() {
        super(true);
        suppressed = true;
    }

    public DialogDeviceMenu(boolean z) {
        super(z);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Despite its name, this flag controls the third item and its divider line.
     */
    public void setTopVisible(boolean topVisible) {
        this.topVisible = topVisible;
    }

    public void setFooterVisibility(int footerVisibility) {
        this.footerVisibility = footerVisibility;
    }

    /**
     * Controls the fourth item and its divider line. Both it and topVisible default to false, so a
     * new menu shows only two items.
     */
    public void setBottomVisible(boolean bottomVisible) {
        this.bottomVisible = bottomVisible;
    }

    /**
     * Any listener may be null. That item then gets no click handler from this class, and tapping
     * it does nothing here.
     */
    public void setClickListeners(View.OnClickListener firstClick, View.OnClickListener secondClick, View.OnClickListener thirdClick, View.OnClickListener fourthClick) {
        this.firstClick = firstClick;
        this.secondClick = secondClick;
        this.thirdClick = thirdClick;
        this.fourthClick = fourthClick;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_device_menu, container, false);

        binding = DataBindingUtil.bind(view);
        if (binding == null || suppressed) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }
        binding.itemThird.setVisibility(topVisible ? View.VISIBLE : View.GONE);
        binding.lineThird.setVisibility(topVisible ? View.VISIBLE : View.GONE);
        binding.itemFourth.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
        binding.lineFourth.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);

        binding.footer.setVisibility(footerVisibility);
        // Listeners are only attached, never removed, so a second show with nulls keeps no stale
        // handlers only because the view is rebuilt.
        if (secondClick != null)
            binding.itemSecond.setOnClickListener(secondClick);
        if (firstClick != null)
            binding.itemFirst.setOnClickListener(firstClick);
        if (thirdClick != null)
            binding.itemThird.setOnClickListener(thirdClick);
        if (fourthClick != null)
            binding.itemFourth.setOnClickListener(fourthClick);

        binding.btnCancel.setOnClickListener(v -> onCloseClick(v));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Pins the menu to the bottom edge at the full current window width, with height set by
        // its content.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        WindowMetrics bounds =WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        int width = bounds.getBounds().width();
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
