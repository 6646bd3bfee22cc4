/*
 * Gives the unbind screen typed fields for its four views. The inflate methods build the layout
 * together with its binding, bind wraps a view already built from it, and a subclass constructor
 * supplies the views. The one-argument inflate passes no parent and does not attach, so the caller
 * adds the root itself.
 */
package libm.cameraapp.bind.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import libm.cameraapp.bind.R;

/** Binding of res/layout/bind_frag_to_unbind.xml, in the form the data binding compiler generates. */
public abstract class BindFragToUnbindBinding extends ViewDataBinding {
  @NonNull
  public final android.view.View statusBar;

  @NonNull
  public final android.widget.ImageView ivBack;

  @NonNull
  public final android.widget.EditText etUnbindNid;

  @NonNull
  public final android.widget.Button btnUnbindSubmit;

  /**
   * _localFieldCount is the number of observed fields the base class tracks;
   * BindFragToUnbindBindingImpl passes 0.
   */
  protected BindFragToUnbindBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View statusBar,
      android.widget.ImageView ivBack,
      android.widget.EditText etUnbindNid,
      android.widget.Button btnUnbindSubmit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statusBar = statusBar;
    this.ivBack = ivBack;
    this.etUnbindNid = etUnbindNid;
    this.btnUnbindSubmit = btnUnbindSubmit;
  }

  @NonNull
  public static BindFragToUnbindBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_to_unbind, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragToUnbindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragToUnbindBinding bind(@NonNull View view) {
    // Yields this class only when the view is the root of an inflated bind_frag_to_unbind layout.
    return (BindFragToUnbindBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_to_unbind);
  }
}
