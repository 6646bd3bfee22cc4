/*
 * Shows a dialog with a title, a message and a single OK button that dismisses it unless a custom
 * listener was set. Title and message come from the constructor and are applied once in
 * onCreateView. onStart then sizes the window to 68 percent of the current window width.
 */
package libp.camera.com.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetricsCalculator;

import libp.camera.com.ComDialogFragment;
import libp.camera.com.R;
import libp.camera.com.databinding.ComDialogSimpleBinding;

public class DialogSimple extends ComDialogFragment {

    private String message;
    private String title;
    private String okText;
    private View.OnClickListener okClickListener;
    private boolean disabled;

    /**
     * The no-arg instance, as made on framework re-creation, is disabled and dismissed as soon as
     * its view is created.
     */
    public DialogSimple() {
        super(true);
        disabled = true;
    }


    public DialogSimple(String dialogTitle, String message, boolean isLock) {
        super(isLock);
        this.title = dialogTitle;
        this.message = message;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_dialog_simple, container, false);
        ComDialogSimpleBinding dialogSimpleBinding = DataBindingUtil.bind(view);
        if (dialogSimpleBinding == null || disabled) {
            if (isAdded()) dismiss();
            return view;
        }

        dialogSimpleBinding.tvTitle.setText(title);
        dialogSimpleBinding.tvMessage.setText(message);

        // Empty or null OK text falls back to the R.string.ok resource.
        if (!TextUtils.isEmpty(okText))
            dialogSimpleBinding.btnOk.setText(okText);
        else
            dialogSimpleBinding.btnOk.setText(R.string.ok);

        // A custom listener replaces dismissal, so it has to close the dialog itself if that is
        // wanted.
        if (okClickListener != null)
            dialogSimpleBinding.btnOk.setOnClickListener(okClickListener);
        else
            dialogSimpleBinding.btnOk.setOnClickListener(this::onOkClicked);

        return view;
    }


    private void onOkClicked(View view) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example a 1440 px wide window gives 979 px after truncation; height wraps the
        // content.
        int width = (int) (WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity()).getBounds().width() * 0.68);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setViewClick(View.OnClickListener okListener) {
        this.okClickListener = okListener;
    }
}
