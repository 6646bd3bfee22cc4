/*
 * Shows an app update prompt at 68% of the window width, with a title, a confirm button wired to
 * an outside listener and an optional close button. The title, listener and close-button flag come
 * from setters that must be called before the view is created. A fragment restored from saved
 * state dismisses itself instead of showing.
 */
package libm.cameraapp.main.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogAppUpBinding;

import libp.camera.com.ComDialogFragment;

public class DialogAppUp extends ComDialogFragment {

    private String title;
    private OnClickListener viewClickListener;
    private boolean showCloseButton;
    /**
     * onCreate resets this to false for a fresh instance; it stays true only when restoring from
     * saved state, since the setter values are not saved and would be missing.
     */
    private boolean notReady = true;

    public DialogAppUp() {
        super(true);
    }

    private void onCloseClicked(View v) {
        this.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notReady = savedInstanceState != null;
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_app_up, container, false);
        MasterDialogAppUpBinding binding = DataBindingUtil.bind(view);
        if (binding != null
                && !notReady) {
            // set button click listener
            if (viewClickListener != null) {
                // Without a listener, the confirm button gets no click handler from this dialog.
                binding.btnConfirm.setOnClickListener(viewClickListener);
            }

            binding.tvTitle.setText(this.title);
            binding.btnClose.setOnClickListener(v -> {
                onCloseClicked(v);
            });
            // showCloseButton defaults to false, so the close button is hidden unless
            // setShowCloseButton(true) was called.
            binding.btnClose.setVisibility(this.showCloseButton ? View.VISIBLE : View.GONE);
        } else {
            if (this.isAdded()) {
                dismiss();
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowMetrics metrics = WindowMetricsCalculator.getOrCreate().
                computeCurrentWindowMetrics(getActivity());

        Rect bounds = metrics.getBounds();
        int screenWidth = bounds.width();
        // Example: a window 1080 pixels wide gives 734, since 734.4 is truncated.
        int val = (int) (screenWidth * 0.68);
        getDialog().getWindow().setLayout(val, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setViewClickListener(OnClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }
}
