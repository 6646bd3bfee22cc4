/*
 * Exposes the views of the main_frag_device_pass_clear layout as final fields: a confirm button,
 * the device icon and name, a forget-pass icon and text, and a ViewVerifyCode. The static inflate
 * and bind methods return a concrete subclass whose constructor has already located every view and
 * passed it here. Nothing here holds state beyond these references, and the class has no data
 * variables to set.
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

/** Binding of res/layout/main_frag_device_pass_clear.xml, in the form the data binding compiler generates. */
public abstract class MainFragDevicePassClearBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.ImageView ivDeviceIcon;

  @NonNull
  public final android.widget.ImageView ivForgetPass;

  @NonNull
  public final android.widget.TextView tvDeviceName;

  @NonNull
  public final android.widget.TextView tvForgetPass;

  @NonNull
  public final libp.camera.ui.verify.ViewVerifyCode verifyCode;

  /**
   * Each argument is assigned to its final field once. The order of parameters must match the
   * order in which the subclass reads slots 1 to 6 of its bindings array.
   */
  protected MainFragDevicePassClearBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.ImageView ivDeviceIcon, android.widget.ImageView ivForgetPass, android.widget.TextView tvDeviceName, android.widget.TextView tvForgetPass, libp.camera.ui.verify.ViewVerifyCode verifyCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.ivDeviceIcon = ivDeviceIcon;
    this.ivForgetPass = ivForgetPass;
    this.tvDeviceName = tvDeviceName;
    this.tvForgetPass = tvForgetPass;
    this.verifyCode = verifyCode;
  }

  /**
   * Inflates main_frag_device_pass_clear through the default component. root is only a parent when
   * attachToRoot is true. Otherwise it lends layout parameters, or none if it is null.
   */
  @NonNull
  public static MainFragDevicePassClearBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.main_frag_device_pass_clear, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Uses no parent and does not attach, leaving placement of the returned root to the caller.
   */
  @NonNull
  public static MainFragDevicePassClearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Expects a view inflated from main_frag_device_pass_clear, since that layout id selects this
   * binding class for the cast.
   */
  @NonNull
  public static MainFragDevicePassClearBinding bind(@NonNull View view) {
    return (MainFragDevicePassClearBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.main_frag_device_pass_clear);
  }
}
