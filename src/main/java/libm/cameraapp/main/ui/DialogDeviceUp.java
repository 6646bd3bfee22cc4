/*
 * Shows a centred dialog that first presents a title, a text and confirm/close buttons, then,
 * after showContent is called, swaps to a progress title, hint and bar. The caller passes the
 * confirm listener to the constructor and sets the title before the view is built, then drives the
 * bar through setProgress. A Disposable handed in through setDisposable is tied to the dialog's
 * lifetime: every dismiss, including the one from the close button, disposes it first.
 */
package libm.cameraapp.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.blankj.utilcode.util.ScreenUtils;

import io.reactivex.disposables.Disposable;

import libm.cameraapp.main.R$layout;
import libm.cameraapp.main.R$style;
import libm.cameraapp.main.databinding.MasterDialogEquipmentUpBinding;

import libp.camera.com.ComDialogFragment;

public class DialogDeviceUp extends ComDialogFragment {
    /**
     * Null until onCreateView runs; the progress and showContent methods check it, so calls made
     * earlier are ignored.
     */
    private MasterDialogEquipmentUpBinding binding;
    private final View.OnClickListener clickListener;
    /**
     * Subscription owned by the dialog and disposed in dismiss, so the work it tracks stops when
     * the dialog closes.
     */
    private Disposable disposable;
    private String title;

    public Disposable getDisposable() {
        return this.disposable;
    }

    /**
     * Returns an empty string instead of null; onCreateView still passes the raw field to the
     * title view.
     */
    public String getTitle() {
        String str = this.title;
        return str != null ? str : "";
    }

    public void setDisposable(Disposable bVar) {
        this.disposable = bVar;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public DialogDeviceUp(View.OnClickListener onClickListener, boolean z) {
        super(z);
        this.clickListener = onClickListener;
    }

    @Override
    public void dismiss() {
        // Disposing first means the tracked work stops even if the dismiss below throws.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
        }
        // If super.dismiss() throws, the error is printed and the dialog is removed with
        // dismissAllowingStateLoss instead, so closing does not crash the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Reports 0 before the view exists, otherwise the bar's current value on the 0..100 scale set
     * in onCreateView.
     */
    public int getProgress() {
        MasterDialogEquipmentUpBinding masterDialogEquipmentUpBinding = this.binding;
        if (masterDialogEquipmentUpBinding == null) {
            return 0;
        }
        return masterDialogEquipmentUpBinding.progressBar.getProgress();
    }

    public void setProgress(int i) {
        MasterDialogEquipmentUpBinding masterDialogEquipmentUpBinding = this.binding;
        if (masterDialogEquipmentUpBinding != null) {
            masterDialogEquipmentUpBinding.progressBar.setProgress(i);
        }
    }

    // Switches the dialog to the progress views and hides the prompt views
    public void showContent() {
        MasterDialogEquipmentUpBinding masterDialogEquipmentUpBinding = this.binding;
        if (masterDialogEquipmentUpBinding != null) {
            masterDialogEquipmentUpBinding.progressTitle.setVisibility(0);
            masterDialogEquipmentUpBinding.progressHint.setVisibility(0);
            masterDialogEquipmentUpBinding.progressBar.setVisibility(0);
            masterDialogEquipmentUpBinding.tvContent.setVisibility(8);
            masterDialogEquipmentUpBinding.tvTitle.setVisibility(8);
            masterDialogEquipmentUpBinding.btnConfirm.setVisibility(8);
            masterDialogEquipmentUpBinding.btnClose.setVisibility(8);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE, so no title bar is drawn above the layout.
        setStyle(1, R$style.FadeDialog);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R$layout.master_dialog_equipment_up, viewGroup, false);
        this.binding = (MasterDialogEquipmentUpBinding) DataBindingUtil.bind(inflate);
        // The confirm listener is attached only if one was given, and the title must be set before
        // this point to appear.
        if (this.clickListener != null) {
            this.binding.btnConfirm.setOnClickListener(this.clickListener);
        }
        this.binding.tvTitle.setText(this.title);
        // With a maximum of 100, setProgress values read as percentages; for example 45 fills 45%
        // of the bar.
        this.binding.progressBar.setMax(100);
        this.binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DialogDeviceUp.this.onCloseClick(view);
            }
        });
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 68% of the value from ScreenUtils.getScreenWidth(), for example 1080 gives 734; height wraps
        // content.
        getDialog().getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.68d), -2);
    }

    private void onCloseClick(View view) {
        dismiss();
    }
}
