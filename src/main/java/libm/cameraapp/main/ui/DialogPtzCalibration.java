/*
 * Full-width bottom dialog offering a primary and a secondary action button plus a close button
 * that just dismisses it. Both action listeners come from setClickListeners and are attached only
 * when the view is created, so they must be set before the dialog is shown.
 */
package libm.cameraapp.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.blankj.utilcode.util.ScreenUtils;

import libm.cameraapp.main.R$layout;
import libm.cameraapp.main.R$style;
import libm.cameraapp.main.databinding.MasterDialogPtzCalibrationBinding;

import libp.camera.com.ComDialogFragment;

public class DialogPtzCalibration extends ComDialogFragment {
    MasterDialogPtzCalibrationBinding binding;
    private View.OnClickListener primaryClickListener;
    private View.OnClickListener secondaryClickListener;

    /**
     * Either listener may be null; a null one leaves that button without a click handler from this
     * class.
     */
    public void setClickListeners(View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        this.primaryClickListener = onClickListener;
        this.secondaryClickListener = onClickListener2;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, so only the inflated layout is shown.
        setStyle(1, R$style.TranslateDialog);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R$layout.master_dialog_ptz_calibration, viewGroup, false);
        this.binding = (MasterDialogPtzCalibrationBinding) DataBindingUtil.bind(inflate);
        // Listeners are read here, once per view creation; changing them after the dialog is shown
        // does not affect the current buttons.
        if (this.primaryClickListener != null) {
            this.binding.btnPrimary.setOnClickListener(this.primaryClickListener);
        }
        if (this.secondaryClickListener != null) {
            this.binding.btnSecondary.setOnClickListener(this.secondaryClickListener);
        }
        this.binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DialogPtzCalibration.this.onCloseClick(view);
            }
        });
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width from ScreenUtils.getScreenWidth(), pinned to the bottom; -2 means the height wraps content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), -2);
    }

    public DialogPtzCalibration(boolean z) {
        super(z);
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
