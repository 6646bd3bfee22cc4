/*
 * Exposes the eight id-bearing views of register_frag_sms as public final fields: a Button in a, a
 * CheckBox in b, an EditText in c, and TextViews in d, f, h, j and k. A subclass that maps the
 * layout sets them once through the protected constructor. The inflate overloads inflate the
 * layout and return the binding, and bind wraps a root that is already inflated. All of these use
 * DataBindingUtil's default component.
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

/** Binding of res/layout/register_frag_sms.xml, in the form the data binding compiler generates. */
public abstract class RegisterFragSmsBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button a;

  @NonNull
  public final android.widget.CheckBox b;

  @NonNull
  public final android.widget.EditText c;

  @NonNull
  public final android.widget.TextView d;

  @NonNull
  public final android.widget.TextView f;

  @NonNull
  public final android.widget.TextView h;

  @NonNull
  public final android.widget.TextView j;

  @NonNull
  public final android.widget.TextView k;

  /**
   * Arguments are positional. The five TextViews share a type, so any reordering among d, f, h, j
   * and k compiles and silently mixes them.
   */
  protected RegisterFragSmsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.Button a, android.widget.CheckBox b, android.widget.EditText c, android.widget.TextView d, android.widget.TextView f, android.widget.TextView h, android.widget.TextView j, android.widget.TextView k) {
    super(_bindingComponent, _root, _localFieldCount);
    this.a = a;
    this.b = b;
    this.c = c;
    this.d = d;
    this.f = f;
    this.h = h;
    this.j = j;
    this.k = k;
  }

  @NonNull
  public static RegisterFragSmsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_frag_sms, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterFragSmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterFragSmsBinding bind(@NonNull View view) {
    return (RegisterFragSmsBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_frag_sms);
  }
}
