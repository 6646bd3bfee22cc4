/*
 * Exposes no views by id for its grid layout, so it is only a handle on the root and the base
 * class's rebind machinery. Its static factories either inflate the layout with the default
 * binding component or bind a tree already inflated from it.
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

/** Binding of res/layout/bind_frag_frist_bak_grid.xml, in the form the data binding compiler generates. */
public abstract class BindFragFristBakGridBinding extends ViewDataBinding {
  protected BindFragFristBakGridBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static BindFragFristBakGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.bind_frag_frist_bak_grid, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindFragFristBakGridBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the returned root has no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BindFragFristBakGridBinding bind(@NonNull View view) {
    return (BindFragFristBakGridBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.bind_frag_frist_bak_grid);
  }
}
