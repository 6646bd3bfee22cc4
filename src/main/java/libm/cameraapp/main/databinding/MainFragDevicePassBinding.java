/*
 * Exposes typed, final references to the six views of the main_frag_device_pass layout: three
 * buttons, a divider, the device icon and the device name text. A caller gets an instance from one
 * of the static inflate methods, which inflate the layout, or from bind, which wraps a view
 * already inflated from it. Either way a concrete subclass locates the views and passes them to
 * the protected constructor, which assigns each field exactly once. The class has no variable
 * setters, so it only exposes views and carries no data.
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

/** Binding of res/layout/main_frag_device_pass.xml, in the form the data binding compiler generates. */
public abstract class MainFragDevicePassBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnChangePass;

  @NonNull
  public final android.widget.Button btnClearPass;

  @NonNull
  public final android.widget.Button btnSetPass;

  @NonNull
  public final android.view.View divider;

  @NonNull
  public final android.widget.ImageView ivDeviceIcon;

  @NonNull
  public final android.widget.TextView tvDeviceName;

  /**
   * Receives views the subclass has already found in the inflated tree. Each field is final and
   * set here once, so a caller may keep a field for as long as it keeps the binding.
   */
  protected MainFragDevicePassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnChangePass, android.widget.Button btnClearPass, android.widget.Button btnSetPass, android.view.View divider, android.widget.ImageView ivDeviceIcon, android.widget.TextView tvDeviceName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnChangePass = btnChangePass;
    this.btnClearPass = btnClearPass;
    this.btnSetPass = btnSetPass;
    this.divider = divider;
    this.ivDeviceIcon = ivDeviceIcon;
    this.tvDeviceName = tvDeviceName;
  }

  /**
   * Inflates main_frag_device_pass with the default binding component. When attachToRoot is true
   * the new view is added to root. When it is false, root only supplies layout parameters and may
   * be null.
   */
  @NonNull
  public static MainFragDevicePassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.main_frag_device_pass, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passes a null parent and false, so the inflated root gets no parent layout parameters and the
   * caller must attach it.
   */
  @NonNull
  public static MainFragDevicePassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view must have been inflated from main_frag_device_pass. The layout id picks this binding
   * type, so the cast from ViewDataBinding holds.
   */
  @NonNull
  public static MainFragDevicePassBinding bind(@NonNull View view) {
    return (MainFragDevicePassBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.main_frag_device_pass);
  }
}
