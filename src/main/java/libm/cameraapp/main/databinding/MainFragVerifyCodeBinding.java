/*
 * Exposes the five views of the main_frag_verify_code layout: a confirm button, three TextViews
 * (tvDes, tvHelp, tvResend) and a ViewVerifyCode. The static inflate overloads inflate the layout,
 * and bind wraps an existing view. Both return a concrete subclass that has already located the
 * views and passed them to the protected constructor. The class keeps only these final references.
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

/** Binding of res/layout/main_frag_verify_code.xml, in the form the data binding compiler generates. */
public abstract class MainFragVerifyCodeBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnConfirm;

  @NonNull
  public final android.widget.TextView tvDes;

  @NonNull
  public final android.widget.TextView tvHelp;

  @NonNull
  public final android.widget.TextView tvResend;

  @NonNull
  public final libp.camera.ui.verify.ViewVerifyCode viewVerifyCode;

  /**
   * Parameter order must line up with slots 1 to 5 of the subclass's bindings array.
   */
  protected MainFragVerifyCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnConfirm, android.widget.TextView tvDes, android.widget.TextView tvHelp, android.widget.TextView tvResend, libp.camera.ui.verify.ViewVerifyCode viewVerifyCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.tvDes = tvDes;
    this.tvHelp = tvHelp;
    this.tvResend = tvResend;
    this.viewVerifyCode = viewVerifyCode;
  }

  /**
   * Inflates main_frag_verify_code with the default component. root becomes the parent only when
   * attachToRoot is true.
   */
  @NonNull
  public static MainFragVerifyCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.main_frag_verify_code, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  /**
   * No parent and no attach: the caller must place the returned root itself.
   */
  @NonNull
  public static MainFragVerifyCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Works only for a view inflated from main_frag_verify_code, whose layout id selects this type
   * for the cast.
   */
  @NonNull
  public static MainFragVerifyCodeBinding bind(@NonNull View view) {
    return (MainFragVerifyCodeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.main_frag_verify_code);
  }
}
