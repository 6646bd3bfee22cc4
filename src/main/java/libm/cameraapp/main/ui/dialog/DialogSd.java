/*
 * A bottom sheet spanning the screen width, with an action button whose listener the caller
 * supplies and a close button that dismisses it.
 */
package libm.cameraapp.main.ui.dialog;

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

import com.blankj.utilcode.util.ScreenUtils;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogSdBinding;

import libp.camera.com.ComDialogFragment;

public class DialogSd extends ComDialogFragment {

    private View.OnClickListener clickListener;

    MasterDialogSdBinding binding;

    /**
     * cancelable is handed to ComDialogFragment, which controls whether the dialog can be
     * cancelled.
     */
    public DialogSd(boolean cancelable) {
        super(cancelable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, libm.cameraapp.main.R.style.TranslateDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.master_dialog_sd, container, false);
        binding = DataBindingUtil.bind(view);

        // The action listener is attached only here, so setViewClickListener has to be called
        // before the view is created.
        if (clickListener != null) {
            binding.btnAction.setOnClickListener(clickListener);
        }

        binding.btnClose.setOnClickListener(this::onCloseClick);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width from ScreenUtils.getScreenWidth(), height sized to content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(), WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Dismisses through the fragment's dismiss.
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Stores the action-button listener; it is applied in onCreateView.
     */
    public void setViewClickListener(View.OnClickListener click) {
        this.clickListener = click;
    }

}
