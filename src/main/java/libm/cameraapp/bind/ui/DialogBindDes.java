/*
 * A dialog fragment showing a title, a scrollable body text and a close button, sized to 68% of
 * the window width when it starts. The no-argument constructor marks it empty, and an empty dialog
 * dismisses itself as soon as its view is created.
 */
package libm.cameraapp.bind.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import libm.cameraapp.bind.R;
import libm.cameraapp.bind.databinding.BindDialogDesBinding;

import libp.camera.com.ComDialogFragment;

/**
 * 绑定说明对话框
 */
public class DialogBindDes extends ComDialogFragment {
    private String title;
    private String content;
    // 无标题和内容时为true，弹窗直接关闭
    private boolean empty;

    public DialogBindDes() {
        super(true);
        empty = true;
    }

    /**
     * title and content live only in fields, so they are present just for an instance built
     * through this constructor.
     */
    public DialogBindDes(String title, String content, boolean cancelAble) {
        super(cancelAble);
        this.title = title;
        this.content = content;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_dialog_des, container, false);
        BindDialogDesBinding ui = (BindDialogDesBinding) DataBindingUtil.bind(view);
        // dismiss needs the fragment to be attached, hence the isAdded guard; the inflated view is
        // still returned so view creation completes.
        if ((ui == null) || empty) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }

        ui.b.setOnClickListener(v -> onCloseClick(v));

        ui.d.setText(title);
        // The scrolling movement method lets long content scroll inside its text view.
        ui.c.setMovementMethod(ScrollingMovementMethod.getInstance());
        ui.c.setText(content);

        return view;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowMetrics windowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        // Width is 68% of the current window bounds, truncated to int; a 1080-pixel-wide window
        // gives 734. Height wraps the content.
        int windowWidth = (int) (windowMetrics.getBounds().width() * 0.68);
        getDialog().getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
