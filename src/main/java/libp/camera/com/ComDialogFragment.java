/*
 * Base dialog fragment that centers its window and applies one cancelable flag to outside touches,
 * the back key and an activity-level back callback. It reapplies screen density on orientation
 * changes. The back callback is tied to the fragment's lifecycle and is enabled only between
 * onStart and onStop, so it acts only while the fragment is started. show first removes this
 * instance from the manager before showing it again.
 */
package libp.camera.com;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.window.layout.WindowMetrics;
import androidx.window.layout.WindowMetricsCalculator;

import me.jessyan.autosize.AutoSize;

public class ComDialogFragment extends DialogFragment {

  //////////////////////// variable / 变量 ///////////////////////

  private final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
    @Override
    public void handleOnBackPressed() {
      if (cancelable) {
        dismiss();
      }
    }
  };
  //是否进行点击外围或返回键取消
  public boolean cancelable;

  public ComDialogFragment() {
    super();
  }

  public ComDialogFragment(boolean cancelable) {
    super();
    this.cancelable = cancelable;
  }

  //////////////////////// setter-getter / 变量使用 ///////////////////////
  public void setOutsideCancelable(boolean cancelable) {
    // The dialog reads this flag in onStart, so a change while it is shown affects touch and key
    // cancel only from the next start. The back callback reads the flag live.
    this.cancelable = cancelable;
  }

  //////////////////////// override / 生命 ///////////////////////
  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
      WindowMetrics metrics =
          WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(getActivity());
      // This uses the same ratio rule as ComBindAct, but it runs on every orientation change with
      // no comparison against a stored orientation.
      if (metrics.getBounds().height() * 1.0F / metrics.getBounds().width() < 1.5) {
        AutoSize.autoConvertDensity(getActivity(), 736.f, false);
      } else {
        AutoSize.autoConvertDensity(getActivity(), 414.f, true);
      }
    } else {
      AutoSize.autoConvertDensity(getActivity(), 736.f, true);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requireActivity().getOnBackPressedDispatcher()
        .addCallback(this, backCallback);
  }

  @Override
  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    Window window = dialog.getWindow();
    window.setGravity(Gravity.CENTER);
    //点击外围或返回键取消
    dialog.setCanceledOnTouchOutside(cancelable);
    dialog.setCancelable(cancelable);
    backCallback.setEnabled(true);
  }

  @Override
  public void onStop() {
    backCallback.setEnabled(false);
    super.onStop();
  }

  //////////////////////// Method / 方法 ///////////////////////
  @Override
  public void show(@NonNull FragmentManager manager, @Nullable String tag) {
    try {
      FragmentTransaction transaction = manager.beginTransaction();
      // Removing this instance first lets show be called again on a fragment that is still added.
      transaction.remove(this).commit();
      super.show(manager, tag);
    } catch (Exception e) {
      // On failure, an empty transaction is committed with state loss allowed and the error is
      // only printed, so the dialog is not shown.
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.commitAllowingStateLoss();
      e.printStackTrace();
    }

  }
}
