/*
 * Exposes the confirm button, the device-name EditText and the toolbar of the
 * master_act_device_name layout as final fields. A concrete subclass finds these views when
 * inflate or bind runs and passes them to the protected constructor. The binding holds no values,
 * so the entered name is read from etDeviceName directly.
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

/** Binding of res/layout/master_act_device_name.xml, in the form the data binding compiler generates. */
public abstract class MasterActDeviceNameBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.EditText etDeviceName;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * The three views are assigned once, in the order btnConfirm, etDeviceName, toolbar, which a
   * subclass's arguments must follow.
   */
  protected MasterActDeviceNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.EditText etDeviceName, androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.etDeviceName = etDeviceName;
    this.toolbar = toolbar;
  }

  /**
   * Inflates master_act_device_name with the default component, attaching to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static MasterActDeviceNameBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_device_name, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Returns an unattached root, since it passes a null parent and false.
   */
  @NonNull
  public static MasterActDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view must be inflated from master_act_device_name, because that layout id selects this
   * binding type for the cast.
   */
  @NonNull
  public static MasterActDeviceNameBinding bind(@NonNull View view) {
    return (MasterActDeviceNameBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_device_name);
  }
}
