/*
 * Exposes the seven views of the device-upgrade dialog layout as public final fields: two buttons,
 * four text views and a ProgressBar. It gives static entry points to inflate that layout or to
 * bind to a view already inflated from it. Every entry point goes through ViewDataBinding with the
 * default DataBindingComponent.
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

/** Binding of res/layout/master_dialog_device_up.xml, in the form the data binding compiler generates. */
public abstract class MasterDialogDeviceUpBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnCancel;

  @NonNull
  public final android.widget.Button btnUpgrade;

  @NonNull
  public final android.widget.TextView downloadTip;

  @NonNull
  public final android.widget.TextView downloadTitle;

  @NonNull
  public final android.widget.ProgressBar pbProgress;

  @NonNull
  public final android.widget.TextView tvVersion;

  @NonNull
  public final android.widget.TextView versionTitle;

  /**
   * Stores each located view once, and the argument order matches the order in which the subclass
   * reads the views from its bindings array.
   */
  protected MasterDialogDeviceUpBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnCancel, android.widget.Button btnUpgrade, android.widget.TextView downloadTip, android.widget.TextView downloadTitle, android.widget.ProgressBar pbProgress, android.widget.TextView tvVersion, android.widget.TextView versionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnUpgrade = btnUpgrade;
    this.downloadTip = downloadTip;
    this.downloadTitle = downloadTitle;
    this.pbProgress = pbProgress;
    this.tvVersion = tvVersion;
    this.versionTitle = versionTitle;
  }

  /**
   * When attachToRoot is true the inflated layout is added to root, and the layout resource is
   * always master_dialog_device_up.
   */
  @NonNull
  public static MasterDialogDeviceUpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_dialog_device_up, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterDialogDeviceUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterDialogDeviceUpBinding bind(@NonNull View view) {
    return (MasterDialogDeviceUpBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_dialog_device_up);
  }
}
