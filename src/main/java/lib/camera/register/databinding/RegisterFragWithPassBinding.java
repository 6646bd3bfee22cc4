/*
 * Holds the five id-bearing views of register_frag_with_pass: btnLogin, the EditTexts etAccount
 * and etPass, and the TextViews tvCountry and tvRegister. The protected constructor stores each of
 * them once, and a subclass that maps the inflated tree supplies them. Callers reach an instance
 * through the inflate overloads, which inflate the layout, or through bind, which wraps an
 * existing root. Both paths use DataBindingUtil's default component.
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

/** Binding of res/layout/register_frag_with_pass.xml, in the form the data binding compiler generates. */
public abstract class RegisterFragWithPassBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button btnLogin;

  @NonNull
  public final android.widget.EditText etAccount;

  @NonNull
  public final android.widget.EditText etPass;

  @NonNull
  public final android.widget.TextView tvCountry;

  @NonNull
  public final android.widget.TextView tvRegister;

  /**
   * Both EditTexts share a type, and so do both TextViews. Swapping etAccount with etPass, or
   * tvCountry with tvRegister, therefore compiles but mixes them up.
   */
  protected RegisterFragWithPassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button btnLogin, android.widget.EditText etAccount, android.widget.EditText etPass, android.widget.TextView tvCountry, android.widget.TextView tvRegister) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.etAccount = etAccount;
    this.etPass = etPass;
    this.tvCountry = tvCountry;
    this.tvRegister = tvRegister;
  }

  @NonNull
  public static RegisterFragWithPassBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_frag_with_pass, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterFragWithPassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFragWithPassBinding bind(@NonNull View view) {
    return (RegisterFragWithPassBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_frag_with_pass);
  }
}
