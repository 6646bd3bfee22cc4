/*
 * Shows a full-screen prompt for a device password, entered in a code-input view. When the code is
 * complete the input view calls the listener the caller supplied. Each time the view is built the
 * code is cleared, and the soft keyboard is raised shortly after. dismiss also clears the code, so
 * a reused instance starts empty. The caller can replace the cancel action and the background
 * image before showing it.
 */
package libm.cameraapp.main.ui.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MainDialogDevicePassBinding;

import libp.camera.com.ComDialogFragment;
import libp.camera.tool.UtilLog;
import libp.camera.ui.verify.ViewVerifyCode;

public class DialogDevicePass extends ComDialogFragment {

    private MainDialogDevicePassBinding binding;
    private View.OnClickListener cancelClick;
    private ViewVerifyCode.OnCodeFinishListener codeFinishListener;
    private Drawable background;
    // Instances made by the no-argument constructor dismiss themselves instead of showing
    private boolean suppressed;

    public DialogDevicePass() {
        super(true);
        suppressed = true;
    }

    public DialogDevicePass(boolean z) {
        super(z);
    }

    private void clearCode() {
        if (binding != null)
            binding.verifyCode.clearCode();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void focusCode() {
        if (binding != null) {
            binding.verifyCode.showSoftInput();
        }
    }

    /**
     * Clears any entered digits first. If a normal dismiss throws, for example after the host has
     * saved its state, the error is logged and the dialog is closed with state loss allowed.
     */
    @Override
    public void dismiss() {
        if (binding != null)
            binding.verifyCode.clearCode();
        try {
            super.dismiss();
        } catch (Exception e) {
            UtilLog.logError(DialogDevicePass.class.getSimpleName(), " dismiss : " + e.toString());
            super.dismissAllowingStateLoss();
        }
    }


    /**
     * Posting defers the clear until the input view has run its pending layout and messages,
     * instead of clearing immediately.
     */
    public void clearCodeLater() {
        if (binding != null)
            binding.verifyCode.post(() -> clearCode());
    }


    public void setBackgroundImage(Drawable background) {
        this.background = background;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_dialog_device_pass, container, false);

        binding = DataBindingUtil.bind(view);
        if (binding == null || suppressed) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }

        // A null listener is passed on as is, and what the code view then does on completion is up
        // to that view.
        binding.verifyCode.setOnCodeFinishListener(codeFinishListener);

        if (background != null)
            binding.bgView.setBackground(background);

        clearCodeLater();
        if (cancelClick != null)
            binding.btnCancel.setOnClickListener(cancelClick);
        else
            binding.btnCancel.setOnClickListener(v -> onCloseClick(v));

        if (binding != null)
            binding.verifyCode.postDelayed(() -> focusCode(), 200);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public void setCancelClick(View.OnClickListener cancelClick) {
        this.cancelClick = cancelClick;
    }

    public void setOnCodeFinishListener(ViewVerifyCode.OnCodeFinishListener listener) {
        this.codeFinishListener = listener;
    }
}
