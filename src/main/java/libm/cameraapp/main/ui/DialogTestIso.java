/*
 * A centred, non-cancelable dialog whose single action button runs a listener supplied by the
 * caller, sized to 80% of the screen width and to its content's height.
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

import com.blankj.utilcode.util.ScreenUtils;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogTestIsoBinding;

import libp.camera.com.ComDialogFragment;

public class DialogTestIso extends ComDialogFragment {

    MasterDialogTestIsoBinding binding;

    private View.OnClickListener clickListener;

    /**
     * Passes false, so the dialog cannot be cancelled.
     */
    protected DialogTestIso() {
        super(false);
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
        View view = inflater.inflate(R.layout.master_dialog_test_iso, container, false);
        binding = DataBindingUtil.bind(view);

        // The listener is applied only here, so setViewClickListener must be called before the
        // view is created; a later call does not reach the button.
        if (clickListener != null) {
            binding.btnAction.setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Width is 80% of ScreenUtils.getScreenWidth(), e.g. 1080 gives 864.
        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.8),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Stores the action-button listener; see onCreateView for when it takes effect.
     */
    public void setViewClickListener(View.OnClickListener click) {
        this.clickListener = click;
    }

}
