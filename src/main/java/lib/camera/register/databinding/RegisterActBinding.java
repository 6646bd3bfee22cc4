/*
 * A typed handle on the views of register_act: inflate builds the layout and its binding together,
 * and bind wraps a view already inflated from that layout.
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

/** Binding of res/layout/register_act.xml, in the form the data binding compiler generates. */
public abstract class RegisterActBinding extends ViewDataBinding {
  /**
   * Assigned once by the constructor from the layout's view, and final afterwards.
   */
  @NonNull
  public final android.widget.TextView b;

  /**
   * The local field count is passed up unchanged to ViewDataBinding, which sizes its
   * observed-field tracking by it.
   */
  protected RegisterActBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView b) {
    super(_bindingComponent, _root, _localFieldCount);
    this.b = b;
  }

  @NonNull
  public static RegisterActBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The binding comes back through the mappers; for this layout, lib.camera.register's mapper
    // builds RegisterActBindingImpl.
    return ViewDataBinding.inflateInternal(inflater, R.layout.register_act, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RegisterActBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterActBinding bind(@NonNull View view) {
    // The view's root must carry the tag layout/register_act_0, or that mapper throws
    // IllegalArgumentException.
    return (RegisterActBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.register_act);
  }
}
