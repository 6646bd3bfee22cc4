/*
 * Exposes the three id-bearing views of register_dialog_env_change as public final fields: a
 * RecyclerView in b and two TextViews in c and d. The constructor sets them once, from whatever
 * subclass maps the layout. The static inflate overloads inflate the layout and return the
 * binding, while bind wraps a root that was already inflated. All three go through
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

/** Binding of res/layout/register_dialog_env_change.xml, in the form the data binding compiler generates. */
public abstract class RegisterDialogEnvChangeBinding extends ViewDataBinding {
  @NonNull
  public final androidx.recyclerview.widget.RecyclerView b;

  @NonNull
  public final android.widget.TextView c;

  @NonNull
  public final android.widget.TextView d;

  /**
   * The views are passed by position. c and d share a type, so passing them in swapped order
   * compiles but mixes them up.
   */
  protected RegisterDialogEnvChangeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.recyclerview.widget.RecyclerView b, android.widget.TextView c, android.widget.TextView d) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
    this.c = c;
    this.d = d;
  }

  @NonNull
  public static RegisterDialogEnvChangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_dialog_env_change, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterDialogEnvChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterDialogEnvChangeBinding bind(@NonNull View view) {
    return (RegisterDialogEnvChangeBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_dialog_env_change);
  }
}
