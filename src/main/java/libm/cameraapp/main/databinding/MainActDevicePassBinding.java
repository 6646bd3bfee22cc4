/*
 * Gives typed access to the device password screen's layout, of which only the toolbar is exposed.
 * The static methods create or wrap the layout and return this type.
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

/** Binding of res/layout/main_act_device_pass.xml, in the form the data binding compiler generates. */
public abstract class MainActDevicePassBinding extends ViewDataBinding {
  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  /**
   * Only the toolbar is passed up and kept.
   */
  protected MainActDevicePassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.appcompat.widget.Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
  }

  @NonNull
  public static MainActDevicePassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // When a root is given with attachToRoot false, the root only lends its layout params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.main_act_device_pass, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MainActDevicePassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActDevicePassBinding bind(@NonNull View view) {
    // Expects the root view of main_act_device_pass.
    return (MainActDevicePassBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.main_act_device_pass);
  }
}
