/*
 * Shows a firmware-update dialog with two states. The version state shows the new version text
 * with upgrade and cancel buttons. The download state shows a title, a tip and a progress bar.
 * showVersion and showDownloading switch between them by toggling the same views, and setUpgrading
 * and setProgress update the active state. Every update method returns quietly when no view exists
 * yet. text is stored first, so onCreateView can replay the last version string.
 */
package libm.cameraapp.main.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import io.reactivex.disposables.Disposable;

import libm.cameraapp.main.R;
import libm.cameraapp.main.databinding.MasterDialogDeviceUpBinding;

import libp.camera.com.ComDialogFragment;
import libp.camera.tool.UtilLog;

public class DialogDeviceUp extends ComDialogFragment {

    private MasterDialogDeviceUpBinding binding;
    private View.OnClickListener upgradeClick;
    private String text;
    // Instances made by the no-argument constructor dismiss themselves instead of showing
    private boolean suppressed;
    private Disposable disposable;

    public DialogDeviceUp() {
        super(true);
        suppressed = true;
    }

    public DialogDeviceUp(View.OnClickListener upgradeClick, boolean z) {
        super(z);
        this.upgradeClick = upgradeClick;
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    public String getText() {
        // Returns an empty string rather than null when no version text has been set.
        return text == null ? "" : text;
    }

    @Override
    public void dismiss() {
        // Disposes the held subscription if it is still active. If a normal dismiss throws, the
        // dialog falls back to dismissing with state loss allowed.
        if (disposable != null && !disposable.isDisposed())
            disposable.dispose();
        try {
            super.dismiss();
        } catch (Exception e) {
            UtilLog.logError(DialogDeviceUp.class.getSimpleName(), " dismiss : " + e.toString());
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * True only while the download state is showing, since only showDownloading makes the progress
     * bar visible.
     */
    public boolean isProgressVisible() {
        return binding != null && binding.pbProgress.getVisibility() == View.VISIBLE;
    }

    public void showVersion(String text) {
        // The text is stored before the binding check, so a call made before the view exists still
        // takes effect when onCreateView replays it.
        this.text = text;
        if (binding == null)
            return;
        binding.tvVersion.setText(text);
        binding.downloadTitle.setVisibility(View.GONE);
        binding.downloadTip.setVisibility(View.GONE);
        binding.pbProgress.setVisibility(View.GONE);
        // Resets the bar, so a later download starts from 0 rather than from an old value.
        binding.pbProgress.setProgress(0);

        binding.versionTitle.setVisibility(View.VISIBLE);
        binding.tvVersion.setVisibility(View.VISIBLE);
        binding.btnUpgrade.setVisibility(View.VISIBLE);
        binding.btnCancel.setVisibility(View.VISIBLE);
        setUpgrading(false);
    }

    /**
     * While upgrading, the button is disabled, its label switches to the fetching text, and its
     * alpha drops to 0.5 as a visual cue.
     */
    public void setUpgrading(boolean isUpgrading) {
        if (binding == null)
            return;
        binding.btnUpgrade.setEnabled(!isUpgrading);
        binding.btnUpgrade.setClickable(!isUpgrading);
        binding.btnUpgrade.setText(isUpgrading ? R.string.ver_up_fetching : R.string.ver_up_now);
        binding.btnUpgrade.setAlpha(isUpgrading ? 0.5f : 1f);
    }

    public void setProgress(int progress) {
            if (binding != null)
            binding.pbProgress.setProgress(progress);
    }

    /**
     * Hides the version views and both buttons, including cancel, so this state offers no button
     * to close the dialog.
     */
    public void showDownloading() {
        if (binding != null) {
            binding.downloadTitle.setVisibility(View.VISIBLE);
            binding.downloadTip.setVisibility(View.VISIBLE);
            binding.pbProgress.setVisibility(View.VISIBLE);

            binding.versionTitle.setVisibility(View.GONE);
            binding.tvVersion.setVisibility(View.GONE);
            binding.btnUpgrade.setVisibility(View.GONE);
            binding.btnCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FadeDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_dialog_device_up, container, false);

        binding = DataBindingUtil.bind(view);
        if (binding == null || suppressed) {
            if (isAdded()) {
                dismiss();
            }
            return view;
        }
        if (upgradeClick != null)
            binding.btnUpgrade.setOnClickListener(upgradeClick);

        binding.tvVersion.setText(text);
        binding.pbProgress.setMax(100);

        binding.btnCancel.setOnClickListener(v -> onCloseClick(v));

        // Resets the view to the version state with the last stored text and a re-enabled upgrade
        // button.
        showVersion(text);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowMetrics bounds =WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
        // Width is 68% of the current window, truncated: a 1080 px window gives 734 px, and height
        // follows the content.
        int width = (int) (bounds.getBounds().width() * 0.68);
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
