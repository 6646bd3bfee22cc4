/*
 * Shows an update prompt with a message, an update button and an optional close icon, sized to
 * part of the screen width. Callers set the message, the close-button flag and the update listener
 * through the setters before the view is created, because onCreateView reads them only once.
 */
package libm.cameraapp.main.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogAppUpBinding;

import libp.camera.com.ComDialogFragment;

public class DialogAppUp extends ComDialogFragment {

    private String message;
    private boolean showCloseButton;
    private View.OnClickListener clickListener;

    protected DialogAppUp() {
        super(false);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_app_up, container, false);
        MasterDialogAppUpBinding binding = DataBindingUtil.bind(view);

        // Without a listener, the update button does nothing.
        if (clickListener != null) {
            binding.btnUpdate.setOnClickListener(clickListener);
        }

        binding.tvContent.setText(message);
        binding.ivClose.setOnClickListener(this::onCloseClick);
        // The close icon stays GONE unless setShowCloseButton(true) was called, and tapping it
        // only dismisses.
        binding.ivClose.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Width is 68% of the screen width, cut to an int, so 1080 gives 734. Height follows the
        // content.
        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.68), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setViewClickListener(View.OnClickListener click) {
        this.clickListener = click;
    }
}
