/*
 * Shows a titled dialog with an optional message, a confirm button and a second button that can be
 * locked behind a three-step countdown. Setters store texts, listeners and the countdown flag, and
 * onCreateView applies them. In countdown mode onCreateView starts an RxJava one-second interval
 * on the main thread that drives onTick. The same Disposable is disposed when the countdown ends,
 * when the view is rebuilt and in dismiss.
 */
package libp.camera.com.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetricsCalculator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import libp.camera.com.ComDialogFragment;
import libp.camera.com.R;
import libp.camera.com.databinding.ComDialogDes1Binding;
import libp.camera.tool.UtilLog;

public class DialogDes_1 extends ComDialogFragment {

    private String message;
    private String title;
    private String label;
    private ComDialogDes1Binding binding;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener countdownClickListener;
    private String confirmText;
    private boolean showCountdown = false;
    /**
     * Handle of the running countdown timer; null until a countdown has been started.
     */
    private Disposable countdown;
    private boolean disabled;


    public DialogDes_1(String dialogTitle, String message, boolean isLock) {
        super(isLock);
        this.title = dialogTitle;
        this.message = message;
    }


    /**
     * An instance built without arguments, as on framework re-creation, is disabled and dismissed
     * as soon as its view is created.
     */
    public DialogDes_1() {
        super(true);
        disabled = true;
    }

    public void setConfirmText(String btnOkText) {
        confirmText = btnOkText;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public void setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setClickListeners(View.OnClickListener confirmClick, View.OnClickListener countdownClick) {
        confirmClickListener = confirmClick;
        countdownClickListener = countdownClick;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_dialog_des1, container, false);
        binding = DataBindingUtil.bind(view);
        if (binding == null || disabled) {
            if (isAdded()) dismiss();
            return view;
        }

        // With no message the message view keeps its layout visibility.
        if (message != null) {
            binding.tvMessage.setVisibility(View.VISIBLE);
            binding.tvMessage.setText(message);
        }
        binding.tvTitle.setText(title);
        binding.btnConfirm.setOnClickListener(confirmClickListener != null ? confirmClickListener : this::onConfirm);
        if (confirmText != null) binding.btnConfirm.setText(confirmText);

        if (countdownClickListener != null) {
            binding.btnCountdown.setOnClickListener(countdownClickListener);
        }
        // Stops any countdown left from an earlier view of this fragment before a new one may
        // start.
        if (countdown != null) {
            if (!countdown.isDisposed())
                countdown.dispose();
        }

        if (showCountdown) {
            // The button starts disabled and grey, showing the label with 3, for example
            // "Delete(3)".
            updateCountdownButton(false, R.color.color9D, String.format(Locale.ENGLISH, "%s(3)", label));
            // A one-element array lets the lambda change the count.
            final Integer[] count = {3};
            // Ticks arrive on the main thread because onTick updates views.
            countdown = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> onTick(count, tick));
        } else {
            if (label != null) binding.btnCountdown.setText(label);

        }

        return view;
    }


    private void onConfirm(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Each tick lowers the count and shows it: ticks 1 to 3 show 2, 1 and 0. Tick 4 finds 0, so it
     * enables the button in the primary color with the bare label and stops the timer. The button
     * unlocks about four seconds after the view is created.
     */
    private void onTick(Integer[] count, Long tick) {
        if (binding == null) {
            return;
        }

        if (count[0] <= -1) {
            if (countdown != null) {
                if (!countdown.isDisposed()) {
                    countdown.dispose();
                }
            }
            return;
        } else if (count[0] > 0) {
            count[0]--;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            binding.btnCountdown.setText(String.format(Locale.ENGLISH, "%s(%d)", label, count[0]));
        } else {
            updateCountdownButton(true, R.color.colorPrimaryDark, label);
            if (countdown != null) {
                if (!countdown.isDisposed()) {
                    countdown.dispose();
                }
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        int width = (int) (WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity()).getBounds().width() * 0.68);
        getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void dismiss() {
        // The timer is stopped first so no tick updates views of a dismissed dialog.
        if (countdown != null) {
            if (!countdown.isDisposed()) {
                countdown.dispose();
            }
        }
        // If a normal dismiss throws, for instance after the host state was saved, the error is
        // logged and the dialog is dismissed allowing state loss.
        try {
            super.dismiss();
        } catch (Exception e) {
            UtilLog.logError(DialogDes_1.class.getSimpleName(), " dismiss : " + e.toString());
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Enabled and clickable always change together, so the button reacts only after the countdown
     * ends.
     */
    private void updateCountdownButton(boolean countdownBtnState, int countdownBtnTextColor, String countdownBtnText) {
        binding.btnCountdown.setEnabled(countdownBtnState);
        binding.btnCountdown.setClickable(countdownBtnState);
        binding.btnCountdown.setTextColor(ResourcesCompat.getColor(getResources(), countdownBtnTextColor, null));
        binding.btnCountdown.setText(countdownBtnText);
    }

}
