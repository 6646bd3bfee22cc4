/*
 * Gives typed access to the five id-bearing views of register_frag_sms_code: the Button
 * btnConfirm, three TextViews and a ViewVerifyCode. The protected constructor stores each of them
 * once. Code obtains an instance in one of two ways: by inflating the layout with an inflate
 * overload, or by wrapping an already inflated root with bind. Both go through DataBindingUtil's
 * default component.
 */
package lib.camera.register.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import lib.camera.register.R;

/** Binding of res/layout/register_frag_sms_code.xml, in the form the data binding compiler generates. */
public abstract class RegisterFragSmsCodeBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.TextView tvCodeHelp;

  @NonNull
  public final android.widget.TextView tvDescription;

  @NonNull
  public final android.widget.TextView tvResend;

  @NonNull
  public final libp.camera.ui.verify.ViewVerifyCode viewVerifyCode;

  /**
   * The three TextViews share a type, so their order here must match the order in which the
   * mapping subclass passes them. A swap compiles without any error.
   */
  protected RegisterFragSmsCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.TextView tvCodeHelp, android.widget.TextView tvDescription, android.widget.TextView tvResend, libp.camera.ui.verify.ViewVerifyCode viewVerifyCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.tvCodeHelp = tvCodeHelp;
    this.tvDescription = tvDescription;
    this.tvResend = tvResend;
    this.viewVerifyCode = viewVerifyCode;
  }

  @NonNull
  public static RegisterFragSmsCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // inflateInternal returns the binding for the inflated root. With attachToRoot true, the root
    // is also added to the given parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_frag_sms_code, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterFragSmsCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFragSmsCodeBinding bind(@NonNull View view) {
    return (RegisterFragSmsCodeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_frag_sms_code);
  }
}
