/*
 * Exposes the FragmentContainerView, Toolbar and title TextView of R.layout.master_act_unregister
 * as final fields. The static inflate overloads and bind return the binding typed, each through
 * the default DataBindingComponent. Subclasses supply the three views through the protected
 * constructor.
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

/** Binding of res/layout/master_act_unregister.xml, in the form the data binding compiler generates. */
public abstract class MasterActUnregisterBinding extends ViewDataBinding {
  @NonNull
  public final androidx.fragment.app.FragmentContainerView rlUnregister;

  @NonNull
  public final androidx.appcompat.widget.Toolbar toolbar;

  @NonNull
  public final android.widget.TextView tvTitle;

  /**
   * The order of the view arguments must match the order in which the subclass reads its binding
   * slots.
   */
  protected MasterActUnregisterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.fragment.app.FragmentContainerView rlUnregister, androidx.appcompat.widget.Toolbar toolbar, android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rlUnregister = rlUnregister;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static MasterActUnregisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot chooses between adding the tree to root and only borrowing root's layout
    // params.
    return ViewDataBinding.inflateInternal(inflater, R.layout.master_act_unregister, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MasterActUnregisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached tree, because the parent is null and attaching is off.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActUnregisterBinding bind(@NonNull View view) {
    // Works only for a view inflated from R.layout.master_act_unregister.
    return (MasterActUnregisterBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.master_act_unregister);
  }
}
