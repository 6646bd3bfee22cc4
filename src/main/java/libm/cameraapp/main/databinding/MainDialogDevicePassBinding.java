/*
 * Gives typed access to the device password dialog: a background view, a cancel text and the
 * ViewVerifyCode input. inflate builds the dialog view with its binding, and bind wraps a view
 * that already exists. The three view fields are final and set once.
 */
package libm.cameraapp.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.main.R;

/** Binding of res/layout/main_dialog_device_pass.xml, in the form the data binding compiler generates. */
public abstract class MainDialogDevicePassBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View bgView;

  @NonNull
  public final android.widget.TextView btnCancel;

  @NonNull
  public final libp.camera.ui.verify.ViewVerifyCode verifyCode;

  /**
   * Stores the three views in the order the subclass found them.
   */
  protected MainDialogDevicePassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View bgView, android.widget.TextView btnCancel, libp.camera.ui.verify.ViewVerifyCode verifyCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgView = bgView;
    this.btnCancel = btnCancel;
    this.verifyCode = verifyCode;
  }

  @NonNull
  public static MainDialogDevicePassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // root is used only for layout params here unless attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.main_dialog_device_pass, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainDialogDevicePassBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached, with no layout params, until the dialog sets the view as its content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDialogDevicePassBinding bind(@NonNull View view) {
    // The view must be the root of main_dialog_device_pass.
    return (MainDialogDevicePassBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.main_dialog_device_pass);
  }
}
