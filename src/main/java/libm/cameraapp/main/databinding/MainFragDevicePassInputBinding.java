/*
 * Exposes the seven views of the main_frag_device_pass_input layout: a confirm button, two
 * EditText fields named for old and new pass, the device icon and name, and a forget-pass icon and
 * text. A concrete subclass locates them once and passes them to the protected constructor. The
 * static inflate overloads and bind are how callers obtain that subclass. The fields are final
 * references; reading text from the EditTexts goes straight to the views, since the binding stores
 * no values of its own.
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

/** Binding of res/layout/main_frag_device_pass_input.xml, in the form the data binding compiler generates. */
public abstract class MainFragDevicePassInputBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.EditText etOldPass;

  @NonNull
  public final android.widget.EditText etPass;

  @NonNull
  public final android.widget.ImageView ivDeviceIcon;

  @NonNull
  public final android.widget.ImageView ivForgetPass;

  @NonNull
  public final android.widget.TextView tvDeviceName;

  @NonNull
  public final android.widget.TextView tvForgetPass;

  /**
   * Assigns each view to its final field. The parameter order matches slots 1 to 7 of the
   * subclass's bindings array, so reordering one side without the other would put a view in the
   * wrong field.
   */
  protected MainFragDevicePassInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.EditText etOldPass, android.widget.EditText etPass, android.widget.ImageView ivDeviceIcon, android.widget.ImageView ivForgetPass, android.widget.TextView tvDeviceName, android.widget.TextView tvForgetPass) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.etOldPass = etOldPass;
    this.etPass = etPass;
    this.ivDeviceIcon = ivDeviceIcon;
    this.ivForgetPass = ivForgetPass;
    this.tvDeviceName = tvDeviceName;
    this.tvForgetPass = tvForgetPass;
  }

  /**
   * Inflates main_frag_device_pass_input with the default component, attaching to root only when
   * attachToRoot is true.
   */
  @NonNull
  public static MainFragDevicePassInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.main_frag_device_pass_input, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * Shorthand for inflate with a null parent and no attach, so the caller adds the returned root
   * to a container.
   */
  @NonNull
  public static MainFragDevicePassInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view given must come from main_frag_device_pass_input; its layout id is what makes this
   * cast valid.
   */
  @NonNull
  public static MainFragDevicePassInputBinding bind(@NonNull View view) {
    return (MainFragDevicePassInputBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.main_frag_device_pass_input);
  }
}
