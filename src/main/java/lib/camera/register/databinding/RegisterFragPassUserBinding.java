/*
 * Holds the three id-bearing views of register_frag_pass_user: a Button in a and EditTexts in b
 * and c. A subclass that maps the layout assigns them once through the constructor. Instances come
 * from the static inflate overloads, which inflate the layout, or from bind, which wraps an
 * existing root. Both use the default component from DataBindingUtil.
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

/** Binding of res/layout/register_frag_pass_user.xml, in the form the data binding compiler generates. */
public abstract class RegisterFragPassUserBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button a;

  @NonNull
  public final android.widget.EditText b;

  @NonNull
  public final android.widget.EditText c;

  /**
   * Views are passed by position. b and c are both EditTexts, so swapping them would compile and
   * go unnoticed.
   */
  protected RegisterFragPassUserBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button a, android.widget.EditText b, android.widget.EditText c) {
    super(_bindingComponent, _root, _localFieldCount);
    this.a = a;
    this.b = b;
    this.c = c;
  }

  @NonNull
  public static RegisterFragPassUserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_frag_pass_user, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterFragPassUserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFragPassUserBinding bind(@NonNull View view) {
    return (RegisterFragPassUserBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_frag_pass_user);
  }
}
